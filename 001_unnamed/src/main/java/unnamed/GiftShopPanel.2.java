package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeListener;

public class GiftShopPanel extends AppFrame implements MouseListener, MouseMotionListener, WindowListener, AdjustmentListener, ChangeListener, ActionListener, MouseWheelListener, PropertyChangeListener
{
	private static final Cursor ITEM_CURSOR;
	private ClientContext clientContext;
	private SpriteCanvas canvas;
	private static final int MODE_BROWSE = 1;
	private static final int MODE_FILTERED = 2;
	private static final int MODE_SELECT = 3;
	private static final int MODE_PREVIEW = 0;
	private static final int MARGIN_SMALL = 9;
	private static final int TAB_WIDTH = 97;
	private static final int TAB_Y = 73;
	private static final int TAB_X = 14;
	private static final int CONTENT_WIDTH = 748;
	private static final int ROW_HEIGHT = 23;
	private static final int COLUMN_WIDTH = 140;
	private TextLabel2 infoLabel;
	private Map<Integer, ShopItem> itemCache;
	private int mode = -1;
	private MemberNode scrollMarker = null;
	private int scrollOffset = 0;
	private boolean updatingScroll;
	private JScrollBar scrollBar;
	private Object[] selectedItem = new Object[]{-1};
	private AnimatedImage[] backgroundImages;
	private AnimatedImage leftFadeImage;
	private AnimatedImage rightFadeImage;
	private volatile ArrayList<Sprite> itemSprites;
	private Vector<Short> categoryFilter;
	private String selectActionPrefix;
	private String infoText;

	/**
	 * Every call clears the item group, the sprite list and the selection first, so old entries
	 * never stay behind when the new list is short or empty.
	 */
	private void setItems(List<Integer> items)
	{
		this.canvas.clearGroup("ITEMS");
		this.canvas.setGroupFilter("ITEMS", "ALL");
		Sprite currentTab = this.canvas.getSprite("ITEMS");
		currentTab.setKeyframe(new Keyframe(0, 0));
		this.itemSprites = new ArrayList<Sprite>();
		this.selectedItem[0] = -1;
		this.removeFadeButtons();
		// An empty list ends here, after the fade buttons are gone and before any are added, so
		// none show for an empty list.
		if (items.isEmpty())
		{
			this.scrollBar.setValues(0, 0, 0, 0);
			this.showCategoryInfo();
			this.updateScrollBar();
			return;
		}
		Set<Integer> loadList = this.registerItems(items);
		// The first id in the list is selected even when the mode filter skipped its entry.
		this.selectedItem[0] = items.get(0);
		if (this.mode == 0)
		{
			this.showItemById((Integer) this.selectedItem[0]);
		} else if (this.mode == 3)
		{
			this.infoLabel.reset();
			this.showCategoryInfo();
		}
		this.addFadeButtons();
		this.updateScrollBar();
		this.requestItems(loadList);
	}

	/**
	 * Removing first keeps repeated calls from adding the fade buttons twice.
	 */
	private void removeFadeButtons()
	{
		try
		{
			this.canvas.removeSprite("ImageFadeLeft");
			this.canvas.removeSprite("ImageFadeRight");
		} catch (StageException e)
		{
			// the buttons may not have been added yet
			;
		}
	}

	private void addFadeButtons()
	{
		HoverImage backBtn = new HoverImage(3, "ImageFadeLeft", this.leftFadeImage, null, null, null);
		backBtn.setGroup("SubTabs");
		backBtn.setActive(true);
		backBtn.setKeyframe(new Keyframe(17, 403));
		this.canvas.addSprite(backBtn);
		HoverImage forwardBtn = new HoverImage(3, "ImageFadeRight", this.rightFadeImage, null, null, null);
		forwardBtn.setGroup("SubTabs");
		forwardBtn.setActive(true);
		forwardBtn.setKeyframe(new Keyframe(768, 403));
		this.canvas.addSprite(forwardBtn);
	}

