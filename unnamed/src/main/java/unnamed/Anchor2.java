package unnamed;

import java.awt.Insets;

/**
 * The nine points of a box that a sprite or window can be pinned to.
 */
public enum Anchor2 {
    /**
     * The order forms a 3x3 grid read row by row, and the row and column tests below rely on it.
     */
    TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT;

    /**
     * The point on the other side of the box (TOP_LEFT gives BOTTOM_RIGHT, CENTER stays CENTER).
     */
    public Anchor2 opposite() {
        // Ordinal i maps to 8 - i, so TOP (1) gives BOTTOM (7) and LEFT (3) gives RIGHT (5).
        return values()[values().length - 1 - ordinal()];
    }

    public boolean isTop() {
        return ordinal() / 3 == 0;
    }

    public boolean isVerticalCenter() {
        return ordinal() / 3 == 1;
    }

    public boolean isBottom() {
        return ordinal() / 3 == 2;
    }

    public boolean isLeft() {
        return ordinal() % 3 == 0;
    }

    public boolean isHorizontalCenter() {
        return ordinal() % 3 == 1;
    }

    public boolean isRight() {
        return ordinal() % 3 == 2;
    }

    /**
     * A margin of the given size on the sides this anchor touches, none on the others.
     */
    public Insets offset(int margin) {
        // CENTER gets all-zero insets, and TOP gets only the top margin.
        return new Insets(isTop() ? margin : 0, isLeft() ? margin : 0, isBottom() ? margin : 0, isRight() ? margin : 0);
    }
}
