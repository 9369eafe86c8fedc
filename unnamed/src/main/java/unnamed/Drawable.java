package unnamed;

/**
 * Exposes a drawable's state byte, name, pixel size and a reset, and takes the input events routed
 * to it.
 */
public interface Drawable {
    byte getState();

    String getWidgetName();

    /** Width in pixels. */
    int getWidgetWidth();

    /** Height in pixels. */
    int getWidgetHeight();

    void dispose();

    /** Whether an input event (at its point) is for this layer; InputCanvas asks the layers in turn. */
    default boolean acceptEvent(java.awt.AWTEvent event) {
        return false;
    }

    /** Delivers an input event to it; a component's own dispatchEvent does this. */
    default void dispatchEvent(java.awt.AWTEvent event) {
    }
}
