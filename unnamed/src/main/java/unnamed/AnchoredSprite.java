package unnamed;

/**
 * An invisible frame that belongs to another sprite (its anchor); subclasses size it from the
 * anchor.
 */
public abstract class AnchoredSprite extends Sprite {
    protected final Sprite anchor;

    public AnchoredSprite(int depth, Sprite anchor) {
        super(depth);
        this.anchor = anchor;
    }

    /**
     * Draws nothing, so the frame itself is never visible.
     */
    @Override
    public void paintSelf(GraphicsContext context) {
    }
}
