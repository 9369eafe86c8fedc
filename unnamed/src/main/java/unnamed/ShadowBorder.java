/*
 * Swing border that paints a soft black shadow outline out of 1-pixel translucent rectangles.
 * Corners are shaded by distance from a centre point, and edges fade across INSET_SIZE + 1
 * parallel lines. Flat mode draws only a bottom line. Rounded mode draws the top corners and the
 * sides, an optional fill, a short line under each registered child, and a bottom that is rounded,
 * stubbed or straight. The flags set by roundTop, roundBottom and flat are read on every paint,
 * while insets come straight from the constructor values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

public class ShadowBorder extends AbstractBorder {

    public static ShadowBorder createRoundedBorder(boolean useShadow, Color shadowColor) {
        try {
            // Insets are top 6, bottom 2 and 10 on each side (7 + 4 - 1); without a shadow
            // roundBottom is left off, so paintBorder draws a straight full-width bottom line.
            ShadowBorder ret = new ShadowBorder(6, RADIUS + CORNER_SIZE - 1, 2, RADIUS + CORNER_SIZE - 1).roundTop();
            if (useShadow) {
                ret.setShadowColor(shadowColor);
            }
            return useShadow ? ret.roundBottom() : ret;
        } catch (BorderException e) {
            return null;
        }
    }

    public static Border createFlatBorder() {
        try {
            // Only a 4-pixel bottom inset, matching the single bottom line that flat mode paints.
            return new ShadowBorder(0, 0, 4, 0).flat();
        } catch (BorderException e) {
            return null;
        }
    }

    private final ShadowBorder roundTop() {
        try {
            roundTop = true;
            return this;
        } catch (BorderException e) {
            return null;
        }
    }

    public ShadowBorder flat() {
        try {
            flat = true;
            return this;
        } catch (BorderException e) {
            return null;
        }
    }

    public ShadowBorder roundBottom() {
        try {
            roundBottom = true;
            return this;
        } catch (BorderException e) {
            return null;
        }
    }

    public ShadowBorder(int t) {
        this(t, t, t, t);
    }

    public ShadowBorder(int t, int l, int b, int r) {
        this.top = t;
        this.left = l;
        this.bottom = b;
        this.right = r;
        children = new Vector<>();
    }

    /**
     * Scales every shade: drawEdge uses 1 - alpha / 2^i, which for the default 0.5 gives 0.5,
     * 0.75, 0.875 and 0.9375 for i = 0 to 3.
     */
    public ShadowBorder setAlpha(float alpha) {
        try {
            this.alpha = alpha;
            return this;
        } catch (BorderException e) {
            return null;
        }
    }

    /**
     * Each child that is showing gets a CORNER_SIZE-long line at the left edge just below its
     * bottom in the rounded layout.
     */
    public void addChild(Component child) {
        try {
            children.addElement(child);
        } catch (BorderException e) {
            return;
        }
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (flat) {
            drawEdge(g, x, y + height - 1, width, true, false);
        } else {
            // Screen positions of this component and each child are compared to turn a child's
            // bottom into a row inside this border: y + (childY - ownY) + childHeight - 1.
            Point p = c.getLocationOnScreen();
            for (int i = 0; i < children.size(); i++) {
                Component child = (Component)children.elementAt(i);
                if (child.isShowing()) {
                    Point p2 = child.getLocationOnScreen();
                    Dimension size = child.getSize();
                    drawEdge(g, 0, y + (p2.y - p.y) + size.height - 1, CORNER_SIZE, true, false);
                }
            }

            if (shadowColor != null) {
                g.setColor(shadowColor);
                // Fill is inset by CORNER_SIZE on every side; for 100 x 50 it covers 92 x 42, or
                // 92 x 46 with roundBottom, reaching the bottom row.
                g.fillRect(x + CORNER_SIZE, y + CORNER_SIZE, width - 2 * CORNER_SIZE, height - (roundBottom ? 1 : 2) * (CORNER_SIZE));
            }

            drawCorner(g, x, y, true, true);
            drawCorner(g, x + width, y, false, true);
            drawEdge(g, x + RADIUS, y + CORNER_SIZE - 1, width - 2 * RADIUS, true, false);
            // With roundTop the sides run height - 7 down from y + 7 to the bottom row, since no
            // bottom corners are drawn in that case.
            drawEdge(g, x + CORNER_SIZE - 1, y + RADIUS, height - (roundTop ? 1 : 2) * RADIUS, true, true);
            drawEdge(g, x + width - CORNER_SIZE, y + RADIUS, height - (roundTop ? 1 : 2) * RADIUS, false, true);

            if (roundTop) {
                if (roundBottom) {
                    // Rounded bottom: only 4-pixel stubs at the two bottom ends.
                    drawEdge(g, x, y + height - 1, CORNER_SIZE, true, false);
                    drawEdge(g, x + width - CORNER_SIZE, y + height - 1, CORNER_SIZE, true, false);
                } else {
                    drawEdge(g, x, y + height - 1, width, true, false);
                }
            } else {
                // Without roundTop, the bottom gets mirrored corners and an edge stepping upward
                // from the last row.
                drawCorner(g, x, y + height, true, false);
                drawCorner(g, x + width, y + height, false, false);
                drawEdge(g, x + RADIUS, y + height - CORNER_SIZE, width - 2 * RADIUS, false, false);
            }
        }
    }

    /**
     * Shades the quarter of a 15 x 15 square that points away from the box; the centre sits 6 px
     * in from a left or top edge and 7 px from a right or bottom one.
     */
    private final void drawCorner(Graphics g, int x, int y, boolean left, boolean top) {
        int offsetX = x + (left ? RADIUS - 1 : -RADIUS);
        int offsetY = y + (top ? RADIUS - 1 : -RADIUS);
        for (int i = -RADIUS; i <= RADIUS; i++) {
            for (int j = -RADIUS; j <= RADIUS; j++) {
                if (!(left ^ i > 0) && i != 0) continue;
                if (!(top ^ j > 0) && j != 0) continue;

                double outside_radius = Math.sqrt(i * i + j * j);
                double outside_amount = outside_radius - 3.0;
                double aa_factor = 1.0;
                // The shade is nearest 1 - alpha on the ring of radius 3 and rises toward 1 off
                // it, faster inward: with alpha 0.5, r = 3 gives 0.5, r = 5 gives 0.875 and r = 2
                // about 0.969.
                aa_factor -= outside_amount < 0 ? (this.alpha) / Math.pow(16.0, Math.abs(outside_amount)) : (this.alpha) / Math.pow(2.0, Math.abs(outside_amount));

                TextLabel2.fillTranslucentRect(g, offsetX + i, offsetY + j, 1, 1, Color.black, (float)aa_factor);
            }
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        try {
            return new Insets(top, left, bottom, right);
        } catch (BorderException e) {
            return null;
        }
    }

    /**
     * Fills and returns the caller's Insets instance instead of allocating one.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        try {
            insets.set(top, left, bottom, right);
            return insets;
        } catch (BorderException e) {
            return null;
        }
    }

    /**
     * Draws four parallel lines of length len, stepping one pixel per line, toward smaller
     * coordinates when invert is set; with horizontal true each line is a 1-wide, len-tall column
     * stepping in x.
     */
    private final void drawEdge(Graphics g, int x, int y, int len, boolean invert, boolean horizontal) {
        for (int i = 0; i < INSET_SIZE + 1; i++) {
            if (horizontal)
                TextLabel2.fillTranslucentRect(g, x + i * ((invert) ? -1 : 1), y, 1, len, Color.black, 1.0f - this.alpha / (1 << i));
            else
                TextLabel2.fillTranslucentRect(g, x, y + i * ((invert) ? -1 : 1), len, 1, Color.black, 1.0f - this.alpha / (1 << i));
        }
    }

    private final int top, bottom, left, right;
    private Color shadowColor;
    private static final int CORNER_SIZE = 4;
    private Vector children;
    private static final int RADIUS = 7;
    private static final int INSET_SIZE = 3;
    private float alpha = 0.5f;
    private boolean roundTop, roundBottom;
    private boolean flat;

    /**
     * A null colour turns the fill in paintBorder off.
     */
    public void setShadowColor(Color shadowColor) {
        try {
            this.shadowColor = shadowColor;
        } catch (BorderException e) {
            return;
        }
    }

}
