package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Line2D;

import javax.swing.border.AbstractBorder;

/**
 * Border that draws a single one-pixel line in a fixed colour along the top edge.
 */
public class ColorUnderlineBorder extends AbstractBorder {

    private final Color color;

    public ColorUnderlineBorder(Color color) {
        this.color = color;
    }

    /**
     * Paints the border for the specified component
     * with the specified position and size.
     *
     * @param c      the component for which this border is being painted
     * @param g      the paint graphics
     * @param x      the x position of the painted border
     * @param y      the y position of the painted border
     * @param width  the width of the painted border
     * @param height the height of the painted border
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        super.paintBorder(c, g, x, y, width, height);
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(this.color);
            // The line is inset 55 pixels on the left and 25 on the right and drawn at y 0,
            // ignoring the x and y arguments. For a width of 300 it runs from 55 to 275.
            Line2D line = new Line2D.Double(55, 0, width - 25, 0);
            g2d.draw(line);
        }
    }

    /**
     * Reinitializes the <code>insets</code> parameter
     * with this border's current insets.
     *
     * @param c      The component for which this border insets value applies
     * @param insets The <code>Insets</code> object to be reinitialized
     * @return The <code>insets</code> object.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Only the top row is reserved, matching the one-pixel line drawn there.
        insets.left = insets.right = 0;
        insets.top = 1;
        insets.bottom = 0;
        return insets;
    }

    /**
     * Returns this border's insets in a new <code>Insets</code> instance.
     *
     * @param c where this border applies
     * @return an <code>Insets</code> instance with this border's insets
     */
    @Override
    public Insets getBorderInsets(Component c) {
        try {
            return this.getBorderInsets(c, new Insets(0, 0, 0, 0));
        } catch (BorderError ex) {
            return null;
        }
    }

    /**
     * Returns whether or not the border is opaque.
     * This implementation returns <code>true</code>.
     *
     * @return returns <code>true</code>
     */
    @Override
    public boolean isBorderOpaque() {
        // Declares the border opaque even though it paints only one line; Swing may then skip
        // painting beneath the border area.
        return true;
    }
}
