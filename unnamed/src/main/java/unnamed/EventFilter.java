package unnamed;

import java.awt.AWTEvent;

/**
 * A target of an {@link InputDispatcher}: the first target that accepts an event gets it
 * dispatched.
 */
public interface EventFilter {
    /**
     * Returning true claims the event; dispatchEvent then receives it.
     */
    boolean acceptEvent(AWTEvent event);

    void dispatchEvent(AWTEvent event);
}
