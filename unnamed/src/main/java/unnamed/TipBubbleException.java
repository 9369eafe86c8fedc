package unnamed;

/**
 * Unchecked exception type with no fields or extra behaviour.
 */
public class TipBubbleException extends RuntimeException {}
