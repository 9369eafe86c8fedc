package unnamed;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyEventPostProcessor;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, Game, PropertyChangeListener, Drawable {

	private final class TabFilter implements Filter2 {

		@Override
		public boolean accept(Object object) {
			if (object instanceof NickEntry) {
				final String key = ((NickEntry) object).getKey();
				return key != null && key.startsWith("tab:");
			}
			return false;
		}
	}

	private static final String contentKey = "content";

	private static final Map<String, String> ICON_BY_TAB_NAME;

	private static final int ROW_HEIGHT = 42;

	private static final int ROW_HEIGHT2 = 29;

	private static final int PADDING2 = 18;

	private static final int BUTTON_SIZE = 64;

	private static final String TAB_PREFIX = "tab:";

	private boolean visible2 = true;

	private int panelWidth = 326;

	private int panelHeight = 282;

	private String currentTab;

	private volatile boolean ready;

	private volatile List<String> tabNames = new ArrayList<String>();

	private volatile List<NickEntry> tabs = new ArrayList<NickEntry>();

	private int dragCount = 0;

	private final SmileyTabs box;

	private boolean busy = false;

	private boolean busy3 = false;

	private DragListener clickHandler;

	/**
	 * Rebuilds all tab sprites from the tabs reported by box. The old sprites on the "tabs" layer
	 * are passed to forwardToLayers first, then every tab, the expander and the line are added
	 * again.
	 */
	private final void rebuildTabs() {
		this.tabNames = this.box.getTabs();
		// With no tab list, busy3 is cleared and nothing is drawn, and ready and tabs keep their
		// previous values.
		if (this.tabNames == null) {
			this.busy3 = false;
			return;
		}
		// Keeps the current tab while it still exists. Otherwise the first tab is chosen, and with
		// an empty list currentTab stays as it was.
		if (!this.tabNames.contains(this.currentTab) && !this.tabNames.isEmpty()) {
			this.currentTab = this.tabNames.get(0);
		}
		this.canvas.forwardToLayers("tabs");
		Color color = Color.BLUE;
		Color color1 = color;
		List<NickEntry> list = new ArrayList<NickEntry>();
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		Cursor cursor1 = cursor;
		for (String tab : tabNames) {
			final Image2[] inactive = this.buildTabImages(tab, "inaktiv");
			final Image2[] active = this.buildTabImages(tab, "aktiv");
			final Image2[] inactiveHover = this.buildTabImages(tab, "inaktiv-hover");
			// Selection ignores case, while the contains check above is case-sensitive.
			final boolean selected = tab.equalsIgnoreCase(this.currentTab);
			// tabs with an icon show no text label
			final boolean iconBg = ICON_BY_TAB_NAME.containsKey(tab);
			// Sprite keys carry the "tab:" prefix so TabFilter can tell tab buttons apart from the
			// expander and the line.
			NickEntry nickEntry = new NickEntry(1000, TAB_PREFIX + tab, iconBg ? "" : this.box.getLabel(tab), 29, 11, selected, 30, color1, null, inactive, active, inactiveHover, tab);
			final NickEntry tabBtn = nickEntry;
			tabBtn.setCursor2(cursor1);
			tabBtn.setLayer("tabs");
			tabBtn.setBold(true);
			tabBtn.setSelected4(selected);
			if (iconBg) {
				// A width of BUTTON_SIZE (64) makes icon tabs the same size, since they have no
				// label to size them.
				tabBtn.setFixedSize(BUTTON_SIZE, -1);
			}
			tabBtn.setOutlineStrength(0.5D);
			tabBtn.setHoverColor(color1);
			tabBtn.setMouseListener(this.clickHandler);
			this.canvas.addSprite(tabBtn);
			list.add(tabBtn);
		}
		// button that expands the hidden tabs
		String tab = "...";
		Image2[] inactive = this.buildTabImages(tab, "inaktiv");
		Image2[] active = this.buildTabImages(tab, "aktiv");
		Image2[] inactiveHover = this.buildTabImages(tab, "inaktiv-hover");
		// The expander's key has no "tab:" prefix, so it never enters the tabs list or passes
		// TabFilter.
		NickEntry nickEntry_1_ = new NickEntry(1000, "tabExpander", tab, 29, 11, false, 40, color1, null, inactive, active, inactiveHover, tab);
		final NickEntry moreBtn = nickEntry_1_;
		moreBtn.setCursor2(cursor1);
		moreBtn.setLayer("tabs");
		moreBtn.setBold(true);
		moreBtn.setFixedSize(30, -1);
		moreBtn.setOutlineStrength(0.5D);
		moreBtn.setHoverColor(color1);
		moreBtn.setMouseListener(this.clickHandler);
		this.canvas.addSprite(moreBtn);
		final Image2 linePicture = loadPicture("pics/smileybox/tab-linie.png");
		final TabLine tabLine = new TabLine(1000, "tabLine", new Image2[] { linePicture, linePicture, linePicture }, 0, 29);
		tabLine.setLayer("tabs");
		this.canvas.addSprite(tabLine);
		// The finished list is assigned in one step to the volatile field, so readers see either
		// the old list or the new one and never a partial list.
		this.tabs = list;
		this.dragCount = 0;
		this.ready = true;
		this.busy3 = !this.tabNames.isEmpty();
		// While busy is set, selecting the tab is left to whoever set busy.
		if (!this.busy) {
			this.setTab(this.currentTab);
		}
	}

	private final void resetScroll(boolean stopDrag) {
		if (stopDrag) {
			this.dragCount = 0;
		}
		this.updateLayout(this.panelWidth, this.panelHeight);
	}

}
