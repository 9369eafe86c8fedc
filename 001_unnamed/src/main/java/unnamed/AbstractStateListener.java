package unnamed;

/**
 * Base type for Element.Listener implementations.
 */
public abstract class AbstractStateListener implements Element.Listener {
}
