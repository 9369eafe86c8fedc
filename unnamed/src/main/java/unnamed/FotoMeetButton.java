/*
 * Draws a clickable text button, with an optional arrow picture to its left, anchored at the
 * bottom-right point given to paintRegion, and runs a command when the button is clicked.
 * FotoMeetState holds the text, command, size and flags that the button reads. paintRegion lays
 * the button out from that state and stores the drawn rectangle in bounds, which hit testing and
 * the size getters then read, so they reflect the most recent paint that drew text. dispose starts
 * a two-second countdown, and each paint reports through its return value whether that time has
 * passed.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FotoMeetButton extends CachedImage
implements EventFilter, Drawable {
    public ImageBox normalImage;
    public ImageBox hoverImage;
    private final ClientContext host;
    private final TextLabel2 view;
    /**
     * Holds FotoMeetProduct.FotoMeet.name(), or null if that call throws SafeException;
     * getWidgetName returns it.
     */
    public static final String TITLE;

    static {
        String title;
        try {
            title = FotoMeetProduct.FotoMeet.name();
        } catch (SafeException safeException) {
            title = null;
        }
        TITLE = title;
    }

    /**
     * Rectangle of the last drawn button; zero-sized until a paint draws text, so hit tests and
     * sizes are empty before then.
     */
    private final Rectangle bounds;
    public boolean pressed;
    /**
     * Stays at Long.MAX_VALUE until dispose is called, so the paint result cannot become true
     * before then.
     */
    public long expiryMillis;
    public int lastX;
    public int lastY;
    public final FotoMeetState state;
    public static final int BUTTON_HEIGHT = 40;
    public static final int PADDING = 10;

    public FotoMeetButton(ClientContext clientContext, Hashtable hashtable, FotoMeetState fotoMeetState, TextLabel2 view) {
        super(clientContext, hashtable, 5050);
        this.pressed = false;
        this.expiryMillis = Long.MAX_VALUE;
        this.bounds = new Rectangle();
        this.lastX = 0;
        this.lastY = 0;
        this.host = clientContext;
        this.view = view;
        // The state may be shared with the caller; a null argument gets defaults, for example the
        // command "/fotomeet start".
        this.state = fotoMeetState != null ? fotoMeetState : new FotoMeetState();
        // The table must hold "displayedText", since toString is called on the value with no null
        // check.
        this.state.text = hashtable.get("displayedText").toString();
        this.normalImage = ImageBox.getOrCreate("smileybox/blue-bn", 511, ".");
        this.hoverImage = ImageBox.getOrCreate("smileybox/blue-bn_hover", 511, ".");
        this.setVisible(true);
        this.markFinished(true);
    }

    @Override
    public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver imageObserver) {
        Rectangle2D textBounds;
        String text;
        Color color;
        int left;
        int top;
        // Nothing is drawn unless the state is expanded and has non-empty text; in that case the
        // return value only reports whether the expiry set by dispose has passed.
        if (this.state.expanded && this.state.text != null && !this.state.text.isEmpty()) {
            // The last anchor coordinates are kept so callers can see where the button was drawn;
            // width and height act as its right and bottom anchor.
            this.lastX = width;
            this.lastY = height;
            text = this.state.text;
            color = graphics.getColor();
            if (this.state.highlighted) {
                graphics.setColor(Color.white);
            } else {
                graphics.setColor(Color.gray);
            }
            graphics.setFont(AppletUtils.getDefaultFont(true, false, 12));
            textBounds = graphics.getFontMetrics().getStringBounds(text, graphics);
            // Button width is the text width plus 20, which is twice PADDING: text 55 pixels wide
            // gives a width of 75.
            this.state.width = (int)textBounds.getWidth() + 20;
            left = width - this.state.width;
            // The channel offset for this product's index moves the button further left.
            left -= this.host.getSession().getChannelOffset(this.getState(), Orientation.Horizontal, this.view);
            // With the default height of 25, the top is the anchor's y minus 23.
            top = height - this.state.height + 2;
        } else {
            return this.expiryMillis < System.currentTimeMillis();
        }
        if (this.state.enabled) {
            this.markFinished(false);
            // A background that is not light gets the bright arrow, and a light one gets the dark
            // arrow.
            String arrowVariant = !TextLabel2.isLightColor(this.view.getBackgroundColor()) ? "arrow-bright_new" : "arrow-dark_new";
            Image backgroundImage = this.host.loadImage("pics/fotomeet/" + arrowVariant + "-bg.png", null).getDisplayImage();
            // The background and the animated arrow are both placed just left of the button and
            // centred on its vertical middle.
            graphics.drawImage(backgroundImage, left - backgroundImage.getWidth((ImageObserver)null), top + this.state.height / 2 - backgroundImage.getHeight((ImageObserver)null) / 2, (ImageObserver)null);
            Image animationImage = this.host.loadImage("pics/fotomeet/" + arrowVariant + "-ani.gif", null).getDisplayImage();
            graphics.drawImage(animationImage, left - animationImage.getWidth((ImageObserver)null), top + this.state.height / 2 - animationImage.getHeight((ImageObserver)null) / 2, (ImageObserver)null);
        } else {
            this.markFinished(true);
        }
        // The hover picture is used while pressed is set, and dispatchEvent sets that flag on
        // mouse entry.
        ImageBox imageBox = this.pressed ? this.hoverImage : this.normalImage;
        imageBox.paint(graphics, left, top, this.state.width, this.state.height, imageObserver, null);
        // Centres the text: with width 75 and text width 55 it starts at left + 10, and the
        // baseline sits half the text height below the button's middle, minus 1.
        graphics.drawString(text, left + (this.state.width - (int)textBounds.getWidth()) / 2, top + this.state.height / 2 + (int)textBounds.getHeight() / 2 - 1);
        this.bounds.setBounds(left, top, this.state.width, this.state.height);
        // Restores the caller's colour, but the font set above stays changed.
        graphics.setColor(color);
        return this.expiryMillis < System.currentTimeMillis();
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver imageObserver) {
    }

    @Override
    public int getWidgetHeight() {
        int height;
        try {
            height = this.bounds.height;
        } catch (SafeException safeException) {
            return 0;
        }
        return height;
    }

    @Override
    public int getWidgetWidth() {
        int width;
        try {
            width = this.bounds.width;
        } catch (SafeException safeException) {
            return 0;
        }
        return width;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void dispose() {
        try {
            this.expiryMillis = System.currentTimeMillis() + 2000L;
        } catch (SafeException safeException) {
            return;
        }
    }

    @Override
    public boolean acceptEvent(AWTEvent event) {
        try {
            if (!this.state.expanded) {
                return false;
            }
            if (event instanceof MouseEvent) {
                return this.isInside(event);
            }
            return false;
        } catch (SafeException safeException) {
            return false;
        }
    }

    @Override
    public void dispatchEvent(AWTEvent event) {
        if (!(event instanceof MouseEvent)) {
            return;
        }
        // 505 = MOUSE_EXITED
        if (event.getID() == 505) {
            this.pressed = false;
            return;
        }
        // 12 = HAND_CURSOR
        this.view.owner.getComponent().setCursor(Cursor.getPredefinedCursor(12));
        // 504 = MOUSE_ENTERED, 502 = MOUSE_RELEASED
        if (event.getID() == 504) {
            this.pressed = true;
        } else if (event.getID() == 502 && this.isInside(event)) {
            ((AppContext2)this.host).runCommand(this.state.command, ((AppContext2)this.host).getCurrentChannel());
        }
    }

    private final boolean isInside(AWTEvent event) {
        try {
            return this.bounds.contains(((MouseEvent)event).getPoint());
        } catch (SafeException safeException) {
            return false;
        }
    }

    @Override
    public String getWidgetName() {
        return TITLE;
    }

    @Override
    public byte getState() {
        byte index;
        try {
            index = FotoMeetProduct.FotoMeet.getIndex();
        } catch (SafeException safeException) {
            return 0;
        }
        return index;
    }

    /**
     * Mutable holder shared between the button and its owner. It is defaults to enabled, collapsed
     * and unhighlighted, with empty text and a 75 by 25 size.
     */
    public static class FotoMeetState {
        public boolean expanded;
        public boolean highlighted;
        public boolean enabled;
        public String text;
        public String command;
        public int height;
        public int width;
        /**
         * Matches text ending in a space and a number in parentheses. Flag 2 is
         * Pattern.CASE_INSENSITIVE.
         */
        public static Pattern PATTERN;

        static {
            Pattern pattern;
            try {
                pattern = Pattern.compile("(.*) \\(([0-9]+)\\)", 2);
            } catch (SafeException safeException) {
                pattern = null;
            }
            PATTERN = pattern;
        }

        public FotoMeetState() {
            this.expanded = false;
            this.highlighted = false;
            this.enabled = true;
            this.text = "";
            this.command = "/fotomeet start";
            this.height = 25;
            this.width = 75;
        }

        public int getWidth() {
            return this.width;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isExpanded() {
            return this.expanded;
        }

        public boolean isHighlighted() {
            return this.highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            try {
                this.highlighted = highlighted;
            } catch (SafeException safeException) {
                return;
            }
        }

        public String getText() {
            return this.text;
        }

        /**
         * Returns the part of the text before the number in parentheses, for example "Photos" from
         * "Photos (3)". Text without that suffix is returned whole.
         */
        public String getName() {
            Matcher matcher = PATTERN.matcher(this.text);
            return matcher.matches() ? matcher.group(1) : this.text;
        }

        public int getNumber() {
            // Returns the number in parentheses, 3 for "Photos (3)", or 0 when the text does not
            // match. A run of digits too large for an int makes Integer.valueOf throw
            // NumberFormatException.
            Matcher matcher = PATTERN.matcher(this.text);
            return matcher.matches() ? Integer.valueOf(matcher.group(2)) : 0;
        }

        public void setText(String text) {
            try {
                this.text = text;
            } catch (SafeException safeException) {
                return;
            }
        }

        public String getCommand() {
            return this.command;
        }

        public void setCommand(String command) {
            try {
                this.command = command;
            } catch (SafeException safeException) {
                return;
            }
        }

        public void setExpanded(boolean expanded) {
            try {
                this.expanded = expanded;
            } catch (SafeException safeException) {
                return;
            }
        }

        public void setEnabled(boolean enabled) {
            try {
                this.enabled = enabled;
            } catch (SafeException safeException) {
                return;
            }
        }
    }

}
