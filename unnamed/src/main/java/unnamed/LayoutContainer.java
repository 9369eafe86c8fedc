package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out ShapeTargets (sprites, wrapped components, nested containers) inside its own bounds.
 * Each child is added with constraints:
 * <ul>
 * <li>{@link Orientation}: Vertical children are stacked top to bottom, Horizontal ones left to
 * right;</li>
 * <li>an Integer: fixed length along that axis; {@code "wN"}: share N of the space left;
 * {@code "maxN"}: at most N pixels; {@code "FIX_PREFERRED_SIZE"}: the preferred length;
 * {@code "MAX_PREFERRED_SIZE"}: a share, but never more than the preferred length;</li>
 * <li>{@code "RELATIVE"}: no stretching across the axis either, placed by the anchor;</li>
 * <li>{@code "COVER"}: the whole area; {@code "COVER_WIDTH"}/{@code "COVER_HEIGHT"}: one whole
 * side, the preferred length on the other, placed by the anchor;</li>
 * <li>an anchor (Anchor2 or another enum named TOP, LEFT, CENTER…) alone: preferred size at that
 * point;</li>
 * <li>Insets: margins; {@code "INSERT_FIRST"}, {@code "INSERT_BEFORE"}/{@code "INSERT_AFTER"}
 * followed by a child already added: position in the list.</li>
 * </ul>
 * As a ComponentListener it takes the size of the component it listens to.
 */
public class LayoutContainer implements ShapeTarget, ComponentListener {

	/**
	 * One child with its parsed constraints. No size, weight 0 and max Integer.MAX_VALUE mean
	 * preferred length, no share and no limit.
	 */
	private static final class Entry {
		ShapeTarget target;
		Orientation orientation;
		Integer size;
		int weight;
		int max = Integer.MAX_VALUE;
		boolean fixPreferred;
		boolean maxPreferred;
		boolean relative;
		String cover;
		String anchor;
		Insets insets = new Insets(0, 0, 0, 0);
	}

	private final String name;
	private final List<Entry> entries = new ArrayList<>();
	/**
	 * The enclosing container, or null for the top one that revalidate lays out.
	 */
	private LayoutContainer model;
	private Dimension fixedSize;
	private int x, y, width, height;
	private boolean visible = true;
	private boolean active = true;
	/** Above 0, layout steps are printed, indented by nesting depth (system property layout.debug). */
	private int debugLevel = Integer.getInteger("layout.debug", 0);

	public LayoutContainer() {
		this((String) null);
	}

	public LayoutContainer(String name) {
		this.name = name;
	}

	/** A container of fixed preferred size, also taken as its own size. */
	public LayoutContainer(int width, int height) {
		this((String) null);
		this.fixedSize = new Dimension(width, height);
		this.width = width;
		this.height = height;
	}

	/**
	 * Constraints are read left to right, and a later one of the same kind replaces an earlier
	 * one. Strings not listed are ignored.
	 */
	public void add(ShapeTarget target, Object... constraints) {
		Entry entry = new Entry();
		entry.target = target;
		int insertAt = -1;
		for (int i = 0; i < constraints.length; i++) {
			Object c = constraints[i];
			if (c instanceof Orientation) {
				entry.orientation = (Orientation) c;
			} else if (c instanceof Integer) {
				entry.size = (Integer) c;
			} else if (c instanceof Insets) {
				entry.insets = (Insets) c;
			} else if (c instanceof Enum) {
				entry.anchor = ((Enum<?>) c).name();
			} else if (c instanceof String) {
				String s = (String) c;
				if (s.equals("FIX_PREFERRED_SIZE")) {
					entry.fixPreferred = true;
				} else if (s.equals("MAX_PREFERRED_SIZE")) {
					entry.maxPreferred = true;
				} else if (s.equals("RELATIVE")) {
					entry.relative = true;
				} else if (s.startsWith("COVER")) {
					entry.cover = s;
				} else if (s.equals("INSERT_FIRST")) {
					insertAt = 0;
				} else if ((s.equals("INSERT_BEFORE") || s.equals("INSERT_AFTER")) && i + 1 < constraints.length) {
					// The next constraint is taken as the reference child and skipped. A child not
					// in the list leaves the new one at the end.
					int at = indexOf((ShapeTarget) constraints[++i]);
					if (at >= 0) {
						insertAt = s.equals("INSERT_BEFORE") ? at : at + 1;
					}
				} else if (s.startsWith("max")) {
					// The rest after "max" or "w" must be a whole number, or Integer.parseInt
					// throws NumberFormatException.
					entry.max = Integer.parseInt(s.substring(3));
				} else if (s.startsWith("w")) {
					entry.weight = Integer.parseInt(s.substring(1));
				}
			}
		}
		// A child added again takes its new constraints.
		int old = indexOf(target);
		if (old >= 0) {
			entries.remove(old);
			// insertAt was found before the old entry was removed, so places after it move down
			// one. Example: old 1, INSERT_AFTER the child at 2 gives 3, then 2.
			if (insertAt > old) {
				insertAt--;
			}
		}
		// No place, or one past the list, appends.
		if (insertAt < 0 || insertAt > entries.size()) {
			entries.add(entry);
		} else {
			entries.add(insertAt, entry);
		}
		// The layout places by the top-left corner, as for components; a sprite is drawn around
		// its position unless anchored otherwise.
		if (target instanceof Sprite && ((Sprite) target).getAnchor() == Anchor2.CENTER) {
			((Sprite) target).setAnchor(Anchor2.TOP_LEFT);
		}
		// Links the child to this container so its revalidate reaches the top.
		target.setModel(this);
	}

