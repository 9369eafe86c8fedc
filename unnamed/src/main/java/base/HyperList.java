package base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JScrollBar;

import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.ChatFrame;
import unnamed.ComponentHost;
import unnamed.EntryList;
import unnamed.ListEntry;
import unnamed.PlacementUtil;
import unnamed.PositionListener;
import unnamed.Renderer;
import unnamed.SpriteCanvas;
import unnamed.Widget;
import unnamed.WhoisRequestManager;
import unnamed.WhoisLeaveTask;

/**
 * A scrolling list of entries: the nick list of a channel window and the channel lists. A click
 * on an entry fires an ActionEvent at the listener whose command is the entry's kind character
 * followed by its name ('n' nick, 'r' room, 'l' link…). Sprites of effects can be laid over the
 * list at the row of a nick.
 */
public class HyperList extends Panel implements AdjustmentListener {
	private static final long serialVersionUID = 1L;

	/** Colour of a selected entry; compared by identity (ListEntry.isSelected). */
	public static final Color SELECTED_COLOR = new Color(0, 0, 160);

	public enum EntryType {
		ENTRY, SUB_ENTRY, SHOW_SUB_ENTRIES, HIDE_SUB_ENTRIES
	}

	/** The data of one entry as it came from the server. */
	public static class Entry {
		public final char kind;
		public final String name;
		public final String detail;

		public Entry(char kind, String name, String detail) {
			this.kind = kind;
			this.name = name;
			this.detail = detail;
		}
	}

	/** An entry under the mouse, as a target of instant whois. */
	public static class Item {
		public final HyperList list;
		public final String name;

		public Item(HyperList list, String name) {
			this.list = list;
			this.name = name;
		}
	}

	/** The observer images of list entries are loaded for. */
	public static class LoadOptions extends Component {
		private static final long serialVersionUID = 1L;
	}

