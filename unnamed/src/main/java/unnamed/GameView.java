package unnamed;

import java.awt.Component;

/**
 * The battle canvas: a SpriteCanvas whose mouse input arrives through an {@link InputCanvas} laid
 * over it (see LoadingScreen.showWindow). The input canvas offers each event to its layers first
 * and hands the rest to this view, the bottom layer.
 */
public class GameView extends SpriteCanvas implements Drawable {
    /**
     * Set only through setInputCanvas. It is never cleared here, and getState reports whether it
     * is non-null.
     */
    private InputCanvas inputCanvas;

    public GameView(ClientContext context, int width, int height, int capacity) {
        super(context, width, height, capacity);
    }

    public void setInputCanvas(InputCanvas inputCanvas) {
        this.inputCanvas = inputCanvas;
    }

    /** The component whose cursor the input canvas shows over the view. */
    public Component getHostComponent() {
        return this;
    }

    @Override
    public byte getState() {
        // The state is 1 once a non-null input canvas is attached and 0 before that. It drops back
        // to 0 only if setInputCanvas(null) is called.
        return (byte) (inputCanvas != null ? 1 : 0);
    }

    @Override
    public String getWidgetName() {
        return getName();
    }

    @Override
    public int getWidgetWidth() {
        return getWidth();
    }

    @Override
    public int getWidgetHeight() {
        return getHeight();
    }

    @Override
    public void dispose() {
        // Only child components are removed. inputCanvas is kept, so getState still returns 1
        // after dispose.
        removeAll();
    }
}
