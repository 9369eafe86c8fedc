/*
 * Draws a sprite's box as a filled rectangle, offset by the style's shift, then surrounds it with
 * a glow that fades outwards. Straight lines run along the four edges, and squares filled pixel by
 * pixel round off the corners. The colour, glow width and shift are read from the ColorBox style
 * on each render, so a style replaced with setStyle applies from the next frame.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class WhoisPopupRenderer implements EventRenderer {
    private ColorBox style;

    public WhoisPopupRenderer(ColorBox style) {
        this.style = style;
    }

    private final float invert(float value) {
        return 1.0F - value;
    }

    @Override
    public void render(Sprite sprite, GraphicsContext context) {
        int left = sprite.getOffsetX();
        int top = sprite.getOffsetY();
        int height = sprite.getWidgetHeight();
        int width = sprite.getWidgetWidth();
        int shiftX = this.style.getOffsetY();
        int shiftY = this.style.getOffsetX();
        Color color = this.style.getColor();
        Graphics2D graphics = context.getGraphics();
        graphics.setColor(color);
        // The fill starts one pixel right of and below the sprite origin, so the edge lines at
        // step 0 sit just outside it on every side.
        graphics.fillRect(left + 1 + shiftX, top + 1 + shiftY, width, height);

        // Fading glow along the four edges, one line per step outwards
        for(int step = 0; step < this.style.getSize(); ++step) {
            // Alpha is a minus sqrt(min(a, step/size)), floored at 0, where a is the colour's
            // alpha over 255. With a = 1 and size 4, steps 0 to 3 give alphas of 1, 0.5, about
            // 0.29 and about 0.13.
            graphics.setColor(new Color(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, Math.max(0.0F, color.getAlpha() / 255.0F - (float)Math.sqrt((double)Math.min(color.getAlpha() / 255.0F, (float)step / (float)this.style.getSize())))));
            graphics.drawLine(left - step + shiftX, top + 1 + shiftY, left - step + shiftX, top + height + shiftY);
            graphics.drawLine(left + 1 + shiftX, top - step + shiftY, left + width + shiftX, top - step + shiftY);
            graphics.drawLine(left + width + 1 + step + shiftX, top + 1 + shiftY, left + width + 1 + step + shiftX, top + height + shiftY);
            graphics.drawLine(left + 1 + shiftX, top + height + 1 + step + shiftY, left + width + shiftX, top + height + 1 + step + shiftY);
        }

        // Rounded glow in each corner, fading with the distance from the box corner
        int glowSize = this.style.getSize();
        // Each corner square is size by size and ends on the pixel that touches the box corner, so
        // it fills the gap between two edge glows.
        int outerLeft = left - glowSize + 1 + shiftX;
        int outerTop = top - glowSize + 1 + shiftY;
        this.drawGlowSquare(context, glowSize, outerLeft, outerTop, new Point(left + shiftX, top + shiftY));
        int outerRight = left + width + 1 + shiftX;
        this.drawGlowSquare(context, glowSize, outerRight, outerTop, new Point(left + width + 1 + shiftX, top + shiftY));
        int outerBottom = top + height + 1 + shiftY;
        this.drawGlowSquare(context, glowSize, outerRight, outerBottom, new Point(left + width + 1 + shiftX, top + height + 1 + shiftY));
        this.drawGlowSquare(context, glowSize, outerLeft, outerBottom, new Point(left + shiftX, top + height + 1 + shiftY));
    }

    private final void drawGlowSquare(GraphicsContext context, int size, int startX, int startY, Point corner) {
        Color color = this.style.getColor();

        // If the size is zero or less, nothing is drawn.
        for(int px = startX; px < startX + size; ++px) {
            for(int py = startY; py < startY + size; ++py) {
                int dx = Math.abs(corner.x - px);
                int dy = Math.abs(corner.y - py);
                double distance = Math.sqrt(Math.pow((double)dx, 2.0D) + Math.pow((double)dy, 2.0D));
                Graphics2D graphics = context.getGraphics();
                // This uses the same fade as the edges, but over the straight-line distance from
                // the corner. With a = 1 and size 4, the pixel at dx 3, dy 3 is about 4.24 away,
                // which gives alpha 0. This is what rounds the corner.
                Color pixelColor = new Color(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, Math.max(0.0F, color.getAlpha() / 255.0F - (float)Math.sqrt(Math.min(color.getAlpha() / 255.0F, distance / size))));
                graphics.setColor(pixelColor);
                graphics = context.getGraphics();
                graphics.drawLine(px, py, px, py);
            }
        }

    }

    public ColorBox getStyle() {
        return this.style;
    }

    /**
     * render reads the style on every call, so the new style shows from the next frame.
     */
    public void setStyle(ColorBox style) {
        try {
            this.style = style;
        } catch (FrameException e) {
        }

    }
}
