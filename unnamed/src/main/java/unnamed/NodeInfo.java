package unnamed;

/** A record of the game state that ResourceLoader2 hands on; no caller reads its members. */
public final class NodeInfo {
}
