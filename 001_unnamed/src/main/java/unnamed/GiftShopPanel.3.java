package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowListener;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.event.ChangeListener;

public class GiftShopPanel extends AppFrame implements MouseListener, MouseMotionListener, WindowListener,
        AdjustmentListener, ChangeListener, ActionListener, MouseWheelListener, PropertyChangeListener {

	private final static Cursor handCursor;

	private final static int panelWidth = 785;
	private ClientContext imageLoader;

	private final static int MODE_NONE = 0;

	private Map<Integer, ShopItem> itemsById;

	private SpriteCanvas canvas;
	private List<Integer> itemIds;

	private final static int MODE_FILTERED = 3;
	private TextLabel2 contentArea;

	private final static int COLUMN_GAP = 9;

	private static final int FIRST_ROW = 1;

	private static final int BUTTON_GAP = 23;
	private static final int PANEL_HEIGHT = 140;
	private static final int GAP_LARGE = 73;
	private static final int PADDING = 14;
	private static final int MODE_NONE2 = 0;
	// horizontal distance between the items column (x 18) and the records column (x 410)
	private static final int RECORDS_OFFSET = 392;
	private List<Integer> allIds;
	private Object[] defaultIdsRec = new Object[] { -1 };
	private Object[] defaultIdsItem = new Object[] { -1 };
	private static final int GRID_SPACING = 70;
	private static final int PANEL_WIDTH = 748;

	// creates a white backing card and an item card per id; returns the ids that were not cached yet
	private final Set<Integer> buildItems(List<Integer> itemIds) {
		SpriteCanvas all = canvas;
		all.forwardToLayers("ITEMS");
		all.addNamedItem("ITEMS", "ALL");
		Sprite origSprite = canvas.getSprite("ITEMS");
		origSprite.addStep(new Keyframe(0, 0));
		Set<Integer> ret = new HashSet();
		this.itemIds = itemIds;

		if (itemIds.size() > 0) {
			// Starting at size + 1 keeps the lowest backing depth at 1 for the last id.
			int star = itemIds.size() + 1;
			List<Sprite> ids = new ArrayList();
			for (Integer type : itemIds) {
				ShopItem item2 = itemsById.get(type);
				if (item2 == null) {
					item2 = new ShopItem(type);
					itemsById.put(type, item2);
					ret.add(type);
				}

				{
					ShapeElement e = new ShapeElement(star - 1, "ItemNewWhite:" + type, Color.WHITE,
							new RoundRectangle2D.Float(0, 0, 175, 200, 14, 14));
					e.setLookupName("ITEMS");
					ids.add(e);
					canvas.addSprite(e);
				}
				{

					// The card takes the current star and the backing above took star - 1, so each
					// card sits one depth above its own backing; star then drops by one per id,
					// running from size + 1 down to 2.
					Sprite icon = new ShopItemCard(star--, "Item:" + type, item2, defaultIdsItem, imageLoader);
					// Named after its backing card so the item card can be found by and move with
					// that backing sprite.
					icon.setLookupName("ItemNewWhite:" + type);
					icon.addStep(new Keyframe(0, 0));
					icon.setCursor(handCursor);
					canvas.addSprite(icon);
				}
			}
			Sprite xOffset = ids.get(0);
			// The first backing card's width sets the start x, so every card is assumed to share
			// the 175-wide shape; the list is only laid out when at least one id exists, since
			// ids.get(0) would throw on an empty list.
			canvas.layoutList(ids, 18 + xOffset.getWidth2() / 2, 395, 0, -xOffset.getWidth2() / 2);
		}

		return ret;
	}

	/**
	 * Re-lays the existing item backings with layoutListSpaced; when m2 is set each item card also
	 * gets a fresh keyframe at (0, 0). Relies on buildItems having created every ItemNewWhite and
	 * Item sprite for the current itemIds.
	 */
	private final void placeItems(int repeat, boolean m2) {
		if (itemIds.size() > 0) {
			List<Sprite> ids2 = new ArrayList();
			for (Integer itemId : itemIds) {
				Sprite item = canvas.getSprite("ItemNewWhite:" + itemId);
				item.getScale();
				ids2.add(item);
				if (m2) {
					Sprite icon = canvas.getSprite("Item:" + itemId);
					icon.getScale();

					icon.addStep(new Keyframe(0, 0));

				}
			}
			Sprite xOffset = ids2.get(0);
			canvas.layoutListSpaced(ids2, 18 + xOffset.getWidth2() / 2, 395, 0, -xOffset.getWidth2() / 2, repeat);
		}
	}

	/**
	 * Same as placeItems for the records column, relying on buildRecords having created the
	 * ItemRec sprites.
	 */
	private final void placeRecords(int repeat, boolean m2) {
		if (allIds.size() > 0) {
			List<Sprite> ids2 = new ArrayList();
			for (Integer itemId : allIds) {
				Sprite item = canvas.getSprite("ItemRecWhite:" + itemId);
				item.getScale();
				ids2.add(item);
				if (m2) {
					Sprite icon = canvas.getSprite("ItemRec:" + itemId);
					icon.getScale();

					icon.addStep(new Keyframe(0, 0));

				}
			}
			Sprite xOffset = ids2.get(0);
			canvas.layoutListSpaced(ids2, 410 + xOffset.getWidth2() / 2, 395, 0, -xOffset.getWidth2() / 2, repeat);
		}
	}

	/**
	 * Mirrors buildItems for the records column at x 410, using the ItemRec prefixes and
	 * defaultIdsRec; returns only ids first added to itemsById here.
	 */
	private final Set<Integer> buildRecords(List<Integer> allType) {
		// This local set shadows the allIds field, which is assigned from allType on the next
		// line.
		Set<Integer> allIds = new HashSet();
		this.allIds = allType;

		if (allType.size() > 0) {
			int star = allType.size() + 1;
			List<Sprite> ids = new ArrayList();
			for (Integer type : allType) {
				ShopItem item2 = itemsById.get(type);
				if (item2 == null) {
					item2 = new ShopItem(type);
					itemsById.put(type, item2);
					allIds.add(type);
				}

				{
					ShapeElement e = new ShapeElement(star - 1, "ItemRecWhite:" + type, Color.WHITE,
							new RoundRectangle2D.Float(0, 0, 175, 200, 14, 14));
					e.setLookupName("ITEMS");
					ids.add(e);
					canvas.addSprite(e);
				}
				{

					Sprite icon = new ShopItemCard(star--, "ItemRec:" + type, item2, defaultIdsRec, imageLoader);
					icon.setLookupName("ItemRecWhite:" + type);
					icon.addStep(new Keyframe(0, 0));
					icon.setCursor(handCursor);
					canvas.addSprite(icon);
				}
			}
			Sprite xOffset = ids.get(0);
			canvas.layoutList(ids, 410 + xOffset.getWidth2() / 2, 395, 0, -xOffset.getWidth2() / 2);
		}
		return allIds;
	}

	private final void showPanel(String type, String id, List<Listing> list, List<MemberNode> filters,
			String listTitle, TextStyle s) {
		layoutTopBox(type, id, list, listTitle, s);
		// The text area is created and added to the content pane once; later calls reuse it and
		// only reset its color and content.
		if (contentArea == null) {
			TextLabel2 area = new TextLabel2((AppContext2) imageLoader, 5, 50, true, true, true);
			if (true) {
				contentArea = area;
				contentArea.setFont(AppletUtils.getDefaultFont(true, false, s.fontSize));
			}
			{
				contentArea.setHighlightColor(Color.RED);
				getContentPane().add(contentArea.scroller.getComponent());
			}
		}
		TextLabel2 area = contentArea;
		TextStyle def = s;

		area.setTextColor(def.color);

		contentArea.reset();

		buildTabs(filters);

		ZoomPanel zoom = new ZoomPanel(1, imageLoader, "TextPanel", 757, 440, contentArea);
		zoom.setLookupName("MainTabs");
		// Keyframe positions are centers, so half the zoom panel's size is added to place its
		// top-left corner at (14, 140).
		zoom.addStep(new Keyframe(PADDING + zoom.getWidth2() / 2, PANEL_HEIGHT + zoom.getHeight3() / 2));

		canvas.addSprite(zoom);
	}

}
