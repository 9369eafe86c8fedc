package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * An image sprite that acts as a button: a click sends its command to the canvas listeners, and
 * the pointer changes while it is over the image.
 */
public class ImageButton extends HoverImage {
    private String command;

    public ImageButton(int id, String name, AnimatedImage normalImage, AnimatedImage hoverImage,
            AnimatedImage pressedImage, String userData) {
        super(id, name, normalImage, hoverImage, pressedImage, userData);
        this.command = name;
        setEventListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SpriteCanvas canvas = getParent();
                if (canvas != null && command != null) {
                    canvas.fireAction(command);
                }
            }
        });
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setHoverCursor(Cursor cursor) {
        setCursor(cursor);
    }

    /** Places the button inside the sprite of that name. */
    public void setAnchor(String spriteName) {
        setLookupName(spriteName);
    }
}
