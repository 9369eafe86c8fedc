/*
 * Unchecked exception built with no message or cause.
 */
package unnamed;

public class DataException2 extends RuntimeException {
	public DataException2() {

	}
}
