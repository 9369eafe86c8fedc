/*
 * Bare unchecked exception type with no fields, message or constructor.
 */
package unnamed;

public class SoundError extends RuntimeException {}
