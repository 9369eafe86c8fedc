package unnamed;

/**
 * Exposes a drawable's state byte, name, pixel size and a reset.
 */
public interface Drawable {
    byte getState();

    String getName5();

    /** Width in pixels. */
    int getWidth2();

    /** Height in pixels. */
    int getHeight3();

    void reset2();
}
