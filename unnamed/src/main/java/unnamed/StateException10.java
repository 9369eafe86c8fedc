/*
 * Declares an unchecked exception that adds nothing to RuntimeException's behaviour.
 */
package unnamed;

public class StateException10
extends RuntimeException {}
