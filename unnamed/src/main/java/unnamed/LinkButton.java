/*
 * Clickable button drawn in the bottom right of a region, either as a text tag on a box image or
 * as a normal/hover picture pair. paintRegion draws it and stores the drawn rectangle in bounds.
 * acceptEvent, dispatchEvent and the size getters all read that rectangle, so before the first
 * paint bounds is empty and no mouse event is accepted. Mouse enter and exit toggle hovered, which
 * selects the image on the next paint. A release inside bounds runs the configured action through
 * the context. dispose stops painting and unregisters the button from the dispatcher.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class LinkButton extends CachedImage implements EventFilter, Drawable {
    /**
     * Supplies tag for text mode, detail/title picture names, level/count size overrides, label
     * actions, name and kind.
     */
    private ItemRecord config;
    /**
     * Last painted rectangle within the region; stays empty until the first paint.
     */
    private final Rectangle bounds = new Rectangle();
    private final ClientContext context;
    private Font font;
    private FontMetrics fontMetrics;
    private final TextLabel2 game;
    private ImageBox normalImage;
    private ImageBox hoverImage;
    /**
     * Set by mouse-enter and cleared by mouse-exit events; read only when painting.
     */
    private boolean hovered = false;
    private boolean disposed;

    public LinkButton(ItemRecord config, ClientContext context, TextLabel2 game, Hashtable properties) {
        super(context, properties, 5300);
        this.config = config;
        this.context = context;
        this.game = game;
        this.setVisible(false);
        this.markFinished(true);
        // Font and box images matter only for text buttons; paintRegion reloads them if
        // fontMetrics is still null, for example after setConfig switches to a tag config.
        if (config.getTag() != null) {
            this.font = AppletUtils.getDefaultFont(true, false, 12);
            this.fontMetrics = TextUtils.getFontMetrics(this.font);
            this.normalImage = ImageBox.getOrCreate("smileybox/blue-bn", 511, ".");
            this.hoverImage = ImageBox.getOrCreate("smileybox/blue-bn_hover", 511, ".");
        }

    }

    @Override
    public boolean paintRegion(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        // After dispose nothing is drawn and true is returned, whereas a normal paint returns
        // false.
        if (this.disposed) {
            return true;
        }
        else {
            ClientContext clientContext = this.context;
            ChannelListController session = clientContext.getSession();
            byte state = this.getState();
            // Channel offset for this button's state is subtracted from x, shifting the button
            // left from the right edge.
            int offset = session.getChannelOffset(state, Orientation.Horizontal, this.game);

            if (this.config.getTag() != null) {
                // Text button drawn on a box image, anchored to the bottom right corner
                if (this.fontMetrics == null) {
                    this.font = AppletUtils.getDefaultFont(true, false, 12);
                    this.fontMetrics = TextUtils.getFontMetrics(this.font);
                    this.normalImage = ImageBox.getOrCreate("smileybox/blue-bn", 511, ".");
                    this.hoverImage = ImageBox.getOrCreate("smileybox/blue-bn_hover", 511, ".");
                }
                FontMetrics metrics = this.fontMetrics;
                int textWidth = metrics.stringWidth(this.config.getTag());
                // The box is text width plus 10px each side and text height plus 8; text 40 wide
                // and 15 high gives a 60x23 box at (width-60-offset, height-23).
                int boxWidth = textWidth + 20;
                int textHeight = this.fontMetrics.getHeight();
                int padding = 8;
                int boxHeight = textHeight + padding;
                int ascent = this.fontMetrics.getAscent();
                int boxX = width - boxWidth - offset;
                int boxY = height - boxHeight;
                byte extraHeight = 2;
                g.setColor(Color.BLUE);

                if (this.hovered) {
                    // The image is painted 2px taller than the box, but bounds keeps the
                    // unextended height.
                    this.hoverImage.paint(g, boxX, boxY, boxWidth, boxHeight + extraHeight, observer, null);
                } else {
                    this.normalImage.paint(g, boxX, boxY, boxWidth, boxHeight + extraHeight, observer, null);
                }

                g.setColor(Color.WHITE);
                // Text is centred horizontally; the baseline sits at ascent plus half the padding
                // (4) plus 1.
                g.drawString(this.config.getTag(), boxX + (boxWidth - textWidth) / 2, boxY + ascent + (boxHeight - this.fontMetrics.getHeight()) / 2 + 1);
                this.bounds.setBounds(boxX, boxY, boxWidth, boxHeight);
            }
            else {
                // detail names the normal picture and title the hover picture; both are requested
                // on every paint.
                AnimatedImage normal = clientContext.loadImage("pics/" + this.config.detail, this.game);
                AnimatedImage hover = clientContext.loadImage("pics/" + this.config.title, this.game);
                AnimatedImage image = this.hovered ? hover : normal;
                // Positive level and count override the picture's own width and height.
                int imageWidth = this.config.level > 0 ? this.config.level : image.getWidth(observer);
                int imageHeight = this.config.count > 0 ? this.config.count : image.getHeight(observer);

                int imageX = width - imageWidth - offset;
                int imageY = height - imageHeight;
                image.drawAt(g, imageX, imageY, observer);
                this.bounds.setBounds(imageX, imageY, imageWidth, imageHeight);
            }

            return false;
        }
    }

    @Override
    public void paintImage(Graphics g, int x, int y, ImageObserver observer) {
    }

    @Override
    public int getWidgetHeight() {
        try {
            return this.bounds.height;
        }
        catch (FieldAccessException e) {
            return 0;
        }
    }

    @Override
    public int getWidgetWidth() {
        try {
            return this.bounds.width;
        }
        catch (FieldAccessException e) {
            return 0;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void dispose() {
        // Flag is set first so any paint arriving afterwards returns early.
        this.disposed = true;
        InputDispatcher dispatcher = this.game.getDispatcher();
        if (dispatcher != null) {
            dispatcher.removeTarget(this);
        }

    }

    @Override
    public boolean acceptEvent(AWTEvent event) {
        try {
            if (event instanceof MouseEvent) {
                // Only mouse events inside the last painted rectangle are accepted.
                return this.bounds.contains(((MouseEvent)event).getPoint());
            }
            else {
                return false;
            }
        }
        catch (FieldAccessException e) {
            return false;
        }
    }

    @Override
    public void dispatchEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            // 505 = mouse exited
            if (event.getID() == 505) {
                // Exit returns before the cursor is touched, so only the hover state changes.
                this.hovered = false;
                return;
            }

            TextLabel2 console = this.game;
            Component component = console.display.getComponent();
            // 12 = hand cursor
            int cursorType = 12;
            // Every other mouse event, enter included, sets the hand cursor on the display
            // component.
            component.setCursor(Cursor.getPredefinedCursor(cursorType));
            // 504 = mouse entered
            if (event.getID() == 504) {
                this.hovered = true;
                return;
            }

            // 502 = mouse released
            if (event.getID() == 502) {
                MouseEvent mouseEvent = (MouseEvent)event;
                // The release must still land inside bounds, so a press dragged outside does
                // nothing; without a label nothing runs.
                if (this.bounds.contains(mouseEvent.getPoint()) && this.config.label != null) {
                    // label "a|b" runs a on a plain click and b on a right click; a single action
                    // serves both buttons.
                    String[] actions = TextUtils.splitInternal(this.config.label, '|', true);
                    int modifiers = mouseEvent.getModifiers();
                    // Right button picks the second action if there is one
                    String action = (modifiers & 4) != 0 && actions.length > 1 ? actions[1] : actions[0];
                    // $PP_NICK becomes the comma-joined channels of a private chat window; in any
                    // other window it is left as is.
                    if (action.contains("$PP_NICK")) {
                        Frame parentWindow = this.game.getParentWindow();
                        if (parentWindow instanceof PrivateChatFrame) {
                            action = action.replace("$PP_NICK", TextUtils.join(",", ((PrivateChatFrame)parentWindow).getChannels()));
                        }
                    }

                    // The action is unescaped and then handed to the context to show for this
                    // game.
                    this.context.showPanel(TextUtils.unescape(action), this.game);
                }
            }

        }
    }

    @Override
    public String getWidgetName() {
        try {
            return this.config.name;
        }
        catch (FieldAccessException e) {
            return null;
        }
    }

    @Override
    public byte getState() {
        try {
            // The config's kind is also the state passed to getChannelOffset in paintRegion.
            return this.config.kind;
        }
        catch (FieldAccessException e) {
            return 0;
        }
    }

    /**
     * A new config takes effect on the next paint; until then bounds keeps the old rectangle.
     */
    public void setConfig(ItemRecord config) {
        try {
            this.config = config;
        }
        catch (FieldAccessException e) {
        }

    }
}
