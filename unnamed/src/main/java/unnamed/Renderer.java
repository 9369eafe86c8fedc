package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

/**
 * A decoration that a nick list paints an entry with (crowns, wings, glowing or animated text…).
 * Renderers are registered under a name; {@link #configure(Map)} hands over the options the server
 * sent for that name, keyed by nick. For an entry the list calls the renderers whose lists hold
 * its nick, one after the other on the same context, in this order:
 * <ol>
 * <li>{@link #paintShadow}: what lies behind the text; may move {@code x} and {@code bounds} to
 * make room for an icon,</li>
 * <li>the plain text at {@code x, y} in the current colour, only if {@link #isDirty()} says each
 * renderer merely decorates the entry,</li>
 * <li>{@link #paint}: the text itself or the main decoration,</li>
 * <li>{@link #paintForeground}, {@link #paintOverlay} and {@link #shouldPaint}: what lies in front.
 * </li>
 * </ol>
 * The paint methods return true when they changed the bounds.
 */
public interface Renderer {

    void configure(Map<String, String> options);

    boolean paintShadow(Graphics g, RenderContext context);

    boolean paint(Graphics g, RenderContext context);

    boolean paintForeground(Graphics g, RenderContext context);

    boolean paintOverlay(Graphics g, RenderContext context);

    boolean shouldPaint(Graphics g, RenderContext context);

    /** True if the renderer only decorates the entry and the list paints the plain text. */
    boolean isDirty();

    boolean isBlocking();

    boolean isInteractive();

    /**
     * One entry as it is painted: its text, the nick it starts with, where it is drawn and how
     * big it turned out.
     */
    public static class RenderContext {
        /** The whole text of the entry. */
        public String text;
        /** The nick the text starts with; options are looked up by it. */
        public String key;
        /** Extra text shown with the entry (e.g. a tooltip); part of image cache keys. */
        public String tooltip;
        /** Text baseline start; a renderer that needs room on the left moves it. */
        public int x;
        public int y;
        /** The entry's row; renderers set the painted width. */
        public Rectangle bounds = new Rectangle();
        /** The entry's text colour. */
        public Color color;
        /** The list's background colour. */
        public Color background;
        /** Bottom of the entry's row. */
        public int bottom;
        /** Top of the entry's row and the row's height (AnimatedTextRenderer swings the text about them). */
        public int depth;
        public int order;
        /** Right edge of the entry's row (WaterjetRenderer fills the row up to it). */
        public int level;
        /** The number of entries and the visible rows. */
        public int count;
        public int span;
        /** Transparency step of the entry, 0 for none. */
        public int alpha;
        /** Milliseconds now and the blink period. */
        public long time;
        public long period = 1000;
        public String extra;
        public boolean hidden;
        public boolean paintEnabled = true;
        public boolean prefixConsumed;
        public int yShift;
        public int spacing;
        public int imageHeight;
        public int drawTextShadowDistance = 1;
        public int mode;
        public int align;

        /**
         * Fields keep their defaults: bounds is an empty rectangle at the origin, text and key are
         * null, time is 0, period is 1000 ms and the shadow distance is 1.
         */
        public RenderContext() {
        }

        /**
         * bounds is stored as this same object, so renderers that move or resize it change the
         * caller's rectangle.
         */
        public RenderContext(String text, String key, int x, int y, Rectangle bounds, Color color) {
            this.text = text;
            this.key = key;
            this.x = x;
            this.y = y;
            this.bounds = bounds;
            this.color = color;
            // bottom is computed once here. For example, bounds at y 20 with height 16 gives 36,
            // and later changes to bounds do not move it.
            this.bottom = bounds.y + bounds.height;
            // The clock is read once per entry, so every renderer of that entry sees the same
            // time.
            this.time = System.currentTimeMillis();
        }
    }
}
