/*
 * Unchecked exception adding nothing to RuntimeException; only the implicit no-argument
 * constructor exists.
 */
package unnamed;

public class SpriteLoadException2 extends RuntimeException {
}
