/*
 * Static helpers that draw a RenderContext's text, optionally split at the key's length, with
 * square outlines, bold and antialiasing, and write the drawn width back to context.bounds.width.
 * Most entry points form a chain of overloads, from drawOutlined through drawOutlinedShadow,
 * drawOutlinedOffset, drawOutlinedColored and drawStyledText to drawStyledTextFull, each filling
 * more arguments with null or 0; drawOutlinedAt, drawStyledTextPlain and drawMultiOutlined join
 * lower down. Every method returning boolean returns false, and drawTwoPartText takes coordinates
 * and parts directly and leaves any context untouched.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextDrawing {
    /**
     * ORs BOLD into the current style, keeping name and size; the font stays bold on this Graphics
     * afterwards, so later calls also measure and draw bold.
     */
    public static void makeBold(Graphics graphics) {
        try {
            Font f = graphics.getFont();
            graphics.setFont(new Font(f.getName(), f.getStyle() | Font.BOLD, f.getSize()));
        } catch(GraphicsException e) {
            return;
        }
    }

    /**
     * Draws only the key-length prefix but sets the width from the whole text plus shift, so the
     * bounds cover the full text.
     */
    public static boolean drawLabelWidth(Graphics graphics, Renderer.RenderContext context, int shift) {
        graphics.drawString(context.text.substring(0, context.key.length()), context.x + shift, context.y);
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int width = fontMetrics.stringWidth(context.text) + shift;
        if (context.bounds.width != width) {
            context.bounds.width = width;
        }
        return false;
    }

    public static boolean drawLabel(Graphics graphics, Renderer.RenderContext context) {
        try {
            graphics.drawString(context.text, context.x, context.y);
            return false;
        } catch(GraphicsException e) {
            return false;
        }
    }

    /**
     * Like drawLabelWidth but draws the whole text, so the drawing and the width agree.
     */
    public static boolean drawOffsetLabel(Graphics graphics, Renderer.RenderContext context, int shift) {
        graphics.drawString(context.text, context.x + shift, context.y);
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int width = fontMetrics.stringWidth(context.text) + shift;
        if (context.bounds.width != width) {
            context.bounds.width = width;
        }
        return false;
    }

    public static boolean drawStringAt(Graphics graphics, Renderer.RenderContext context, String text, int shift) {
        graphics.drawString(text, context.x + shift, context.y);
        int width = graphics.getFontMetrics().stringWidth(text) + shift;
        if (context.bounds.width != width) {
            context.bounds.width = width;
        }
        return false;
    }

    /**
     * The colour given here becomes the fill colour further down the chain; all three outline
     * colours end up null, so only the fill is drawn, in that colour.
     */
    public static boolean drawOutlined(Graphics graphics, Renderer.RenderContext context, Color outlineColor) {
        try {
            return drawOutlinedShadow(graphics, context, outlineColor, false);
        } catch(GraphicsException e) {
            return false;
        }
    }

    public static boolean drawOutlinedShadow(Graphics graphics, Renderer.RenderContext context, Color outlineColor, boolean shadowOnly) {
        try {
            return drawOutlinedOffset(graphics, context, outlineColor, shadowOnly, 0);
        } catch(GraphicsException e) {
            return false;
        }
    }

    public static boolean drawOutlinedOffset(Graphics graphics, Renderer.RenderContext context, Color outlineColor, boolean shadowOnly, int shiftX) {
        try {
            return drawOutlinedColored(graphics, context, outlineColor, shadowOnly, shiftX, null, 0);
        } catch(GraphicsException e) {
            return false;
        }
    }

    /**
     * Keeps the current Graphics colour for the fill and draws one outline of outlineColor with
     * radius padding.
     */
    public static boolean drawOutlinedAt(Graphics graphics, Renderer.RenderContext context, int shiftX, Color outlineColor, int padding) {
        try {
            return drawStyledText(graphics, context, null, false, shiftX, outlineColor, padding, null, 0);
        } catch(GraphicsException e) {
            return false;
        }
    }

    public static boolean drawOutlinedColored(Graphics graphics, Renderer.RenderContext context, Color outlineColor, boolean shadowOnly, int shiftX, Color innerPadding, int padding) {
        try {
            return drawStyledText(graphics, context, outlineColor, shadowOnly, shiftX, innerPadding, padding, null, 0);
        } catch(GraphicsException e) {
            return false;
        }
    }

    /**
     * secondOutline is passed into the third outline slot; the middle slot stays empty.
     */
    public static boolean drawStyledText(Graphics graphics, Renderer.RenderContext context, Color color, boolean sideShadow, int shiftX, Color firstOutline, int firstPadding, Color secondOutline, int secondPadding) {
        try {
            return drawStyledTextFull(graphics, context, color, sideShadow, shiftX, firstOutline, firstPadding, null, 0, secondOutline, secondPadding, true);
        } catch(GraphicsException e) {
            return false;
        }
    }

    /**
     * Same as drawStyledText but with sideDraw false, so only the key-length prefix and its
     * outlines are drawn and the width leaves out the rest.
     */
    public static boolean drawStyledTextPlain(Graphics graphics, Renderer.RenderContext context, Color color, boolean sideShadow, int shiftX, Color firstOutline, int firstPadding, Color secondOutline, int secondPadding) {
        try {
            return drawStyledTextFull(graphics, context, color, sideShadow, shiftX, firstOutline, firstPadding, null, 0, secondOutline, secondPadding, false);
        } catch(GraphicsException e) {
            return false;
        }
    }

    public static boolean drawMultiOutlined(Graphics graphics, Renderer.RenderContext context, Color color, boolean sideShadow, int shiftX, Color outline1, int radius1, Color outline2, int radius2, Color outline3, int radius3) {
        try {
            return drawStyledTextFull(graphics, context, color, sideShadow, shiftX, outline1, radius1, outline2, radius2, outline3, radius3, true);
        } catch(GraphicsException e) {
            return false;
        }
    }

    public static boolean drawStyledTextFull(Graphics graphics, Renderer.RenderContext context, Color color, boolean sideShadow, int shiftX, Color outline1, int radius1, Color outline2, int radius2, Color outline3, int radius3, boolean sideDraw) {
        // The fill colour is captured before any outline pass, since drawOutline changes the
        // Graphics colour and a null would otherwise pick up the last outline colour.
        if (color == null) {
            color = graphics.getColor();
        }
        if (sideShadow) {
            makeBold(graphics);
        }
        // Example: text "Hello" with key "He" gives firstPart "He" and secondPart "llo"; "llo" is
        // drawn at startX plus the width of "He", and the width becomes width("He") + width("llo")
        // + shiftX. substring throws if the key is longer than the text.
        String firstPart = context.text.substring(0, context.key.length());
        String secondPart = context.text.substring(context.key.length());
        int widthFirstPart = graphics.getFontMetrics().stringWidth(firstPart);
        int startX = context.x + shiftX;
        int startY = context.y;
        // Outlines are drawn in order 1, 2, 3 and then the fill, so later passes cover earlier
        // ones.
        if (outline1 != null) {
            drawOutline(graphics, outline1, firstPart, secondPart, widthFirstPart, startX, startY, radius1, sideDraw);
        }
        if (outline2 != null) {
            drawOutline(graphics, outline2, firstPart, secondPart, widthFirstPart, startX, startY, radius2, sideDraw);
        }
        if (outline3 != null) {
            drawOutline(graphics, outline3, firstPart, secondPart, widthFirstPart, startX, startY, radius3, sideDraw);
        }
        graphics.setColor(color);
        graphics.drawString(firstPart, startX, startY);

        if (sideDraw) {
            graphics.drawString(secondPart, startX + widthFirstPart, startY);
        }
        int width = widthFirstPart + ((sideDraw) ? graphics.getFontMetrics().stringWidth(secondPart) : 0) + shiftX;
        if (context.bounds.width != width) {
            context.bounds.width = width;
        }
        return false;
    }

    /**
     * Stamps the text at every offset in a (2·padding+1) square around the start, so padding 2
     * means 25 draws per part and padding 0 one draw, while a negative padding draws nothing.
     * newPass also stamps the second part right after the first.
     */
    private static void drawOutline(Graphics graphics, Color outlineColor, String firstPart, String secondPart, int widthFirstPart, int startX, int startY, int padding, boolean newPass) {
        try {
            graphics.setColor(outlineColor);
            for (int x1 = -padding; x1 < padding + 1; x1++) {
                for (int y1 = -padding; y1 < padding + 1; y1++) {
                    graphics.drawString(firstPart, startX + x1, startY + y1);
                    if (newPass) {
                        graphics.drawString(secondPart, startX + widthFirstPart + x1, startY + y1);
                    }
                }
            }
        } catch(GraphicsException e) {

        }
    }

    public static void drawTwoPartText(Graphics graphics, Color textColor, boolean drawShadow, int shiftX, Color shadowColor, int shadowRadius, Color outlineColor, int outlineRadius, int x, int y, String firstPart, String secondPart) {
        if (textColor == null) {
            textColor = graphics.getColor();
        }
        if (drawShadow) {
            makeBold(graphics);
        }

        int widthFirstPart = graphics.getFontMetrics().stringWidth(firstPart);
        int newX = x + shiftX;
        int newY = y;
        // A null or empty secondPart turns off the second-part stamps and draw, so no null string
        // reaches drawString.
        boolean newPass = (secondPart != null && !secondPart.isEmpty());
        if (shadowColor != null) {
            drawOutline(graphics, shadowColor, firstPart, secondPart, widthFirstPart, newX, newY, shadowRadius, newPass);
        }
        // The shadow pass runs before setTextAntialiasingGasp is called with true, the outline and
        // fill run after it, and it is called with false once drawing ends.
        GraphicsUtil2.setTextAntialiasingGasp(graphics, true);
        if (outlineColor != null) {
            drawOutline(graphics, outlineColor, firstPart, secondPart, widthFirstPart, newX, newY, outlineRadius, newPass);
        }
        graphics.setColor(textColor);
        graphics.drawString(firstPart, newX, newY);

        if (secondPart != null && !secondPart.isEmpty()) {
            graphics.drawString(secondPart, newX + widthFirstPart, newY);
        }
        GraphicsUtil2.setTextAntialiasingGasp(graphics, false);
    }
}
