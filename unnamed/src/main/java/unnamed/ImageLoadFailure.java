/*
 * Unchecked exception that carries no message or cause and has a no-argument constructor.
 */
package unnamed;

public class ImageLoadFailure extends RuntimeException {
    public ImageLoadFailure() { }
}
