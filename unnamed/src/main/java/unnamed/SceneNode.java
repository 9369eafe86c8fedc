/*
 * Tree node that holds a sprite, a non-empty id, an ordered child list, a parent link, hover and
 * click handlers, and a separate list of untyped values (components, handlers, entries, boxed
 * ints, Insets, Points). The id starts as the identity hash and is replaced by the sprite's name
 * whenever a sprite is set. Adding children validates each one and records this node as its parent
 * through removeChild. Nearly every mutator returns this, so calls can be chained.
 */
package unnamed;

import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SceneNode implements ElementNode {
   private final List<Object> children = new ArrayList<>();
   private Sprite root;
   private String id;
   private final List<ElementNode> childList;
   private ElementNode parentNode;
   private Anchor2 hoverHandler;
   private Anchor2 clickHandler;

   /**
    * A null sprite throws in setRoot. A sprite with an empty name throws IllegalArgumentException
    * before any child is added.
    */
   public SceneNode(Sprite sprite, ElementNode... nodes) {
      this.id = "" + System.identityHashCode(this);
      this.childList = new ArrayList<>();
      this.root = null;
      this.setRoot(sprite);
      this.appendChildren(nodes);
   }

   /**
    * The identity hash is assigned first and then overwritten. A null or empty id throws.
    */
   public SceneNode(String id) {
      this.id = "" + System.identityHashCode(this);
      this.childList = new ArrayList<>();
      this.root = null;
      this.setId(id);
   }

   public SceneNode() {
      this.id = "" + System.identityHashCode(this);
      this.childList = new ArrayList<>();
      this.root = null;
   }

   /** The height of its sprite in pixels, 0 without one. */
   public int getWidgetHeight() {
      return root != null ? root.getWidgetHeight() : 0;
   }

   @Override
   public Sprite getPage() {
      return this.root;
   }

   public SceneNode addItem(Object item) {
      return this.addItemInternal(item);
   }

   public SceneNode addItemInternal(Object item) {
      this.children.add(item);
      return this;
   }

   public SceneNode removeItemInternal(Object item) {
      this.children.remove(item);
      return this;
   }

   public SceneNode addComponent(Component2 component) {
      return this.addItemInternal(component);
   }

   public SceneNode addHandler(Anchor2 handler) {
      return this.addItemInternal(handler);
   }

   public SceneNode addEntry(NodeEvent entry) {
      return this.addItemInternal(entry);
   }

   public SceneNode addValue(int value) {
      // The int is boxed to an Integer. Removing it later with removeValue(5) matches by equality,
      // not by index.
      return this.addItemInternal(value);
   }

   public SceneNode addInsets(int top, int left, int bottom, int right) {
      // Argument order follows the Insets constructor: top, left, bottom, right.
      return this.addItemInternal(new Insets(top, left, bottom, right));
   }

   public SceneNode addPoint(int x, int y) {
      return this.addItemInternal(new Point(x, y));
   }

   public SceneNode setClickHandler(Anchor2 handler) {
      this.clickHandler = handler;
      return this;
   }

   public SceneNode setRoot(Sprite sprite) {
      this.root = sprite;
      // An existing sizer is kept; a new NodeProperties is created only when the sprite has none.
      if (sprite.sizer == null) {
         sprite.sizer = new NodeProperties(sprite);
      }

      this.setId(sprite.getName());
      return this;
   }

   public SceneNode appendChildren(ElementNode... nodes) {
      for(ElementNode node : nodes) {
         // Nodes are checked and added one at a time, so those before a rejected node stay added.
         // The same node passed twice appears twice.
         if (node.getText() == null || node.getText().length() <= 0) {
            throw new IllegalArgumentException("Node without id [" + node + "]");
         }

         if (node == this) {
            throw new IllegalArgumentException("Can't insert myself [" + node + "]");
         }

         node.removeChild(this);
         this.childList.add(node);
      }

      return this;
   }

   @Override
   public SceneNode insertAt(int index, ElementNode... nodes) {
      int position = index;

      for(ElementNode node : nodes) {
         if (node.getText() == null || node.getText().length() <= 0) {
            throw new IllegalArgumentException("Node without id [" + node + "]");
         }

         if (node == this) {
            throw new IllegalArgumentException("Can't insert myself [" + node + "]");
         }

         node.removeChild(this);
         // The position advances after each insert, so the nodes keep their given order:
         // insertAt(1, a, b) on [x, y] gives [x, a, b, y]. An index past the list size throws
         // IndexOutOfBoundsException.
         this.childList.add(position++, node);
      }

      return this;
   }

   public SceneNode setId(String id) {
      // Empty strings are rejected along with null, despite the message.
      if (id != null && id.length() > 0) {
         this.id = id;
         return this;
      } else {
         throw new IllegalArgumentException("Setting id to null is not allowed");
      }
   }

   @Override
   public String getText() {
      return this.id;
   }

   @Override
   public List<Object> getValues() {
      // This is the live list, so changes made by callers alter this node.
      return this.children;
   }

   public SceneNode addAll2(Collection<ElementNode> nodes) {
      for(ElementNode node : nodes) {
         this.appendChildren(node);
      }

      return this;
   }

   @Override
   public String toString() {
      return String.format("Node [id=%s, sprite=%s, childs=%s]", this.getText(), this.root, this.childList.size());
   }

   @Override
   public void clear() {
      // Only the child list is emptied; values, handlers and the children's parent links stay.
      this.childList.clear();
   }

   @Override
   public Iterator<ElementNode> iterator() {
      return this.childList.iterator();
   }

   @Override
   public List<ElementNode> getChildren() {
      return this.childList;
   }

   // Records the given node as this node's parent.
   @Override
   public void removeChild(ElementNode parent) {
      this.parentNode = parent;
   }

   @Override
   public ElementNode getParent() {
      return this.parentNode;
   }

   // Removes the child and returns its former index, or -1 if it was not present.
   @Override
   public int indexOfChild(ElementNode child) {
      // indexOf matches by equals, and only the first occurrence is removed.
      int index = this.childList.indexOf(child);
      if (index != -1) {
         this.childList.remove(index);
      }

      return index;
   }

   public SceneNode setHoverHandler(Anchor2 handler) {
      this.hoverHandler = handler;
      return this;
   }

   @Override
   public Anchor2 getStyle() {
      // getStyle returns the hover handler and getLayout returns the click handler.
      return this.hoverHandler;
   }

   @Override
   public Anchor2 getLayout() {
      return this.clickHandler;
   }

   @Override
   public ElementNode removeValue(Object item) {
      return this.removeItemInternal(item);
   }

   @Override
   public ElementNode setValue(Object item) {
      // Appends rather than replacing an existing value.
      return this.addItemInternal(item);
   }

   @Override
   public ElementNode addAll(Collection nodes) {
      return this.addAll2(nodes);
   }

   @Override
   public ElementNode addChildren(ElementNode[] nodes) {
      return this.appendChildren(nodes);
   }
}
