/*
 * Declares an unchecked exception type with no fields or constructors of its own.
 */
package unnamed;

public class AppException3 extends RuntimeException {}
