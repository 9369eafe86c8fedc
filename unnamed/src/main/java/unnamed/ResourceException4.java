/*
 * Unchecked exception type with no extra state or constructors.
 */
package unnamed;

public class ResourceException4 extends RuntimeException { }
