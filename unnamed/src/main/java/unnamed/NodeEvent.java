package unnamed;

/**
 * Base type of the handlers that can be attached to a node of a fragment tree.
 */
public class NodeEvent {
}
