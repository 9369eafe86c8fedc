package unnamed;

/**
 * Gives access to the renderer, the theme and the game context,
 * and allows showing a frame.
 */
public interface SessionHandle {

    /**
     * Returns the renderer that is associated with this interface.
     * @return the renderer that is associated with this interface
     */
    public abstract DialogHost getRenderer();

    /**
     * Returns the TextPanel that is associated with this interface.
     * @return the TextPanel that is associated with this interface
     */
    public abstract TextLabel2 getTheme();

    /**
     * Shows this renderer as frame with the specified properties.
     * @param title the title of the frame
     * @param showStatusBar whether to show the status bar control
     * @param isResizable whether the created frame is resizable
     * @param isAdjustable whether the created frame is to be shown with room to spare
     */
    public abstract void show(final String title,
            final boolean showStatusBar, final boolean isResizable, final boolean isAdjustable);

    /**
     * Returns the game context.
     * @return the game context
     */
    public abstract ClientContext getSink();
}
