package unnamed;

/**
 * An interface for receiving messages from a {@link Registry} this listener
 * was registered with.
 */
public interface MessageListener
{
    /**
	 * Notifies this listener about a dispatched message.
	 * 
	 * @param  message  the dispatched message
	 */

    public boolean onMessage ( Payload message );
}
