/*
 * Declares an unchecked exception type with no members of its own.
 */
package unnamed;

public class RenderException9 extends RuntimeException {}
