/*
 * RuntimeException subclass declaring no members, so its instances carry no message.
 */
package unnamed;

public class ProtocolRuntimeException extends RuntimeException {
}
