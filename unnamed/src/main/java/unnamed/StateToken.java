package unnamed;

/**
 * Body of the internal payloads that carry no message type: listeners register for these tokens
 * next to the type names of server messages.
 */
public enum StateToken {
	/** Carried by a PackedKey: the client configuration or protocol state changed. */
	STATE_ONE,
	/** Carried by a NamedValueSource: named values changed; open windows refresh. */
	STATE_TWO,
	/** Views go back to their start. */
	STATE_FIVE
}
