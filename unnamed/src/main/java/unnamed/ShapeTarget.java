/*
 * Hit-testing, visibility, selection, model and clip operations for a shape, added on top of
 * Bounds.
 */
package unnamed;

import java.awt.Shape;

public interface ShapeTarget extends Bounds {

    public boolean containsPoint(int x, int y);

    public boolean hitTestBorder(int x, int y);

    public boolean isHidden();

    public void setSelected(boolean isSelected);

    public void setModel(LayoutContainer model);

    public void setClip(Shape clip);
}
