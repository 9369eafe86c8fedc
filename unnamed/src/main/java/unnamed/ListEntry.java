/*
 * Mutable record for one row of a HyperList, holding its label, font, colour, icon lists, kind,
 * level, key and flags. The row's position within the list panel lives in rect; getScrolledBounds
 * shifts it by the panel's scroll offset, and getAbsoluteBounds adds the panel's own position and
 * the offsets of enclosing containers. Query methods such as isParentExpanded and isIndexVisible
 * look this entry up in the owning panel's entry list, so they depend on the entry being in that
 * list.
 */
package unnamed;

import base.HyperList;


import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@NonnullByDefault
public class ListEntry {
    public String label;
    public Font font;
    public Color color;
    @Nullable
    public HyperList.ListPanel owner;
    public EntryList leftIcon;
    public EntryList rightIcon;
    public Rectangle bounds;
    /**
     * Final and shared with callers of getRect, who can change it in place; it is separate from
     * the bounds passed to the constructor.
     */
    public final Rectangle rect = new Rectangle();
    public Integer level;
    public HyperList.EntryType kind;
    public String key;
    public boolean enabled;
    public boolean expanded;
    /** Kept above the other entries by FilteredItemList. */
    public boolean sticky;
    public int indent;
    @Nullable
    public String tooltip;
    public final HyperList list;

    public ListEntry(final String label, final Font font, final Color color, @Nullable final HyperList.ListPanel parent, final EntryList leftIcon, final EntryList rightIcon, final Rectangle bounds, final Integer level, final HyperList.EntryType kind, final String key, final boolean enabled, final boolean expanded, final int indent, final HyperList list) {
        super();

        this.kind = kind;
        this.color = color;
        this.font = font;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.level = level;
        this.owner = parent;
        this.label = label;
        this.bounds = bounds;
        this.key = key;
        this.enabled = enabled;
        this.expanded = expanded;
        this.indent = indent;
        this.list = list;
    }

    @Nonnull
    public ListEntry copyWithList(@Nullable final HyperList hyperList) {
        try {
            return new ListEntry(this.label, this.font, this.color, this.owner, this.leftIcon.clone(), this.rightIcon.clone(), this.bounds, this.level, this.kind, this.key, this.enabled, this.expanded, this.indent, (hyperList != null) ? hyperList : this.list);
        }
        catch (ListException e) {
            return null;
        }
    }

    @Override
    public ListEntry clone() {
        try {
            return this.copyWithList(null);
        }
        catch (ListException e) {
            return null;
        }
    }

    public Rectangle getRect() {
        return this.rect;
    }

    /**
     * Returns a copy, so the stored rect is unchanged; for example a rect at y=100 with scroll
     * offset 40 gives y=60.
     */
    public Rectangle getScrolledBounds() {
        try {
            final Rectangle rectangle = new Rectangle(this.rect);
            rectangle.translate(0, -this.list.panel.getScrollOffset());

            return rectangle;
        }
        catch (ListException e) {
            return null;
        }
    }

    public Rectangle getAbsoluteBounds() {
        final Rectangle scrolledBounds = this.getScrolledBounds();
        final Point location = this.list.panel.getOverrideLocation();
        // An override location replaces both the panel bounds and the container walk.
        if (location != null) {
            scrolledBounds.translate(location.x, location.y);
        }
        else {
            final Rectangle bounds = this.list.panel.getBounds();
            scrolledBounds.translate(bounds.x, bounds.y);
            // add the offsets of the enclosing containers up to the whois target or an aligned layout
            for (Container container = this.list.panel.getParent(); container != null && container != this.list.getInstantWhoisTarget(); container = container.getParent()) {
                if (container.getLayout() instanceof AlignLayout) {
                    break;
                }
                final Rectangle bounds2 = container.getBounds();
                scrolledBounds.translate(bounds2.x, bounds2.y);
            }
        }

        return scrolledBounds;
    }

    public boolean isParentExpanded() {
        // Walks back to the nearest HIDE_SUB_ENTRIES or SHOW_SUB_ENTRIES marker above this entry;
        // if no marker is found, or the entry is not in the list (indexOf is -1), the parent
        // counts as expanded.
        if (this.kind == HyperList.EntryType.SUB_ENTRY) {
            final List <ListEntry > entries = this.list.panel.getEntries();
            int indexOf = entries.indexOf(this);
            while (indexOf > 0) {
                indexOf--;
                final ListEntry listEntry = entries.get(indexOf);
                if (listEntry.kind == HyperList.EntryType.HIDE_SUB_ENTRIES) {
                    return false;
                }
                if (listEntry.kind == HyperList.EntryType.SHOW_SUB_ENTRIES) {
                    return true;
                }
            }
            return true;
        }

        return true;
    }

    public boolean isInView() {
        try {
            // Visible when the scrolled rect overlaps a rectangle at (0,0) with the panel's size.
            return this.getScrolledBounds().intersects(new Rectangle(this.list.panel.getSize()));
        }
        catch (ListException e) {
            return false;
        }
    }

    public boolean isSelected() {
        // Compares by identity, so a distinct Color with the same RGB value does not count as
        // selected.
        return this.color == HyperList.SELECTED_COLOR;
    }

    public boolean isIndexVisible() {
        try {
            return this.list.panel.isIndexVisible(this.list.panel.getEntries().indexOf(this));
        }
        catch (ListException e) {
            return false;
        }
    }

    public boolean hasChildren() {
        // Children are inferred from the left icon list having items.
        return !this.leftIcon.getItems().isEmpty();
    }
}