	/** Paints the list. */
	public class ListCanvas extends LoadOptions {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The visible part of the list; entries are laid out top to bottom and scrolled. Shown on a
	 * stage, it is told its place there (its entries' bounds are then taken from it).
	 */
	public class ListPanel extends ListCanvas implements PositionListener {
		private static final long serialVersionUID = 1L;
		private Point overrideLocation;

		public int getScrollOffset() {
			return scrollbar.getValue();
		}

		public Point getOverrideLocation() {
			return overrideLocation;
		}

		public void setOverrideLocation(Point location) {
			overrideLocation = location;
		}

		@Override
		public void onPositionChanged(int x, int y) {
			setOverrideLocation(new Point(x, y));
		}

		public List<ListEntry> getEntries() {
			return model.getEntries();
		}

		public boolean isIndexVisible(int index) {
			if (index < 0 || index >= model.entries.size()) {
				return false;
			}
			int top = index * rowHeight() - getScrollOffset();
			return top + rowHeight() > 0 && top < getHeight();
		}

		@Override
		public Dimension getPreferredSize() {
			// Stays at least one row high when empty, so the list does not collapse. forceSize
			// overrides this.
			return forcedSize != null ? forcedSize : new Dimension(120, Math.max(rowHeight(), model.entries.size() * rowHeight()));
		}

		@Override
		public void update(Graphics g) {
			paint(g);
		}

		@Override
		public void paint(Graphics g) {
			paintList(g, this);
		}
	}

	/** The entries, with per-name decorators (e.g. "nickkiss"). */
	public class Model {
		private final List<ListEntry> entries = new ArrayList<>();
		/**
		 * A ConcurrentHashMap rejects null names and values with NullPointerException.
		 */
		private final Map<String, Object> decorators = new ConcurrentHashMap<>();

		public List<ListEntry> getEntries() {
			// Returns a copy made under the lock, so callers may iterate it while entries are
			// added or removed. The ListEntry objects themselves are shared.
			synchronized (entries) {
				return new ArrayList<>(entries);
			}
		}

		public int indexOf(String name) {
			synchronized (entries) {
				for (int i = 0; i < entries.size(); i++) {
					if (entries.get(i).label.equalsIgnoreCase(name)) {
						return i;
					}
				}
			}
			return -1;
		}

		public ListEntry getEntry(int index) {
			synchronized (entries) {
				return index >= 0 && index < entries.size() ? entries.get(index) : null;
			}
		}

		/** How far the entry texts are shifted sideways. */
		public double getHorizontalOffset() {
			return fixDeltaX;
		}

		public Object getDecorator(String name) {
			return decorators.get(name);
		}

		public void setDecorator(String name, Object decorator) {
			decorators.put(name, decorator);
		}
	}

	/** Fonts and levels of the entries. */
	public class Layout {
		/** The nesting level of the named entry, 0 for top entries and unknown names. */
		public int levelOf(String name) {
			int index = model.indexOf(name);
			if (index < 0) {
				return 0;
			}
			Integer level = model.entries.get(index).level;
			return level == null ? 0 : level;
		}

		public Font fontOf(int index) {
			List<ListEntry> entries = model.getEntries();
			return index >= 0 && index < entries.size() ? entries.get(index).font : font;
		}
	}

	/** Named renderers that draw on the entries (e.g. "wash"). */
	public static class Renderers {
		/**
		 * Null names or renderers are rejected with NullPointerException.
		 */
		private final Map<String, Renderer> byName = new ConcurrentHashMap<>();

		public Renderer lookup(String name) {
			return byName.get(name);
		}

		public void register(String name, Renderer renderer) {
			byName.put(name, renderer);
		}
	}

	/** The scroll position of the list. */
	public class Viewport {
		public int getScrollX() {
			return 0;
		}

		public int getScrollY() {
			return scrollbar.getValue();
		}
	}

	/** The vertical scroll bar of the list. */
	public class ScrollHolder {
		public JScrollBar getScrollBar() {
			return scrollbar;
		}

		public JScrollBar getComponent() {
			return scrollbar;
		}
	}

	public final AppContext2 context;
	private final ActionListener listener;
	public final Model model = new Model();
	public final Layout layout = new Layout();
	public final Renderers renderers = new Renderers();
	public final Viewport viewport = new Viewport();
	public final ListPanel listPanel = new ListPanel();
	/**
	 * These fields are aliases of the one list panel and the one scroll holder.
	 */
	public final ListPanel panel = listPanel;
	public final Component contentPane = listPanel;
	public final Component view = listPanel;
	public final Component observer = listPanel;
	private final JScrollBar scrollbar = new JScrollBar(JScrollBar.VERTICAL);
	public final ScrollHolder scrollPane = new ScrollHolder();
	public final ScrollHolder scrollBar = scrollPane;
	private final Map<String, Widget> sprites = new LinkedHashMap<>();
	private Font font = AppletUtils.getDefaultFont(false, false, 12);
	private Color background;
	private Color foreground = Color.BLACK;
	private Color hoverBackground;
	private Color hoverForeground;
	private Color borderColor = Color.GRAY;
	private Color separationLineColor;
	private boolean[] borders = new boolean[4];
	private boolean borderModern;
	private boolean underlineOnHover = true;
	private boolean selectWithCtrlOnly;
	private boolean useHandCursor;
	private boolean rightAlignExtraInfos;
	private boolean perLineScroll;
	private int additionalItemHeight;
	private int paddingTop, paddingBottom;
	private int fixDeltaX;
	private String iconSuffix, iconSuffixHover;
	private String loadingText;
	private Dimension forcedSize;
	private Component repaintComponent;
	private Container instantWhoisTarget;
	private int hoverIndex = -1;
	private String whoisTag;

	/**
	 * @param context the client
	 * @param listener gets a click on an entry
	 * @param columns entries per row (1)
	 */
	public HyperList(AppContext2 context, ActionListener listener, int columns, Color background, boolean scrollable,
			boolean selectable, boolean hoverable, boolean sorted) {
		this.context = context;
		this.listener = listener;
		this.background = background;
		setLayout(new BorderLayout());
		add(listPanel, BorderLayout.CENTER);
		// When the bar is not shown, it is still kept up to date and still moved by the wheel, and
		// all offsets are read from it.
		if (scrollable) {
			add(scrollbar, BorderLayout.EAST);
		}
		scrollbar.addAdjustmentListener(this);
		listPanel.setBackground(background);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = indexAt(e.getY());
				List<ListEntry> entries = model.getEntries();
				if (index < 0 || index >= entries.size() || HyperList.this.listener == null) {
					return;
				}
				// With ctrl-only selection a plain single click is ignored. A ctrl click or a
				// double click still fires.
				if (selectWithCtrlOnly && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0 && e.getClickCount() < 2) {
					return;
				}
				ListEntry entry = entries.get(index);
				// An entry without a key fires as a nick: 'n' followed by its label.
				String key = entry.key == null ? "n" + entry.label : entry.key;
				HyperList.this.listener.actionPerformed(new ActionEvent(HyperList.this, ActionEvent.ACTION_PERFORMED, key,
						e.getModifiers()));
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				int index = indexAt(e.getY());
				// Whois, cursor and repaint run only when the mouse crosses into another row, not
				// on every move.
				if (index != hoverIndex) {
					hoverIndex = index;
					instantWhois(index);
					listPanel.setCursor(useHandCursor && index >= 0 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
							: Cursor.getDefaultCursor());
					requestRepaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hoverIndex = -1;
				instantWhois(-1);
				requestRepaint();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Scrolls a third of a row per wheel unit, so 3 units with 17 px rows move 17 px.
				// The scroll bar's model clamps the value to its range.
				scrollbar.setValue(scrollbar.getValue() + e.getUnitsToScroll() * rowHeight() / 3);
			}
		};
		listPanel.addMouseListener(mouse);
		listPanel.addMouseMotionListener(mouse);
		listPanel.addMouseWheelListener(mouse);
	}

