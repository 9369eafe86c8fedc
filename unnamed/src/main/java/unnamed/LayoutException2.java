/*
 * Declares an unchecked exception with no fields, message or constructors of its own.
 */
package unnamed;

public class LayoutException2 extends RuntimeException {}
