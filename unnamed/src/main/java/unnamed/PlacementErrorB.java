/*
 * Unchecked exception type that declares no fields and no constructors.
 */
package unnamed;

public class PlacementErrorB
extends RuntimeException {
}
