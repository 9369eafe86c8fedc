package unnamed;

/**
 * A general handle for data carried by a message.
 */
public interface Payload
{
    /**
	 * Returns the body of this payload.
	 * 
	 * @return  the body of this payload
	 */

    public Object getBody();
}
