/*
 * Draws an animated stars image centred above a label and widens the label's bounds to fit its
 * text. The stars are loaded once in the constructor. paint is the only paint method that returns
 * true, and isDirty always reports true, which keeps the animation repainting.
 */
package unnamed;

import base.HyperList;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class StarsEffect implements Renderer {
    private static final String STARS_IMAGE_PATH = "pics/features/ohrfeige20/stars_ani.gif";

    private HyperList imageObserver;

    private AnimatedImage starsImage;

    public StarsEffect(AppContext2 appContext, HyperList imageObserver) {
        this.imageObserver = imageObserver;
        starsImage = appContext.loadImage(STARS_IMAGE_PATH, imageObserver);
    }

    @Override
    public void configure(Map<String, String> props) {
        // No appearance customizations applied
    }

    @Override
    public boolean paintShadow(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean paint(Graphics graphics, RenderContext context) {
        Font font = graphics.getFont();
        FontMetrics fontMetrics = graphics.getFontMetrics();
        // The centring uses context.key, while the bounds below are sized from context.text.
        double labelWidth = fontMetrics.stringWidth(context.key);
        double halfLabelWidth = labelWidth / 2.0;
        double imageWidthOffset = starsImage.getWidth(null) / 2.0;
        // Center the stars horizontally over the label.
        double startX = context.x + (halfLabelWidth - imageWidthOffset);
        // Raises the image by the font size plus half its own height, so it sits above the text.
        double startY  = context.y - font.getSize() - starsImage.getHeight(null) / 2.0;

        graphics.drawImage(starsImage.getDisplayImage(), (int) startX, (int) startY, imageObserver);

        // Fit the bounds to the text width.
        FontMetrics metrics = graphics.getFontMetrics();
        int nextWidth = metrics.stringWidth(context.text);
        int finalWidth = nextWidth;
        // Sets the bounds width to the text's pixel width, whether that widens or narrows them.
        if (context.bounds.width != finalWidth) {
            context.bounds.width = finalWidth;
        }

        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics graphics, RenderContext context) {
        return false;
    }

    @Override
    public boolean isDirty() {
        return true;  // Animated stars.
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

}