	public void addItem(ShapeTarget target, Object... constraints) {
		add(target, constraints);
	}

	/**
	 * Keeps the child's place by appending INSERT_BEFORE its current successor, which wins over
	 * any place in the given constraints. The last child is simply added at the end again.
	 */
	public void setConstraints(ShapeTarget target, Object[] constraints) {
		int at = indexOf(target);
		if (at < 0) {
			add(target, constraints);
			return;
		}
		Object[] withPlace = new Object[constraints.length + 2];
		System.arraycopy(constraints, 0, withPlace, 0, constraints.length);
		if (at + 1 < entries.size()) {
			withPlace[constraints.length] = "INSERT_BEFORE";
			withPlace[constraints.length + 1] = entries.get(at + 1).target;
			add(target, withPlace);
		} else {
			add(target, constraints);
		}
	}

	public void remove(ShapeTarget target) {
		int at = indexOf(target);
		if (at >= 0) {
			// Unlinks the removed child from this container.
			entries.remove(at).target.setModel(null);
		}
	}

	public void clear() {
		for (Entry entry : entries) {
			entry.target.setModel(null);
		}
		entries.clear();
	}

	public void removeAll() {
		clear();
	}

	public List<ShapeTarget> getVerticalChildren() {
		List<ShapeTarget> result = new ArrayList<>();
		for (Entry entry : entries) {
			if (entry.orientation == Orientation.Vertical) {
				result.add(entry.target);
			}
		}
		return result;
	}

	private final int indexOf(ShapeTarget target) {
		for (int i = 0; i < entries.size(); i++) {
			// Matched by equals, so a LayoutableComponent wrapping an already added component
			// finds that entry.
			if (entries.get(i).target.equals(target)) {
				return i;
			}
		}
		return -1;
	}

