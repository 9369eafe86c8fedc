/*
 * Paints a Swing scroll bar with a flat track, a gradient-filled rounded thumb and matching
 * gradient arrow buttons. The thumb and both buttons are drawn at one fixed width held in a field,
 * which the inner button class reads from its enclosing UI instance. Track painting, highlight
 * painting and button creation catch RenderException24, so a failed call stops drawing or yields a
 * null button.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class CustomScrollBarUI extends BasicScrollBarUI {


    /**
     * Fills the whole track rectangle with the component's background colour, so only the thumb
     * and buttons add detail.
     */
    @Override
    public void paintTrack(Graphics g, JComponent c, Rectangle bounds) {
        try {
            g.setColor(c.getBackground());
            ((Graphics2D)g).fill(bounds);
        } catch (RenderException24 e) {
        }
    }

    /**
     * Fixed 16-pixel width for the thumb and the arrow buttons; paintThumb uses this instead of
     * bounds.width.
     */
    private final int thumbLength = 16;
    @Override
    public void paintThumb(Graphics g, JComponent c, Rectangle bounds) {
        // Three passes: a white outline one pixel to the left, a gradient fill shifted right by
        // one, then a grey outline over the fill, which leaves a white edge on the left.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.WHITE);
        g2d.drawRoundRect(bounds.x, bounds.y, thumbLength - 1, bounds.height, 3, 3);

        // Horizontal gradient from x bounds.x+1 to x 15, staying white for the first 30 percent
        // and then fading to light grey.
        LinearGradientPaint linearGradientPaint = new LinearGradientPaint(bounds.x + 1, bounds.y, thumbLength - 1, bounds.y, new float[] { 0.3f, 1f}, new Color[]{Color.WHITE, Color.LIGHT_GRAY});
        g2d.setPaint(linearGradientPaint);
        g2d.fillRoundRect(bounds.x + 1, bounds.y, thumbLength - 1, bounds.height - 1, 3, 3);

        g2d.setColor(new Color(151,151,151));
        g2d.drawRoundRect(bounds.x + 1, bounds.y, thumbLength - 1, bounds.height - 1, 3, 3);
    }

    @Override
    public JButton createDecreaseButton(int orientation) {
        try {
            // Both buttons use the same class; only the orientation decides which way the arrow
            // points.
            return new GradientArrowButton(orientation);
        } catch (RenderException24 e) {
            return null;
        }
    }

    @Override
    public JButton createIncreaseButton(int orientation) {
        try {
            return new GradientArrowButton(orientation);
        } catch (RenderException24 e) {
            return null;
        }
    }

    /**
     * An inner class, so that paint can read thumbLength from the enclosing UI.
     */
    public class GradientArrowButton extends BasicArrowButton {
        private static final long serialVersionUID = 4318550218738724391L;

        public GradientArrowButton(int direction) {
            super(direction);
        }

        @Override
        public void paint(Graphics g) {
            ButtonModel model = getModel();
            // The pressed state picks the darker colour pair, for example grey 207 to 227 instead
            // of 227 to 242.
            boolean pressed = model.isPressed();

            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.WHITE);
            g2d.drawRoundRect(0, 0, thumbLength - 1, getHeight() - 1, 3, 3);

            Color[] colors;
            if (pressed) {
                colors = new Color[] { new Color(207,207,207), new Color(227,227,227)};
            } else {
                colors = new Color[] { new Color(227,227,227), new Color(242,242,242)};
            }
            // Diagonal gradient from the top-left point (1,0) to (15, height-1).
            LinearGradientPaint linearGradientPaint = new LinearGradientPaint(1, 0, thumbLength - 1, getHeight() - 1, new float[] { 0.3f, 1f}, colors);
            g2d.setPaint(linearGradientPaint);
            g2d.fillRoundRect(1, 0, thumbLength - 1, getHeight() - 1, 3, 3);

            g2d.setColor(new Color(227,227,227));
            g2d.drawRoundRect(1, 0, thumbLength - 1, getHeight() - 1, 3, 3);

            // Arrow of size 4 at x 7, vertically centred; a 16-pixel-tall button puts its top at
            // (16-4)/2 = 6.
            paintTriangle(g, 7, (getHeight()-4)/2, 4, direction, true);
        }

        @Override
        public Dimension getPreferredSize() {
            return super.getPreferredSize();
        }

    };


    @Override
    public void paintDecreaseHighlight(Graphics g) {
        try {
            // Defers to the basic highlight painting and ignores any RenderException24.
            super.paintDecreaseHighlight(g);
        } catch (RenderException24 e) {
        }
    }

    @Override
    public void paintIncreaseHighlight(Graphics g) {
        try {
            super.paintIncreaseHighlight(g);
        } catch (RenderException24 e) {
        }
    }

}
