/*
 * An unchecked exception that carries no message or state.
 */
package unnamed;

@SuppressWarnings("serial")
public class ValidationException5 extends RuntimeException {

}
