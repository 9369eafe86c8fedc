package unnamed;

import java.awt.AWTEvent;

/**
 * This is an interface used for processing events. Only one method is declared, that for processing an event.
 *
 */
public interface EventProcessor {
	/**
	 * Process an event.
	 *
	 * @param e The event to process.
	 */
	public abstract void processEvent(final AWTEvent e);
}
