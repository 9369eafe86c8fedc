/*
 * Tree node interface: nodes are iterable over ElementNode, expose a parent, children, text,
 * values and two Anchor2 accessors, and support adding, inserting, removing and clearing children.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface ElementNode extends Iterable<ElementNode> {
    Sprite getPage();

    List<Object> getValues();

    ElementNode addChildren(ElementNode... children);

    SceneNode insertAt(int index, ElementNode... children);

    ElementNode addAll(Collection<ElementNode> children);

    String getText();

    void clear();

    List<ElementNode> getChildren();

    void removeChild(ElementNode child);

    ElementNode getParent();

    int indexOfChild(ElementNode child);

    Anchor2 getStyle();

    Anchor2 getLayout();

    ElementNode setValue(Object value);

    ElementNode removeValue(Object value);
}
