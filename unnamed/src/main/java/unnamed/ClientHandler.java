package unnamed;

/**
 * Work the client runs when it is due: given to ClientContext.registerHandler, kept by the
 * TaskScheduler (every Expirable is one).
 */
public interface ClientHandler {
}
