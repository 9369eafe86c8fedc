package unnamed;

/**
 * Declares an unchecked exception with no fields or constructors of its own.
 */
public class ImageError2 extends RuntimeException {
}
