/*
 * A container node holding a fixed text string. Applying it only visits its children for the owner
 * sprite and quietly drops any SilentRuntimeError raised while doing so.
 */
package unnamed;

public class TextRequestHandler extends ContainerNode {
    private final String text;
    public TextRequestHandler(final String text) {
        this.text = text;
        
    }

    @Override
    public void apply(final GraphicsContext g,
                       final Effect.Mode event, Sprite owner) {
        try {visitChildren(owner);} catch (SilentRuntimeError e) {}
    }

    public String getText() {
        return this.text;
    }
}
