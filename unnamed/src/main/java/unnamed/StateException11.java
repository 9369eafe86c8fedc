/*
 * Unchecked exception that only has the default constructor.
 */
package unnamed;

public class StateException11 extends RuntimeException {

}
