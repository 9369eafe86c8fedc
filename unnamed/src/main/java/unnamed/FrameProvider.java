package unnamed;

/**
 * Gives access to the client that keeps the state of the chat windows.
 */
public interface FrameProvider {
    /**
     * FrameStateAdapter calls this on each use and never caches the result.
     */
    AppContext2 getImageLoader();
}
