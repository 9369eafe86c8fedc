/*
 * Unchecked exception that carries no message or state of its own.
 */
package unnamed;

public class CorruptDataException2 extends RuntimeException {
}
