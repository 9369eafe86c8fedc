/*
 * Unchecked exception with only the implicit no-argument constructor.
 */
package unnamed;

public class StatsException extends RuntimeException {

}
