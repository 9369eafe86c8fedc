package unnamed;

/**
 * Marks the handler that {@link AppContext#getAudio()} finds among the client's handlers.
 */
public interface WindowHook {
}
