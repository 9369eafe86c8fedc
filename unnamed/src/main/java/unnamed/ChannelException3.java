/*
 * An unchecked exception with no fields, constructors or message.
 */
package unnamed;

@SuppressWarnings("serial")
public class ChannelException3 extends RuntimeException {

}
