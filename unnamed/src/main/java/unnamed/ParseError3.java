/*
 * Plain unchecked exception; it adds no state to RuntimeException.
 */
package unnamed;

public class ParseError3 extends RuntimeException {
}
