/*
 * Unchecked exception with no members, so only a no-argument constructor exists.
 */
package unnamed;

public class ImageException3 extends RuntimeException {
}
