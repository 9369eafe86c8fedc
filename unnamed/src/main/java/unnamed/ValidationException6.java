/*
 * Unchecked exception that only has the default constructor.
 */
package unnamed;

public class ValidationException6 extends RuntimeException {

}
