package unnamed;

/**
 * Simple wrapper for an offset.
 */
public class Offset {
    /**
     * Signed byte, so each component ranges from -128 to 127.
     */
    public final byte dx;
    public final byte dy;
    public Offset(byte dx, byte dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
