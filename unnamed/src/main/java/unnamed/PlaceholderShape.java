/*
 * Draws a light gray outline figure for a sprite, but only while its parent canvas reports itself
 * dirty, and it adds no images when images are collected.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

public class PlaceholderShape extends Sprite {

    public PlaceholderShape(String label) {
        super(-1, label);
    }

    public PlaceholderShape(String label, String key) {
        this(label);
        setLookupName(key);
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        SpriteCanvas canvas = getParent();
        if ((canvas != null) && canvas.isDirty()) {
            Graphics2D g = context.getGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.setStroke(new BasicStroke(2));
            int width = getWidgetWidth();
            int height = getWidgetHeight();
            // A sprite with no size still gets a visible mark: a 20-pixel circle centered on the
            // origin.
            if ((width == 0) && (height == 0))
                g.drawOval(-10, -10, 20, 20);
            else {
                // Sizes are reduced by one so the box, both diagonals and the inscribed oval end
                // on the last pixel inside the width and height.
                g.drawRect(0, 0, width - 1, height - 1);
                g.drawLine(0, 0, width - 1, height - 1);
                g.drawLine(0, height - 1, width - 1, 0);
                g.drawOval(0, 0, width - 1, height - 1);
            }
        }
    }

    @Override
    public void collectImages(Set factor) {
    }
}
