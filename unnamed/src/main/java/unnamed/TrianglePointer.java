/*
 * Draws a triangular pointer from the edge of a sprite's bounds toward an anchor point outside
 * them. render works out which side of the bounds the anchor lies beyond, projects the anchor onto
 * that edge to get the base centre, puts the tip a fixed distance toward the anchor, then fills
 * the triangle and optionally outlines it. Size, colours and anchor are mutable fields read on
 * each render, so setter changes show on the next call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class TrianglePointer implements EventRenderer {

    /**
     * Unit vectors the base is spread along: DOWN lays it on the y axis for anchors beside the
     * left or right edge, RIGHT on the x axis for anchors above or below.
     */
    private static final Point DOWN = new Point(0, 1);
    private static final Point RIGHT = new Point(1, 0);

    private Point anchor;

    /**
     * width is the base length centred on the edge point; height is how far the tip sits from the
     * edge toward the anchor.
     */
    private int width = 16;
    private int height = 10;

    private Color fillColor = Color.WHITE;
    /**
     * Null by default, in which case no outline is drawn.
     */
    private Color outlineColor;

    public TrianglePointer(Point anchor) {
        this.anchor = anchor;
    }

    public TrianglePointer(Point anchor, int width) {
        this.width = width;
        this.anchor = anchor;
    }

    public TrianglePointer(Point anchor, int width, int height) {
        this.anchor = anchor;
        this.width = width;
        this.height = height;
    }

    @Override
    public void render(Sprite sprite, GraphicsContext gc) {
        Rectangle r = sprite.getBounds2();

        // An anchor the bounds contain gets no pointer.
        if (r.contains(anchor)) {
            return;
        }

        Point point = null;
        Point direction = null;
        // Left and right are tested first and the branches are exclusive, so an anchor off a
        // corner, e.g. left of and above the bounds, takes the left branch, fails isWithinY and
        // leaves point null, drawing nothing.
        if (isLeftOf(anchor, r)) {
            if (isWithinY(anchor, r)) {
                point = new Point((int)r.getX(), (int)anchor.getY());
                direction = DOWN;
            }
        } else if (isRightOf(anchor, r)) {
            if (isWithinY(anchor, r)) {
                point = new Point((int)r.getX() + (int)r.getWidth(), (int)anchor.getY());
                direction = DOWN;
            }
        } else if (isAbove(anchor, r)) {
            if (isWithinX(anchor, r)) {
                point = new Point((int)anchor.getX(), (int)r.getY());
                direction = RIGHT;
            }
        } else if (isBelow(anchor, r)) {
            if (isWithinX(anchor, r)) {
                point = new Point((int)anchor.getX(), (int)r.getY() + (int)r.getHeight());
                direction = RIGHT;
            }
        }

        if (point == null) {
            return;
        }

        // p1 is the point on the rectangle's edge, p2 is the anchor.
        // p3 is a point along the segment p1<->p2 that is a fixed distance h from p1.
        // Solving for p3, the basic equation of a point at a fixed length is:
        //
        //                px = p1x + (dx / d) * h
        //                py = p1y + (dy / d) * h
        //
        // where dx = p2x - p1x, dy = p2y - p1y, and d is the length of the segment.
        //
        //  dx = p2x - p1x
        //  dy = p2y - p1y
        //  d = sqrt( (dx*dx) + (dy*dy) )

        double d = Math.sqrt(Math.pow((anchor.x - point.x), 2) + Math.pow((anchor.y - point.y), 2));

        // Example: edge point (100,50), anchor (40,50), defaults 16 by 10 give d 60 and a 10/60,
        // so the tip is (90,50) and the base ends are (100,42) and (100,58); d is never zero
        // because the chosen branch puts the anchor strictly beyond the edge.
        double h = height;
        double a = h / d;

        // x coordinates
        int[] xPoints = new int[3];

        // x[0] = p3
        xPoints[0] = (int)(point.x + (anchor.x - point.x) * a);

        // x[1] = p1 - (direction * w/2)
        xPoints[1] = (int)(point.x - direction.x * (width / 2.0f));

        // x[2] = p1 + (direction * w/2)
        xPoints[2] = (int)(point.x + direction.x * (width / 2.0f));

        // y coordinates, built the same way
        int[] yPoints = new int[3];

        yPoints[0] = (int)(point.y + (anchor.y - point.y) * a);
        yPoints[1] = (int)(point.y - direction.y * (width / 2.0f));
        yPoints[2] = (int)(point.y + direction.y * (width / 2.0f));

        Graphics2D g = gc.getGraphics();
        // The antialiasing hint is saved and restored at the end so later drawing on the same
        // Graphics2D keeps its earlier setting.
        Object prevAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(fillColor);
        g.fillPolygon(xPoints, yPoints, 3);

        // Only the two sides meeting at the tip are stroked; the base, lying on the sprite's edge,
        // is left open.
        if (outlineColor != null) {
            g.setColor(outlineColor);
            g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
            g.drawLine(xPoints[0], yPoints[0], xPoints[2], yPoints[2]);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevAA);
    }

    private final boolean isLeftOf(Point p, Rectangle r) {
        try {
            return p.getX() < r.getX();
        } catch (GeometryException ignore) {
        }
        return false;
    }

    private final boolean isRightOf(Point p, Rectangle r) {
        try {
            return p.getX() > r.getX() + r.getWidth();
        } catch (GeometryException ignore) {
        }
        return false;
    }

    private final boolean isAbove(Point p, Rectangle r) {
        try {
            return p.getY() < r.getY();
        } catch (GeometryException ignore) {
        }
        return false;
    }

    private final boolean isBelow(Point p, Rectangle r) {
        return p.getY() > r.getY() + r.getHeight();
    }

    /**
     * Half-open on the right, unlike isWithinY which includes the bottom edge, so an anchor above
     * or below at exactly x plus width gets no pointer.
     */
    private final boolean isWithinX(Point p, Rectangle r) {
        return p.getX() >= r.getX() && p.getX() < r.getX() + r.getWidth();
    }

    private final boolean isWithinY(Point p, Rectangle r) {
        return p.getY() >= r.getY() && p.getY() <= r.getY() + r.getHeight();
    }

    public Point getAnchor() {
        return this.anchor;
    }

    /**
     * Stores the caller's Point itself, so later changes to that object move the pointer on the
     * next render.
     */
    public void setAnchor(Point anchor) {
        try {
            this.anchor = anchor;
        } catch (GeometryException e) {
        }
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        try {
            this.width = width;
        } catch (GeometryException e) {
        }
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        try {
            this.height = height;
        } catch (GeometryException e) {
        }
    }

    public Color getFillColor() {
        return this.fillColor;
    }

    public void setFillColor(Color fillColor) {
        try {
            this.fillColor = fillColor;
        } catch (GeometryException e) {
        }
    }

    public Color getOutlineColor() {
        return this.outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        try {
            this.outlineColor = outlineColor;
        } catch (GeometryException e) {
        }
    }
}
