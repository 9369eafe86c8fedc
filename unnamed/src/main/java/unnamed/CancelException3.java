/*
 * Unchecked exception type with no fields, constructors or message of its own.
 */
package unnamed;

public class CancelException3 extends RuntimeException {
}
