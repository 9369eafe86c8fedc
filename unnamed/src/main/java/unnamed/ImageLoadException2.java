/*
 * An unchecked exception adding no members, so its message stays null.
 */
package unnamed;

public class ImageLoadException2 extends RuntimeException {
}
