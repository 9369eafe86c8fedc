/*
 * Unchecked exception that only has the default constructor.
 */
package unnamed;

public class TimeoutException3 extends RuntimeException {

}