	/**
	 * Instant whois: the nick the mouse left lets go of its popup, the nick it came to asks for
	 * one, shown in the window of the list (the whois target, else the list's listener).
	 */
	private void instantWhois(int index) {
		WhoisRequestManager whois = context == null ? null : context.findHandler(WhoisRequestManager.class);
		if (whois == null) {
			return;
		}
		// The leave for the nick previously under the mouse is queued before any new request, so
		// each list has at most one instant whois tag open.
		if (whoisTag != null) {
			whois.queue.schedule(new WhoisLeaveTask(whois, whoisTag));
			whoisTag = null;
		}
		// The popup goes to the whois target if it is a ComponentHost, otherwise to the listener
		// if that is one. With neither, only the leave is sent.
		Object host = instantWhoisTarget instanceof ComponentHost ? instantWhoisTarget : listener;
		List<ListEntry> entries = model.getEntries();
		// An index of -1 (mouse gone, or past the last row) only closes the previous popup.
		if (index >= 0 && index < entries.size() && host instanceof ComponentHost) {
			ListEntry entry = entries.get(index);
			whoisTag = "nicklist:" + entry.label;
			whois.queueServe(entry.label, whoisTag, new Item(this, entry.label), (ComponentHost) host,
					entry.getAbsoluteBounds(), PlacementUtil.ORDER_REVERSE);
		}
	}

	/* ---- entries ---- */

	/** Adds a nick (kind 'n') unless it is in the list already. */
	public void addEntry(String name) {
		addEntry('n', name, null);
	}

	public void addEntry(char kind, String name, String detail) {
		// A null name is ignored. Duplicates are matched case-insensitively, so "Nick" is not
		// added when "nick" is present.
		if (name == null || model.indexOf(name) >= 0) {
			return;
		}
		String label = detail == null || detail.isEmpty() ? name : name + " (" + detail + ")";
		ListEntry entry = new ListEntry(label, font, foreground, listPanel, new EntryList(null), new EntryList(null),
				new Rectangle(), 0, EntryType.ENTRY, kind + name, true, true, 0, this);
		// The label is set back to the bare name because indexOf, clicks, whois and renderers all
		// match entries by label. The detail lives on only as the tooltip, which is drawn
		// right-aligned when enabled.
		entry.label = name;
		entry.tooltip = detail;
		synchronized (model.entries) {
			model.entries.add(entry);
		}
		entriesChanged();
	}

	public void removeEntry(String name) {
		synchronized (model.entries) {
			// indexOf takes the same monitor again, which Java allows, so the lookup and the
			// removal happen as one step under the lock.
			int index = model.indexOf(name);
			if (index < 0) {
				return;
			}
			model.entries.remove(index);
		}
		synchronized (sprites) {
			// Sprites are keyed by nick, and only a sprite whose key equals the name exactly is
			// dropped.
			sprites.remove(name);
		}
		entriesChanged();
	}

	public void clearEntries() {
		synchronized (model.entries) {
			model.entries.clear();
		}
		entriesChanged();
	}

	/** Takes over the entries of another list (e.g. the channel list of the client). */
	public void copyFrom(HyperList other) {
		if (other == null || other == this) {
			return;
		}
		List<ListEntry> copy = new ArrayList<>();
		for (ListEntry entry : other.model.getEntries()) {
			ListEntry c = entry.copyWithList(this);
			// The copy must belong to this list's panel, so its bounds and painting are taken from
			// here rather than from the other list.
			c.owner = listPanel;
			copy.add(c);
		}
		synchronized (model.entries) {
			model.entries.clear();
			model.entries.addAll(copy);
		}
		entriesChanged();
	}

