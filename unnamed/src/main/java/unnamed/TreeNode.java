/*
 * Holds the display data for one tree entry: title, subtitle, background color, font, child items,
 * depth and the HyperList entry it came from. The fields are plain mutable properties with no
 * validation, so null is accepted everywhere. clone relies on Object.clone, so the copy shares the
 * same items Vector, font and source entry with the original.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.annotation.Nonnull;

public class TreeNode implements Cloneable {
    private String title;
    private String subtitle;
    private Color background;
    private Font font;
    private Vector<Object> items;
    private int depth;
    private HyperList.Entry source;

    public TreeNode(String title, String subtitle, Color background, Font font, Vector<Object> items, int depth, HyperList.Entry source) {
        this.title = title;
        this.subtitle = subtitle;
        this.background = background;
        this.font = font;
        // The Vector is kept by reference, and getItems returns that same instance, so callers who
        // modify it change this node.
        this.items = items;
        this.depth = depth;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Vector<Object> getItems() {
        return items;
    }

    public void setItems(Vector<Object> items) {
        this.items = items;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public HyperList.Entry getSource() {
        return source;
    }

    public void setSource(HyperList.Entry source) {
        this.source = source;
    }

    @Override
    @Nonnull
    public TreeNode clone() {
        // Object.clone cannot fail here because the class implements Cloneable; the checked
        // exception is still wrapped so that callers need not declare it.
        try {
            return (TreeNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
