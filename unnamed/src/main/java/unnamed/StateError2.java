/*
 * Plain unchecked exception subclass that adds no behaviour to RuntimeException.
 */
package unnamed;

@SuppressWarnings("serial")
public class StateError2 extends RuntimeException {

}