	public String[] getItems() {
		List<ListEntry> entries = model.getEntries();
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = entries.get(i).label;
		}
		return names;
	}

	public List<String> getNames() {
		List<String> names = new ArrayList<>();
		for (String name : getItems()) {
			names.add(name);
		}
		return names;
	}

	public boolean isNickInChannel(String nick) {
		return nick != null && model.indexOf(nick) >= 0;
	}

	private final void entriesChanged() {
		updateScrollbar();
		requestRepaint();
	}

	public void refresh() {
		entriesChanged();
	}

	/* ---- positions of entries ---- */

	private final int rowHeight() {
		// Example: a font 15 px high with no additional height gives rows of 17 px.
		return getFontMetrics(font).getHeight() + 2 + additionalItemHeight;
	}

	private final int indexAt(int y) {
		// Integer division truncates toward zero, so a y just above paddingTop still yields row 0,
		// and a y further up yields a negative index. Only the upper end maps to -1, so callers
		// reject any negative index.
		int index = (y - paddingTop + scrollbar.getValue()) / rowHeight();
		return index < model.entries.size() ? index : -1;
	}

	/** Top of the nick's row in the list, without scrolling; far below zero when it is absent. */
	public int getRelativeYPos(String nick) {
		int index = model.indexOf(nick);
		// Half of Integer.MIN_VALUE keeps an absent nick far above any visible row and leaves room
		// to add offsets without overflow. For example, -1073741824 + 500 is still negative.
		return index < 0 ? Integer.MIN_VALUE / 2 : paddingTop + index * rowHeight();
	}

	/** Where the nick's text ends in the row. */
	public int getRelativeXPos(String nick) {
		return 4 - fixDeltaX + getFontMetrics(font).stringWidth(nick == null ? "" : nick);
	}

	/** Top of the nick's row as it is shown now (scrolled); -1 when it is absent. */
	public int getYPosOnScreen(String nick) {
		int index = model.indexOf(nick);
		return index < 0 ? -1 : paddingTop + index * rowHeight() - scrollbar.getValue();
	}

	/* ---- sprites over the list ---- */

	/** Paints a sprite over the list until it is finished; a sprite under the same key is replaced. */
	public void addSprite(String key, Widget sprite) {
		synchronized (sprites) {
			sprites.put(key, sprite);
		}
		requestRepaint();
	}

	/* ---- look ---- */

	public static Color getMixColor(Color from, Color to, int step, int steps) {
		// Zero or negative steps means no blending, so the target colour is returned.
		if (steps <= 0) {
			return to;
		}
		// The fraction is clamped to 0..1, so a step beyond steps gives to. Example: black to
		// white at step 1 of 4 gives f 0.25, and each channel becomes (int) 63.75 = 63. Alpha is
		// dropped.
		float f = Math.max(0f, Math.min(1f, step / (float) steps));
		return new Color((int) (from.getRed() + (to.getRed() - from.getRed()) * f),
				(int) (from.getGreen() + (to.getGreen() - from.getGreen()) * f),
				(int) (from.getBlue() + (to.getBlue() - from.getBlue()) * f));
	}

	public void setRepaintComponent(SpriteCanvas component) {
		repaintComponent = component;
	}

	public void setInstantWhoisTarget(Container target) {
		instantWhoisTarget = target;
	}

	public Container getInstantWhoisTarget() {
		return instantWhoisTarget;
	}

	public void forceSize(int width, int height) {
		forcedSize = new Dimension(width, height);
		setPreferredSize(forcedSize);
	}

	public void setOpaque(boolean opaque) {
		// A null background makes AWT's getBackground fall back to the parent's colour, so
		// paintList still fills the panel unless no ancestor has a background.
		listPanel.setBackground(opaque ? background : null);
	}

	public void setBorders(boolean all) {
		setBorders(all, all, all, all);
	}

	public void setBorders(boolean top, boolean left, boolean bottom, boolean right) {
		borders = new boolean[] { top, left, bottom, right };
		requestRepaint();
	}

	public void setBorderTop(boolean top) {
		// Changes the current array in place, whereas setBorders replaces it.
		borders[0] = top;
		requestRepaint();
	}

