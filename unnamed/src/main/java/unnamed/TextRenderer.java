/*
 * Contract for drawing text into a Graphics context in several styles, each taking text, a font
 * name, a position and a bounds rectangle and returning a boolean, plus three boolean state
 * queries.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextRenderer {

    public abstract boolean drawButtonText(Graphics graphics, String text, String fontName, int x, int y, Rectangle bounds);

    public abstract boolean drawHoverText(Graphics graphics, String text, String fontName, int x, int y, Rectangle bounds);

    public abstract boolean isActive();

    public abstract boolean drawShadowText(Graphics graphics, String text, String fontName, int x, int y, Rectangle bounds, int color);

    public abstract boolean drawAlphaText(Graphics graphics, String text, String fontName, int x, int y, Rectangle bounds, int color);

    public abstract boolean isEnabled();

    public abstract boolean isVisible();

    /**
     * Only this variant takes an explicit width and an alignment code besides the bounds and
     * color.
     */
    public abstract boolean drawAlignedText(Graphics graphics, String text, String fontName, int x, int y, int width, Rectangle bounds, int color, int alignment);
}
