/*
 * Unchecked exception type declared with no members of its own.
 */
package unnamed;

public class StateException2 extends RuntimeException {}