	public void setBorderModern(boolean modern) {
		borderModern = modern;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		requestRepaint();
	}

	public void setSeparationLineColor(Color color) {
		separationLineColor = color;
	}

	public void setHoverBackgroundColor(Color color) {
		hoverBackground = color;
	}

	public void setHoverForegroundColor(Color color) {
		hoverForeground = color;
	}

	public void setUnderlineOnHoverEnabled(boolean enabled) {
		underlineOnHover = enabled;
	}

	public void setSelectWithCtrlOnly(boolean ctrlOnly) {
		selectWithCtrlOnly = ctrlOnly;
	}

	public void setUseHandCursor(boolean hand) {
		useHandCursor = hand;
	}

	public void setRightAlignExtraInfosEnabled(boolean enabled) {
		rightAlignExtraInfos = enabled;
	}

	public void setUsePerLineScrollEffectForLongLines(boolean enabled) {
		perLineScroll = enabled;
	}

	public void setAdditionalItemHeight(int height) {
		additionalItemHeight = height;
		entriesChanged();
	}

	public void setPaddingTop(int padding) {
		// The scroll range is recomputed only on the next entry change, refresh() or item height
		// change.
		paddingTop = padding;
	}

	public void setPaddingBottom(int padding) {
		paddingBottom = padding;
	}

	public void setFixDeltaX(int deltaX) {
		fixDeltaX = deltaX;
	}

	public void setFontName(String name) {
		// Keeps style and size and changes only the family. Row heights and the scroll range
		// follow the new metrics.
		font = new Font(name, font.getStyle(), font.getSize());
		entriesChanged();
	}

	public void setIconSuffix(String path) {
		iconSuffix = path;
	}

	public void setIconSuffixHover(String path) {
		iconSuffixHover = path;
	}

	/** Shown while the list is empty. */
	public void setLoadingText(String text) {
		loadingText = text;
	}

	/* ---- painting ---- */

	private final void requestRepaint() {
		if (repaintComponent != null) {
			repaintComponent.repaint();
		}
		listPanel.repaint();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		requestRepaint();
	}

	private final void updateScrollbar() {
		int content = paddingTop + model.entries.size() * rowHeight() + paddingBottom;
		// Before the panel is laid out its height is 0. The minimum of 1 keeps the extent and
		// block increment positive.
		int visible = Math.max(1, listPanel.getHeight());
		// Keeps the value within 0..content - visible and the maximum at least the visible height.
		// Example: 10 rows of 17 px with no padding and a panel 100 high give maximum 170, extent
		// 100 and value at most 70. Setting the values fires adjustmentValueChanged, which
		// repaints.
		scrollbar.setValues(Math.min(scrollbar.getValue(), Math.max(0, content - visible)), visible, 0,
				Math.max(content, visible));
		scrollbar.setBlockIncrement(visible);
		scrollbar.setUnitIncrement(rowHeight());
	}

	private final void paintList(Graphics g, Component target) {
		int w = target.getWidth(), h = target.getHeight();
		if (target.getBackground() != null) {
			g.setColor(target.getBackground());
			g.fillRect(0, 0, w, h);
		}
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int row = rowHeight();
		List<ListEntry> entries = model.getEntries();
		if (entries.isEmpty() && loadingText != null) {
			g.setColor(Color.GRAY);
			g.drawString(loadingText, 4, paddingTop + fm.getAscent());
		}
		synchronized (sprites) {
			// the sprites' layer behind the entries: paint gets the size; paintSprites draws their front
			for (Widget sprite : sprites.values()) {
				Graphics sg = g.create();
				sprite.paint(sg, w, h, listPanel, new Hashtable());
				sg.dispose();
			}
		}
		int y = paddingTop - scrollbar.getValue();
		boolean animated = false;
		for (int i = 0; i < entries.size(); i++, y += row) {
			ListEntry entry = entries.get(i);
			// Bounds are set for every entry, before the off-screen skip, in unscrolled list
			// coordinates. Whois popups are placed from them, so rows that are never painted still
			// need them.
			entry.rect.setBounds(0, paddingTop + i * row, w, row);
			if (y + row < 0 || y > h) {
				continue;
			}
			boolean hover = i == hoverIndex;
			if (hover && hoverBackground != null) {
				g.setColor(hoverBackground);
				g.fillRect(0, y, w, row);
			}
			g.setColor(hover && hoverForeground != null ? hoverForeground : entry.color);
			// Centres the text in the row. With row 17, font height 15 and ascent 12, the baseline
			// sits at y + 13.
			int textY = y + (row - fm.getHeight()) / 2 + fm.getAscent();
			if (paintWithRenderer(g, entry, 4 - fixDeltaX + entry.indent, textY, y, w, row)) {
				animated = true;
			} else {
				g.drawString(entry.label, 4 - fixDeltaX + entry.indent, textY);
			}
			if (hover && underlineOnHover) {
				g.drawLine(4 + entry.indent, textY + 1, 4 + entry.indent + fm.stringWidth(entry.label), textY + 1);
			}
			if (entry.tooltip != null && rightAlignExtraInfos) {
				g.drawString(entry.tooltip, w - 4 - fm.stringWidth(entry.tooltip), textY);
			}
			if (separationLineColor != null) {
				g.setColor(separationLineColor);
				g.drawLine(0, y + row - 1, w, y + row - 1);
			}
		}
		paintSprites(g, w, h);
		if (animated) {
			// Asks for another paint within 40 ms, so renderers keep animating as long as a
			// visible entry is drawn by one.
			listPanel.repaint(40);
		}
		g.setColor(borderColor);
		if (borders[0]) {
			g.drawLine(0, 0, w - 1, 0);
		}
		if (borders[1]) {
			g.drawLine(0, 0, 0, h - 1);
		}
		if (borders[2]) {
			g.drawLine(0, h - 1, w - 1, h - 1);
		}
		if (borders[3]) {
			g.drawLine(w - 1, 0, w - 1, h - 1);
		}
	}

