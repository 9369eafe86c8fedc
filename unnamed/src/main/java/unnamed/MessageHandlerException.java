/*
 * An unchecked exception with an empty body; getMessage returns null for every instance.
 */
package unnamed;

public class MessageHandlerException extends RuntimeException {}
