/*
 * Unchecked exception with no message or cause of its own.
 */
package unnamed;

public class DataException5 extends RuntimeException {
}