	private void updateScrollBar()
	{
		// A marker index that is already set is kept; only a negative index is seeded, from the
		// number of item sprites.
		if (0 <= this.scrollMarker.getIndex())
		{
			;
		} else if (this.itemSprites.size() < 3)
		{
			this.scrollMarker.setIndex(0);
		} else if (this.itemSprites.size() < 4)
		{
			this.scrollMarker.setIndex(11);
		} else
		{
			this.scrollMarker.setIndex(21);
		}
		// The flag stays true while the bar is reset, so scroll events fired by these calls can
		// tell they came from here.
		this.updatingScroll = true;
		this.scrollBar.setValues(0, 0, 0, 0);
		this.scrollBar.setMinimum(0);
		// The maximum is ten units per item sprite, with 10 visible, so an empty list gives a bar
		// with no range.
		this.scrollBar.setMaximum((this.itemSprites.size()) * 10);
		this.scrollBar.setVisibleAmount(10);
		this.scrollBar.setValue(this.scrollMarker.getIndex());
		// Scroll values run in tenths of an item row, so dividing by 10 and rounding gives the row
		// step; index 21 becomes step 2.
		int c = Math.round(((float)this.scrollMarker.getIndex()) / 10);
		// each scroll step moves the item list by 185 pixels
		this.scrollOffset = -(c * 10 + c * 25 * 7);
		this.canvas.getSprite("ITEMS").stopAnimation();
		this.canvas.getSprite("ITEMS").setKeyframe(new Keyframe(0, this.scrollOffset, 0, 1.0F, 0.0F, -1, false));
		this.updatingScroll = false;
	}

	/**
	 * Ids missing from the cache get an empty ShopItem and go into the returned set, which the
	 * caller uses to request their data.
	 */
	private Set<Integer> registerItems(List<Integer> itemIds)
	{
		Set loadList = new HashSet();
		for (Integer itemId : itemIds)
		{
			ShopItem item = (ShopItem)this.itemCache.get(itemId);
			if (item == null)
			{
				item = new ShopItem(itemId);
				this.itemCache.put(itemId, item);
				loadList.add(itemId);
			}
			// In select mode, entries whose category is not in the filter are cached but get no
			// sprite; a null filter lets all through.
			if (this.mode == 3 && null != this.categoryFilter
					&& !this.categoryFilter.contains(item.getCategory()))
			{
				continue;
			}
			this.createItemEntry(itemId, item);
			// Only the first entry created is selected, and only while the selection is still -1.
			if (-1 == ((Integer) this.selectedItem[0]).intValue())
			{
				this.selectedItem[0] = itemId;
			}
		}
		// The category info shows only when nothing was drawn and nothing is still loading.
		if (this.itemSprites.isEmpty() && loadList.isEmpty())
		{
			this.showCategoryInfo();
		} else
		{
			this.canvas.arrangeGrid(this.itemSprites, 28 * 14, 6 + 323, 0, 10);
			if (this.mode == 3)
			{
				this.infoLabel.showText(this.infoText, true);
			}
		}
		this.updateScrollBar();
		return loadList;
	}

	private void createItemEntry(Integer itemId, ShopItem data)
	{
		StringBuilder label = new StringBuilder();
		label = label.append("Item:");
		label = label.append(itemId);
		String key = label.toString();
		Sprite item = new ItemNode(2, key, data, this.selectedItem, this.clientContext);
		item.setGroup("ITEMS");
		item.setCursor(ITEM_CURSOR);
		this.itemSprites.add(item);
		this.canvas.addSprite(item);
		// In select mode each entry gets a button whose group is the entry key and whose action is
		// the prefix followed by the id.
		if (this.mode == 3)
		{
			BorderedTextLabel buyBtn = new BorderedTextLabel(600, new StringBuilder().append("btn")
					.append(key).toString(), "bluebutton-s", "bluebutton-s_hover", 40, 0,
					"Ausw\u00e4hlen", 15, Color.WHITE, null, this.selectActionPrefix + itemId);
			buyBtn.setKeyframe(new Keyframe(0, 26 + 4));
			buyBtn.setCursor(Cursor.getPredefinedCursor(12));
			buyBtn.setAnchor(Anchor2.BOTTOM);
			buyBtn.setTextAnchor(Anchor2.TOP);
			buyBtn.resize(150, -1);
			buyBtn.setGroup(key);
			this.canvas.addSprite(buyBtn);
		}
	}
}
