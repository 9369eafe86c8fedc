package unnamed;

import java.awt.Container;
import java.util.Hashtable;

/**
 * A chat effect drawn on a canvas of its own; the same as ChatComponent.
 */
public class ChatComponent2 extends ChatComponent {
    /**
     * Passes no name, so getWidgetName returns null; glyph becomes the line number.
     */
    public ChatComponent2(MainWindow client, ClientContext context, Container container, Hashtable options, int glyph) {
        super(client, context, container, options, glyph);
    }
}
