/*
 * Holds per-node state for an owner NameGenerator: selection, hover, lock, highlight and similar
 * flags, a slot map, children and a set of named Descriptor2 links. Identity rests on serial
 * alone, so equals and hashCode agree and nodes work as keys in hash-based collections. count
 * starts from the owner's total and drives layout. computeMaxRows divides count by the owner's
 * average to pick a row count, and layoutPoints turns that count into points, taking its gaps from
 * the owner's seeds and its shape table from the owner's priority.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathNode {
  private final NameGenerator owner;
  private Map<Point, PointPair> slots;
  private List<PathNode> children;
  private int pages;
  private int index;
  private int count;
  private final int serial;
  private Point position;
  private boolean selected;
  private boolean enabled;
  private boolean expanded;
  private byte mode = -1;
  /**
   * volatile so a write made on one thread is seen by readers on another.
   */
  private volatile boolean dirty = false;
  private Set<Descriptor2> links;
  private boolean locked = false;
  private boolean hovered = false;
  private String name;
  /**
   * Fixed at construction from the nodeSelected argument; OverlayRenderer reads it directly to
   * choose its alpha.
   */
  public final boolean dimmed;
  private boolean highlighted = false;
  private boolean initialized = false;
  /**
   * Entry rows-1 lists the column count of each row; layoutPoints places the last row of an entry
   * at the top and the first row at the bottom.
   */
  public static final int[][] SHAPES = {
    {1},
    {2},
    {3},
    {2, 2},
    {3, 2},
    {3, 2, 1}
  };
  /**
   * Used instead of SHAPES when the owner's priority is 1; only entry 2 differs, giving rows of 2
   * and 1 instead of a single row of 3.
   */
  private static final int[][] ALT_SHAPES = {
    {1},
    {2},
    {2, 1},
    {2, 2},
    {3, 2},
    {3, 2, 1}
  };

  public PathNode(NameGenerator owner, int index, int pages, int serial, boolean nodeSelected) {
    this.owner = owner;
    this.slots = new HashMap();
    this.pages = pages;
    this.index = index;
    // count is taken from the owner's total at creation and changes afterwards only through
    // setIndex.
    this.count = owner.getTotal();
    this.serial = serial;
    this.position = new Point();
    this.enabled = true;
    this.selected = false;
    this.expanded = false;
    this.children = new ArrayList();
    this.links = new HashSet();
    this.dimmed = nodeSelected;
  }

  public int getCount() {
    return this.count;
  }

  /**
   * Writes count, not index, and clamps negatives to 0, so computeMaxRows never sees a negative
   * count.
   */
  public void setIndex(int index) {
    this.count = index;
    if (this.count < 0) {
      this.count = 0;
    }

  }

  public Point getPosition() {
    return this.position;
  }

  public void setPosition(Point position) {
    try {
      this.position = position;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public NameGenerator getOwner() {
    return this.owner;
  }

  public Map<Point, PointPair> getSlots() {
    return this.slots;
  }

  public int getPages() {
    return this.pages;
  }

  public int getSerial() {
    return this.serial;
  }

  public boolean getSelected() {
    return this.selected;
  }

  public void setSelected(boolean selected) {
    try {
      this.selected = selected;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean hasCount() {
    try {
      return this.count > 0;
    } catch (ValidationException13 ex) {
      return false;
    }
  }

  public List<PathNode> getChildren() {
    return this.children;
  }

  public void setEnabled(boolean enabled) {
    try {
      this.enabled = enabled;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public void setExpanded(boolean expanded) {
    try {
      this.expanded = expanded;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getExpanded() {
    return this.expanded;
  }

  public int getIndex() {
    return this.index;
  }

  @Override
  public boolean equals(Object o) {
    try {
      // Equality uses serial only, matching hashCode, so two nodes with the same serial are
      // interchangeable as map or set keys.
      return o instanceof PathNode && ((PathNode)o).getSerial() == this.getSerial();
    } catch (ValidationException13 ex) {
      return false;
    }
  }

  public void setMode(byte mode) {
    try {
      this.mode = mode;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public byte getMode() {
    return this.mode;
  }

  @Override
  public int hashCode() {
    return this.serial;
  }

  public void setDirty(boolean dirty) {
    try {
      this.dirty = dirty;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getDirty() {
    return this.dirty;
  }

  public Set<Descriptor2> getLinks() {
    return this.links;
  }

  /**
   * Linear scan in HashSet order; if several links share a name, which one is returned is
   * unspecified, and a null argument never matches.
   */
  public Descriptor2 findLink(String name) {
    Iterator iterator = this.links.iterator();

    while(iterator.hasNext()) {
      Descriptor2 entry = (Descriptor2)iterator.next();
      if (entry.name.equals(name)) {
        return entry;
      }
    }

    return null;
  }

  public String getName() {
    // Falls back to the owner's title until setName stores a non-null name; setting null restores
    // the fallback.
    return this.name != null ? this.name : this.owner.getTitle();
  }

  public void setName(String name) {
    try {
      this.name = name;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  /**
   * Example: count 5 with average 2.0 gives ceil(2.5) = 3 rows; count 0 gives 0, which makes
   * layoutPoints return an empty list.
   */
  public int computeMaxRows() {
    //按平均值计算行数
    double hgts = this.owner.average();
    double sum = 0.0D;
    double avg = (double)this.count;

    return (int)Math.max(sum, Math.ceil(avg / hgts));
  }

  public void setLocked(boolean locked) {
    try {
      this.locked = locked;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getLocked() {
    return this.locked;
  }

  public boolean hasLink(String name) {
    try {
      Iterator iterator = this.links.iterator();

      while(iterator.hasNext()) {
        Descriptor2 entry = (Descriptor2)iterator.next();
        if (entry.name.equals(name)) {
          return true;
        }
      }

      return false;
    } catch (ValidationException13 ex) {
      return false;
    }
  }

  public void setHovered(boolean hovered) {
    try {
      this.hovered = hovered;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getHovered() {
    return this.hovered;
  }

  public List<Point> getPoints() {
    try {
      return this.layoutPoints(this.computeMaxRows());
    } catch (ValidationException13 ex) {
      return null;
    }
  }

  // 生成布局坐标
  public List<Point> layoutPoints(int rows) {
    // Rows from 1 to 6 select a shape; rows of 0 or less return an empty list, and larger values
    // run past the end of the shape tables.
    List points = new LinkedList();
    if (rows > 0) {
      int x = 37;
      int y = 32;
      int hGap = 0;
      int vGap = 0;
      // seeds[0] is the horizontal gap and seeds[1] the vertical one; with no seeds both gaps stay
      // 0 and every point lands on (37, 32).
      int[] seeds = this.getOwner().getSeeds();
      if (seeds != null) {
        hGap = seeds[0];
        vGap = seeds[1];
      }

      int[][] shapeSet = SHAPES;
      if (this.getOwner().getPriority() == 1) {
        shapeSet = ALT_SHAPES;
      }

      // Start the topmost row high enough that the last row placed, which is the shape's first
      // entry, ends at y = 32.
      int baseY = -vGap * (shapeSet[rows - 1].length - 1);

      for(int rowIndex = shapeSet[rows - 1].length - 1; rowIndex >= 0; --rowIndex) {
        int columns = shapeSet[rows - 1][rowIndex];
        // Centres each row on x = 37. Example with shape {3, 2}, hGap 10 and vGap 8: baseY starts
        // at -8, and the 2-column row gets startX 32 and points (32, 24) and (42, 24). The
        // 3-column row then gets startX 27 and points (27, 32), (37, 32) and (47, 32). Division
        // truncates, so 2 columns with gap 5 give startX 35 and sit half a pixel right of centre.
        int rowWidth = (columns - 1) * hGap / 2;
        int startX = x - rowWidth;

        for(int currColumn = 0; currColumn < shapeSet[rows - 1][rowIndex]; ++currColumn) {
          points.add(new Point(startX + currColumn * hGap, y + baseY));
        }

        baseY += vGap;
      }
    }

    return points;
  }

  public boolean getHighlighted() {
    return this.highlighted;
  }

  public void setHighlighted(boolean highlighted) {
    try {
      this.highlighted = highlighted;
    } catch (ValidationException13 ex) {
      ;
    }

  }
//初始化
  public void markInitialized() {
    // One-way flag: nothing here clears it once set.
    try {
      this.initialized = true;
    } catch (ValidationException13 ex) {
      ;
    }

  }

  public boolean getInitialized() {
    return this.initialized;
  }
}
