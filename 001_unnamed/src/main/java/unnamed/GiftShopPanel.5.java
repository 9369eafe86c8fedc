package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GiftShopPanel extends AppFrame implements MouseListener, MouseMotionListener, WindowListener, AdjustmentListener,
		ChangeListener, ActionListener, MouseWheelListener, PropertyChangeListener {
	private static final Cursor handCursor;
	private static final int panelWidth = 785;
	private static final int HEIGHT = 565;
	private ClientContext imageLoader;
	private SpriteCanvas canvas;
	private static final int FIRST_ROW = 1;
	private static final int MODE_MULTI = 2;
	private static final int MODE_FILTERED = 3;
	private static final int MODE_NONE = 0;
	private static final int COLUMN_GAP = 9;
	private static final int PANEL_WIDTH2 = 785;
	private static final int PADDING = 14;
	private static final int ICON_SIZE = 24;
	private static final int HEADER_HEIGHT = 37;
	private static final int PANEL_WIDTH = 748;
	private static final int PANEL_HEIGHT = 140;
	private EditorContent contentArea;
	private List<ShopItem> items;
	private int currentMode = -1;
	private MemberNode selectedTab = null;
	private MemberNode activeTab = null;
	private EditorContent panel;
	private boolean updating;
	private JScrollBar scrollBar;
	private Object[] displayedItemInfo = {-1};
	private AnimatedImage[] images;
	private List<Sprite> items2;
	private volatile ArrayList<Sprite> entries;
	private ItemShopController context3;
	private Vector<Short> categories;
	private String emptyMessage;

	/**
	 * Builds the sub-tabs of the given node. A node without children becomes the active tab
	 * itself; otherwise each child becomes a tab and the last visible child wins as active tab.
	 */
	private final void populateTabs(MemberNode args) {
		try {
			WidgetHost host = this.canvas.getHost("SubTabs", "MainTabs");
			host.addStep(new Keyframe(0, 0));
			if (args.getChildren().isEmpty()) {
				this.activeTab = args;
				setItems(args.getIndices());
			} else {
				List list = new ArrayList();
				Sprite tb = null;
				for (Object child : args.getChildren()) {
					MemberNode mn = (MemberNode) child;
					TabButton2 lookupName = new TabButton2(1, "SubTab:" + mn.type, mn.name, 23, mn.depth, mn.visible, 15,
							ColorUtil.parseColor("0,0,249"), null, loadPictures(mn.getKeywords()),
							loadPictures(mn.getAliases()), loadPictures(mn.getExtras()), mn);

					lookupName.setBold(true);
					lookupName.setSelectedColor(Color.BLACK);

					styleTab(lookupName);
					// Tabs with flags 0 form a left-to-right chain, each anchored to the right
					// edge of the previous one with a 2-pixel separator in between. Tabs with
					// other flags are collected and laid out together at the right.
					if (mn.flags == 0) {
						if (tb == null) {
							// the first tab of the row is placed relative to the sub-tab area
							lookupName.setLookupName("SubTabs");
							lookupName.addStep(new Keyframe(ICON_SIZE, 115));
							lookupName.setAnchor(Anchor2.TOP_LEFT);
						} else {
							ColorBox2 sep = new ColorBox2(1, "sep" + mn.type, Color.BLACK, 2, 12);
							sep.setLookupName(tb.getName4());
							sep.addStep(new Keyframe(0, 2));
							sep.setAnchor(Anchor2.LEFT);
							sep.setParentAnchor(Anchor2.RIGHT);
							this.canvas.addSprite(sep);

							lookupName.setLookupName(tb.getName4());
							lookupName.addStep(new Keyframe(2, 0));
							lookupName.setAnchor(Anchor2.LEFT);
							lookupName.setParentAnchor(Anchor2.RIGHT);
						}
						tb = lookupName;
					} else {
						lookupName.setLookupName("SubTabs");
						list.add(lookupName);
					}
					this.canvas.addSprite(lookupName);
					if (mn.visible) {
						this.activeTab = mn;
						setItems(mn.getIndices());
					}
				}

				if (list.size() > 0) {
					// Right-hand tabs are centred on x = 761 and y = 115 using half the first
					// tab's width and height.
					this.canvas.layoutList(list, 761 - ((Sprite) list.get(0)).getWidth2() / 2,
							115 + ((Sprite) list.get(0)).getHeight3() / 2, FIRST_ROW, 0);
				}
			}
			updateScrollBar();
		} catch (ShopException ex) {
		}
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		try {
			this.imageLoader.showScreen(this.imageLoader.getCurrentScreen().createNode("SHOP_CLOSED"));
		} catch (ShopException ex) {
		}
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// Scroll changes are only acted on in MODE_NONE and MODE_FILTERED; in any other mode,
		// including the initial -1, moving the bar does nothing.
		if (currentMode == MODE_NONE || currentMode == MODE_FILTERED) {
			// While updating, the bar is being set by code, so the tab's stored index is left
			// alone and only user scrolling is written back.
			if (!updating && activeTab != null) {
				activeTab.setIndex(event.getValue());
			}
			syncSelectionToScroll();
		}
	}

	/**
	 * Maps the scroll position back to an entry index: ten units per entry, rounded, so a value of
	 * 37 selects entry 4 (3.7 rounds up). An index at or past the end of the list is ignored.
	 */
	private final void syncSelectionToScroll() {
		if (this.entries.size() > 0) {
			// the scroll bar moves ten units per entry
			float position = this.scrollBar.getValue();
			position = position / 10.0F;
			int size = Math.round(position);
			if (size < this.entries.size()) {
				ShopItemCard card = (ShopItemCard) this.entries.get(size);
				// Only MODE_NONE replaces the description text; MODE_FILTERED keeps its own text
				// but still records which item is shown.
				if (currentMode == MODE_NONE) {
					this.contentArea.clear();
					this.contentArea.append(card.getItem().getDescription());
				}
				this.displayedItemInfo[0] = card.getItem().siId;
				// Scrolling the item view is skipped while updating, so a programmatic change to
				// the bar does not start a second scroll.
				if (!updating) {
					scrollItems(size);
				}
			}
		}
	}

	private final void showItemById(int itemId) {
		// A description is only shown when the selected tab has no label of its own; a labelled
		// tab keeps the label text.
		String label = this.selectedTab == null ? null : this.selectedTab.getLabel();
		if (label == null) {
			this.contentArea.clear();
			if (items != null && !items.isEmpty()) {
				Iterator iterator = this.items.iterator();

				while (iterator.hasNext()) {
					ShopItem item = (ShopItem) iterator.next();
					if (item.siId == itemId) {
						this.contentArea.append(item.getDescription());
						break;
					}
				}

			}
		}
	}

	private final void showCategoryInfo() {
		String label = this.selectedTab == null ? null : this.selectedTab.getLabel();
		if (label != null) {
			this.contentArea.setText(label, true);
		} else {
			this.contentArea.clear();
			if (this.currentMode == MODE_FILTERED) {
				this.contentArea.append(this.emptyMessage);
			}
			// The empty-category notice is appended after the filter message, so in MODE_FILTERED
			// both can appear together.
			if(this.entries.isEmpty()) {
				this.contentArea.append("#°>{alignTop}150<34>CENTER<°  _Keine Items für diese Kategorie vorhanden._");
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() instanceof StatusLabel) {
			((StatusLabel) event.getSource()).setSize2(this.panel.textPane.getTextWidth() + 40, 20);

			((ThreePatchImage) this.canvas.getSprite("UserStatusBackground"))
					.setSize2(this.panel.textPane.getTextWidth() + 8, -1);

			// The status row is re-centred around x = 392 whenever the status text width changes;
			// this needs items2 to be non-empty.
			this.canvas.layoutList(this.items2, 392 - this.panel.textPane.getTextWidth() / 2,
					-25 + ((Sprite) this.items2.get(0)).getHeight3() / 2, FIRST_ROW, 3);
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		try {
			if (this.scrollBar.isEnabled()) {
				// One wheel unit moves the bar by 3, which is less than one entry at ten units per
				// entry.
				this.scrollBar.setValue(this.scrollBar.getValue() + event.getUnitsToScroll() * 3);
			}
		} catch (ShopException ex) {
		}

	}

	public void switchToTab(byte tab) {
		this.currentMode = MODE_NONE;
		// Clearing the categories and resetting the mode must come before activating the tab, so
		// the tab starts unfiltered.
		this.categories = null;
		this.activateTab((TabButton2) this.canvas.getSprite("Tab:" + this.selectedTab.type));
		// A tab value of 0 only re-activates the selected tab.
		if (tab != 0) {
			showTab(tab);
		}

		this.canvas.repaint();
	}

	/**
	 * The parameter is true when the connection is back. Then an existing overlay is hidden, never
	 * removed. On loss, the overlay and its label and button are created once and reused on later
	 * losses.
	 */
	public void setConnectionLost(boolean connected) {
		ColorBox2 overlay = (ColorBox2) this.canvas.getSprite("reconnectOverlay");
		if (connected) {
			if (overlay != null) {
				overlay.addStep(new Bounds(0, 0, false));
			}
		} else {
			if (overlay == null) {
				overlay = new ColorBox2(20000, "reconnectOverlay", new Color(255, 255, 255, 210), 10, 10);
				overlay.setAction("nothing");
				overlay.setCursor(Cursor.getDefaultCursor());
				this.canvas.addSprite(overlay);

				int offsetY = -20;
				TextLabel label = new TextLabel(20001, "Verbindung verloren", 15, 1);
				label.setLookupName(overlay.getName4());
				label.addStep(new Keyframe(0, offsetY - 45));
				this.canvas.addSprite(label);
				HoverImage button = new HoverImage(20001, this.imageLoader.loadImage("pics/auction/reconnectButton.png"),
						this.imageLoader.loadImage("pics/auction/reconnectButton_hover.png"), null, "reconnect");
				button.setLookupName(overlay.getName4());
				button.setCursor(Cursor.getPredefinedCursor(12));
				button.setCacheable(true);
				button.addStep(new Keyframe(0, offsetY));
				this.canvas.addSprite(button);
			}

			// The overlay is resized on every loss so it covers the canvas at its current size.
			overlay.setSize2(this.canvas.getWidth(), this.canvas.getHeight());
			overlay.setAnchor(Anchor2.TOP_LEFT);
			overlay.addStep(new Keyframe(0, 0));
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("CLOSE_ALL_WINDOWS".equals(event.getPropertyName())) {
			dispose();
		}
	}

	@Override
	public void dispose() {
		// The controller's reference is cleared only if it still points at this window, so a newer
		// window registered there is kept.
		if (context3.shopWindow == this) {
			context3.shopWindow = null;
		}
		super.dispose();
		WindowRegistry.instance.unregister(this);
	}

}