	/**
	 * Paints the entry with the renderers registered under the names of the server's lists
	 * (sections, or the window's own lists of that name) that hold its nick, one after the other
	 * on the same context; each gets its list (nick to value). False if no list holds the nick.
	 */
	private final boolean paintWithRenderer(Graphics g, ListEntry entry, int x, int textY, int top, int w, int row) {
		if (context == null) {
			return false;
		}
		List<Renderer> used = new ArrayList<>();
		for (Map.Entry<String, Renderer> named : renderers.byName.entrySet()) {
			Map<String, String> section = context.getSection(named.getKey());
			// A nick missing from the server's section is looked up in the window's own effect
			// list of that name, but only when the listener is a ChatFrame.
			if (!section.containsKey(entry.label) && listener instanceof ChatFrame) {
				section = (Map) ((ChatFrame) listener).getEffects(named.getKey());
			}
			if (section.containsKey(entry.label)) {
				named.getValue().configure(section);
				used.add(named.getValue());
			}
		}
		if (used.isEmpty()) {
			return false;
		}
		Renderer.RenderContext c = new Renderer.RenderContext(entry.label, entry.label, x, textY,
				new Rectangle(x, top, g.getFontMetrics().stringWidth(entry.label), row), g.getColor());
		c.background = listPanel.getBackground();
		// The context carries the row's width, top and height in these fields.
		c.level = w;
		c.depth = top;
		c.order = row;
		c.tooltip = entry.tooltip;
		// The bare text is drawn only when every renderer used reports isDirty() after its shadow
		// pass. A single false leaves the text to the renderers' own paint.
		boolean plain = true;
		for (Renderer r : used) {
			r.paintShadow(g, c);
			plain &= r.isDirty();
		}
		if (plain) {
			g.drawString(c.text, c.x, c.y);
		}
		for (Renderer r : used) {
			r.paint(g, c);
		}
		for (Renderer r : used) {
			r.paintForeground(g, c);
			r.paintOverlay(g, c);
			r.shouldPaint(g, c);
		}
		// Puts the list font back on g for the following rows, whatever the renderers set.
		g.setFont(font);
		return true;
	}

	private final void paintSprites(Graphics g, int w, int h) {
		boolean running = false;
		synchronized (sprites) {
			Hashtable properties = new Hashtable();
			for (Iterator<Widget> it = sprites.values().iterator(); it.hasNext();) {
				Widget sprite = it.next();
				// A sprite is dropped and disposed once it is already disposed or paintWithEffects
				// reports it finished. Removal goes through the iterator while the lock is held.
				if (sprite.isDisposed() || sprite.paintWithEffects(g, 0, 0, w, h, listPanel, properties)) {
					it.remove();
					sprite.dispose();
				} else {
					running = true;
				}
			}
		}
		// Paints again within 40 ms while any sprite is still running.
		if (running) {
			listPanel.repaint(40);
		}
	}
}
