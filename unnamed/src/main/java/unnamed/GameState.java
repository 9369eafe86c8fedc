package unnamed;

/**
 * The meta game as its tutorials and panels see it: the game window controller, whose window
 * sets {@link #active} while it is the focused window.
 */
public abstract class GameState implements GameEventSink, IconSource {
    /** True while a game window is the active window (its panels then react to ESC). */
    public static boolean active;
}
