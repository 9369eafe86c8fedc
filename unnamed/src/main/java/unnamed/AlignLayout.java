/*
 * Lays out a container so that its last child fills the area inside the insets, while earlier
 * children keep their preferred size and are placed by alignment flags plus fixed offsets. A
 * non-empty constraint string passed on add is parsed as Rectangle text and applied to that
 * child's bounds at once. The preferred and minimum sizes come from the last child alone.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class AlignLayout implements LayoutManager {

  // ================================================================================
  //
  // Attributes
  //

  private final int alignFlags;

  /**
   * Added to the horizontal position of each earlier child after alignment, and may be negative;
   * spacing is added to the vertical position in the same way.
   */
  private final int offset;

  private final int spacing;

  // ================================================================================
  //
  // Static attributes
  //

  private static final int DEFAULT_SIZE=25;

  private static final int DEFAULT_SPACING=7;

  /**
   * Horizontal choices use bits 0 to 3, and the vertical ones sit four bits higher, so shifting
   * right by four maps TOP, MIDDLE and BOTTOM onto START, CENTER and END.
   */
  public static final int ALIGN_START=1;

  public static final int ALIGN_CENTER=2;

  public static final int ALIGN_END=4;

  public static final int ALIGN_FILL=8;

  public static final int ALIGN_TOP=1<<4;

  public static final int ALIGN_MIDDLE=1<<5;

  public static final int ALIGN_BOTTOM=1<<6;

  // ================================================================================
  //
  // Constructor methods
  //

  public AlignLayout() {
    this(
        AlignLayout.ALIGN_END|
        AlignLayout.ALIGN_FILL,
        -AlignLayout.DEFAULT_SIZE,
        AlignLayout.DEFAULT_SPACING);
  }

  public AlignLayout(int alignFlags,int offset,int spacing) {
    this.alignFlags = alignFlags;
    this.offset = offset;
    this.spacing = spacing;
  }

  // ================================================================================
  //
  // Role method: LayoutManager
  //

  @Override
  public void addLayoutComponent(String name,Component comp) {
    if ((name == null) || (name.length() == 0)) {
      return;
    }

    // Accepts the form java.awt.Rectangle[x=5,y=6,width=7,height=8], stripping the class name and
    // brackets to leave comma-separated key=value items.
    final String RECT="java.awt.Rectangle";

    if (name.startsWith(RECT)) {
      name = name.substring(RECT.length());
    }

    String text = name.replace('[',' ');

    final Rectangle rect;

    text = text.replace(']',' ');

    text = text.trim();

    rect = comp.getBounds();

    int idx1 = 0;

    int idx2 = text.indexOf(',');

    // Trace for x=5,y=6: idx2 is 3, giving x=5; then idx1 is 4 and idx2 is -1, so y=6 is read to
    // the end; then idx1 and idx2 both become 0, which ends the loop.
    while ((idx2 > 0) || (idx1 > 0)) {
      final String item = (idx2 < 0) ? text.substring(idx1) : text.substring(idx1,idx2);

      if (item.startsWith("x=")) {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, and the bounds
        // stay as they were because setBounds comes after the loop.
        rect.x = Integer.parseInt(item.substring(2).trim());
      } else if (item.startsWith("y=")) {
        rect.y = Integer.parseInt(item.substring(2).trim());
      } else if (item.startsWith("width=")) {
        rect.width = Integer.parseInt(item.substring(6).trim());
      } else if (item.startsWith("height=")) {
        rect.height = Integer.parseInt(item.substring(7).trim());
      }

      idx1 = idx2 + 1;

      idx2 = ((idx2 > 0) ? text.indexOf(',',idx1 + 1) : 0);
    }

    comp.setBounds(rect);
  }

  /**
   * Nothing is stored per component, because addLayoutComponent applies bounds at once, so there
   * is nothing to drop here.
   */
  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      final Insets insets = parent.getInsets();

      final int total = parent.getComponentCount();

      if (total == 0) {
        return;
      }

      final Dimension total_size = parent.getSize();

      final int available_width = total_size.width - (insets.left + insets.right);

      final int available_height = total_size.height - (insets.top + insets.bottom);

      for (int idx = 0; idx < total; ++idx) {
        final Component comp = parent.getComponent(idx);

        // The last child covers the whole inner area, so earlier children lie on top of the same
        // space.
        if (idx == (total - 1)) {
          comp.setBounds(
              insets.left,
              insets.top,
              available_width,
              available_height);

          continue;
        }

        // With ALIGN_BOTTOM set, every child but the last keeps its current bounds.
        if ((alignFlags & AlignLayout.ALIGN_BOTTOM) != 0) {
          continue;
        }

        // With the default flags, a 400x300 inner area and a 100x20 child give x = left + 300 - 25
        // and y = top + 280 + 7.
        final Dimension comp_size = comp.preferredSize();

        // the vertical alignment reads the flags shifted down by four bits (ALIGN_TOP to ALIGN_START)
        comp.setBounds(
            insets.left + alignedOffset(available_width,comp_size.width,offset,alignFlags),
            insets.top + alignedOffset(available_height,comp_size.height,spacing,alignFlags >> 4),
            comp_size.width,
            comp_size.height);
      }
    }
  }

  /**
   * Returns offset plus none, half or all of the free space for START, CENTER or anything else,
   * and START wins when several bits are set. For example, CENTER with total 200 and present 51
   * gives 74 plus offset.
   */
  private final int alignedOffset(int total,int present,int offset,int alignFlags) {
    if ((alignFlags & AlignLayout.ALIGN_START) != 0) {
      return offset;
    } else if ((alignFlags & AlignLayout.ALIGN_CENTER) != 0) {
      return (total - present) / 2 + offset;
    }

    return (total - present) + offset;
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      final Insets insets = parent.getInsets();

      final int total = parent.getComponentCount();

      int width = 0;

      int height = 0;

      // Only the last, area-filling child counts, so an empty container yields just the insets.
      if (total > 0) {
        final Dimension comp_size = parent.getComponent(total - 1).getPreferredSize();

        width = comp_size.width;

        height = comp_size.height;
      }

      return new Dimension(
          insets.left + insets.right + width,
          insets.top + insets.bottom + height);
    }
  }
}