	/** Stops laying out; the children keep their places. */
	public void deactivate() {
		active = false;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	/** A child's preferred size changed: the top container lays everything out again. */
	public void revalidate() {
		if (model != null) {
			model.revalidate();
		} else {
			doLayout();
		}
	}

	public void layout() {
		doLayout();
	}

	/**
	 * Covering and anchored children are placed at once. The vertical and horizontal lists then
	 * each use the whole area on their own, so the two may overlap.
	 */
	public synchronized void doLayout() {
		if (!active) {
			return;
		}
		if (debugLevel > 0) {
			System.out.println(TextUtils.repeat("  ", debugLevel - 1) + this + " doLayout()");
		}
		List<Entry> vertical = new ArrayList<>();
		List<Entry> horizontal = new ArrayList<>();
		for (Entry entry : entries) {
			// isHidden() is true while a child is shown, so this skips children that are not
			// shown.
			if (!entry.target.isHidden()) {
				continue;
			}
			// Nested containers print one level deeper, and only while this one prints.
			if (entry.target instanceof LayoutContainer && debugLevel > 0) {
				((LayoutContainer) entry.target).debugLevel = debugLevel + 1;
			}
			if (entry.cover != null) {
				placeCover(entry);
			} else if (entry.orientation == Orientation.Vertical) {
				vertical.add(entry);
			} else if (entry.orientation == Orientation.Horizontal) {
				horizontal.add(entry);
			} else {
				placeAnchored(entry);
			}
		}
		flow(vertical, true);
		flow(horizontal, false);
	}

	private static Dimension preferred(ShapeTarget target) {
		Dimension d = target.getPreferredSize();
		return d == null ? new Dimension(0, 0) : d;
	}

	/**
	 * Lengths are cut to the area inside the insets. Any other COVER string fills the whole area.
	 */
	private final void placeCover(Entry e) {
		Insets in = e.insets;
		int ax = x + in.left, ay = y + in.top;
		int aw = width - in.left - in.right, ah = height - in.top - in.bottom;
		Dimension p = preferred(e.target);
		if (e.cover.equals("COVER_WIDTH")) {
			int h = Math.min(p.height, ah);
			e.target.containsRect(ax, anchored(e.anchor, "TOP", "BOTTOM", ay, ah, h), aw, h);
		} else if (e.cover.equals("COVER_HEIGHT")) {
			int w = Math.min(p.width, aw);
			e.target.containsRect(anchored(e.anchor, "LEFT", "RIGHT", ax, aw, w), ay, w, ah);
		} else {
			e.target.containsRect(ax, ay, aw, ah);
		}
	}

	private final void placeAnchored(Entry e) {
		Insets in = e.insets;
		int aw = width - in.left - in.right, ah = height - in.top - in.bottom;
		Dimension p = preferred(e.target);
		int w = Math.min(p.width, aw), h = Math.min(p.height, ah);
		e.target.containsRect(anchored(e.anchor, "LEFT", "RIGHT", x + in.left, aw, w),
				anchored(e.anchor, "TOP", "BOTTOM", y + in.top, ah, h), w, h);
	}

	/** Start, end or middle of the span, as the anchor's name says (start without anchor). */
	private static int anchored(String anchor, String startName, String endName, int start, int span, int length) {
		if (anchor == null || anchor.contains(startName)) {
			return start;
		}
		if (anchor.contains(endName)) {
			return start + span - length;
		}
		return start + (span - length) / 2;
	}

	/**
	 * Fixed and preferred lengths and all insets are taken off first, and weighted children share
	 * what is left. Lengths are never shrunk, so fixed children may run past the area.
	 */
	private final void flow(List<Entry> list, boolean vertical) {
		if (list.isEmpty()) {
			return;
		}
		int total = vertical ? height : width;
		int[] lengths = new int[list.size()];
		boolean[] open = new boolean[list.size()];
		int left = total;
		for (int i = 0; i < list.size(); i++) {
			Entry e = list.get(i);
			left -= vertical ? e.insets.top + e.insets.bottom : e.insets.left + e.insets.right;
			Dimension p = preferred(e.target);
			int pref = vertical ? p.height : p.width;
			if (e.size != null) {
				lengths[i] = e.size;
			} else if (e.weight > 0 && !e.relative) {
				open[i] = true;
				continue;
			} else {
				lengths[i] = pref;
			}
			left -= lengths[i];
		}
		// Shares of what is left; a share that hits its limit gives the rest back to the others.
		boolean again = true;
		// Example: 100 left, "w1" with "max20" and "w1": the first round fixes 20 and the next
		// gives the other 80. Integer division can leave pixels unused: 100 split by w1 and w2
		// gives 33 and 66. When nothing is left, open children keep length 0.
		while (again && left > 0) {
			again = false;
			int weights = 0;
			for (int i = 0; i < list.size(); i++) {
				if (open[i]) {
					weights += list.get(i).weight;
				}
			}
			if (weights == 0) {
				break;
			}
			int shared = left;
			for (int i = 0; i < list.size(); i++) {
				if (!open[i]) {
					continue;
				}
				Entry e = list.get(i);
				int share = shared * e.weight / weights;
				int limit = e.max;
				if (e.maxPreferred) {
					Dimension p = preferred(e.target);
					limit = Math.min(limit, vertical ? p.height : p.width);
				}
				if (share >= limit) {
					lengths[i] = limit;
					left -= limit;
					open[i] = false;
					again = true;
				}
			}
			if (!again) {
				for (int i = 0; i < list.size(); i++) {
					if (open[i]) {
						lengths[i] = shared * list.get(i).weight / weights;
						left -= lengths[i];
					}
				}
			}
		}
		int pos = vertical ? y : x;
		for (int i = 0; i < list.size(); i++) {
			Entry e = list.get(i);
			Insets in = e.insets;
			// Negative fixed sizes count as 0.
			int length = Math.max(0, lengths[i]);
			if (vertical) {
				pos += in.top;
				int aw = width - in.left - in.right;
				// Without RELATIVE, a child spans the whole cross axis inside its insets.
				int w = e.relative ? Math.min(preferred(e.target).width, aw) : aw;
				e.target.containsRect(anchored(e.anchor, "LEFT", "RIGHT", x + in.left, aw, w), pos, w, length);
				pos += length + in.bottom;
			} else {
				pos += in.left;
				int ah = height - in.top - in.bottom;
				int h = e.relative ? Math.min(preferred(e.target).height, ah) : ah;
				e.target.containsRect(pos, anchored(e.anchor, "TOP", "BOTTOM", y + in.top, ah, h), length, h);
				pos += length + in.right;
			}
		}
	}

	/* ShapeTarget: the parent container places this one. */

	@Override
	public boolean containsRect(int x, int y, int w, int h) {
		boolean changed = this.x != x || this.y != y || width != w || height != h;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		doLayout();
		return changed;
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// Moves the container and keeps its size.
		return containsRect(x, y, width, height);
	}

	@Override
	public boolean hitTestBorder(int w, int h) {
		// Resizes the container and keeps its place.
		return containsRect(x, y, w, h);
	}

	@Override
	public Dimension getPreferredSize() {
		// The fixed size object itself is returned.
		if (fixedSize != null) {
			return fixedSize;
		}
		int vw = 0, vh = 0, hw = 0, hh = 0;
		for (Entry e : entries) {
			// Hidden and covering children add nothing, and neither do anchored ones, as only
			// Vertical and Horizontal are summed. Example: vertical children 20 and 30 high give
			// height 50.
			if (!e.target.isHidden() || e.cover != null) {
				continue;
			}
			Dimension p = preferred(e.target);
			Insets in = e.insets;
			if (e.orientation == Orientation.Vertical) {
				vh += (e.size != null ? e.size : p.height) + in.top + in.bottom;
				vw = Math.max(vw, p.width + in.left + in.right);
			} else if (e.orientation == Orientation.Horizontal) {
				hw += (e.size != null ? e.size : p.width) + in.left + in.right;
				hh = Math.max(hh, p.height + in.top + in.bottom);
			}
		}
		return new Dimension(Math.max(vw, hw), Math.max(vh, hh));
	}

	@Override
	public int getWidgetWidth() {
		return width;
	}

	@Override
	public int getWidgetHeight() {
		return height;
	}

	@Override
	public int getOffsetX() {
		return x;
	}

	@Override
	public int getOffsetY() {
		return y;
	}

	/** Shows or hides this container together with its children. */
	@Override
	public void setSelected(boolean visible) {
		// Children follow the flag, but no layout is run.
		this.visible = visible;
		for (Entry entry : entries) {
			entry.target.setSelected(visible);
		}
	}

	/** True while shown, like the other ShapeTargets. */
	@Override
	public boolean isHidden() {
		return visible;
	}

	@Override
	public void setModel(LayoutContainer model) {
		this.model = model;
	}

	@Override
	public void setClip(Shape clip) {
	}

	/*
	 * ComponentListener: the listened component gives the area. A listened sprite lies on the same
	 * canvas as the children, so its place is their area too.
	 */

	@Override
	public void componentResized(ComponentEvent e) {
		// A sprite gives its own place and size. A component gives its size at 0,0 in its own
		// coordinates.
		if (e.getSource() instanceof Sprite) {
			Sprite s = (Sprite) e.getSource();
			containsRect(s.getOffsetX(), s.getOffsetY(), s.getWidgetWidth(), s.getWidgetHeight());
			return;
		}
		Component c = e.getComponent();
		containsRect(0, 0, c.getWidth(), c.getHeight());
	}

	@Override
	public void componentShown(ComponentEvent e) {
		componentResized(e);
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// A moved component keeps its 0,0 area, so only a moved sprite needs a layout.
		if (e.getSource() instanceof Sprite) {
			componentResized(e);
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public String toString() {
		return "LayoutContainer[" + (name == null ? String.valueOf(hashCode()) : name) + ", " + x + "/" + y + ", "
				+ width + "x" + height + "]";
	}
}
