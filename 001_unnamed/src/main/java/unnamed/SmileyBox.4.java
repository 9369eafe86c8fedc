package unnamed;
import java.awt.Component;
import java.awt.KeyEventPostProcessor;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import javax.swing.JScrollBar;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {

	private boolean visible2 = true;
	private int panelWidth = 326;
	private int panelHeight = 282;
	private final SidebarManager box;
	private Set<String> selectedKeys = new HashSet<String>();
	private static final int BORDER = 4;
	private static final int DEFAULT_WIDTH = 326;
	private List<Sprite> pendingPanels = new LinkedList<Sprite>();
	private static final int ROW_HEIGHT2 = 29;
	private static final int BUTTON_SIZE = 64;
	private static final int PADDING2 = 18;
	private String favsCode;
	private String iconName;
	private static final String TAB_PREFIX = "tab:";
	private static final String HOVER_KEY = "inaktiv-hover";
	private int contentHeight;

	private final void layoutAdvert() {
		int usable = panelHeight - 100;

		ZoomPanel rd = (ZoomPanel) canvas.getSprite("advertisement");
		ScaledComponentPane spt = (ScaledComponentPane) canvas.getSprite("advertScrollbar");

		// The advert is shown only when at least 42 pixels remain below the content and there is
		// non-blank text. Any other case hides it and clears the cached text, so it is set again
		// when it reappears.
		if(contentHeight + 42 < usable && (favsCode != null && !"".equals(favsCode.trim()))) {

			TextLabel2 auc = rd.getTextLabel();

			// The text label is rebuilt only when the advert text has changed since the last
			// layout.
			if(iconName == null || !iconName.equals(favsCode)) {
				auc.prepare(true, false);
				auc.setText(favsCode, false, false);
				iconName = favsCode;
			}
			int top = contentHeight;
			// With the default width of 326 this gives 314, or 294 once the scrollbar takes its 20
			// pixels.
			int hl = panelWidth - 34 + 22;

			Component cok = spt.getComponent3();
			JScrollBar scrollBar = (JScrollBar) cok;
			int maxBar = scrollBar.getMaximum();

			// the scrollbar takes 20 pixels of the advert's width only when the content overflows
			if(maxBar >= usable - top) {
				spt.resize(20, usable - top);
				hl -= 20;
				spt.setLayoutRule(new Keyframe(hl + spt.getWidth2() / 2 + 2, spt.getHeight3() / 2 + top));
			} else {
				spt.setLayoutRule(new ShapeRule(0, 0, false));
			}

			rd.resize(hl, usable - top);
			rd.setLayoutRule(new Keyframe(rd.getWidth2() / 2, rd.getHeight3() / 2 + top));
		} else {
			rd.setLayoutRule(new ShapeRule(0, 0, false));
			spt.setLayoutRule(new ShapeRule(0, 0, false));
			iconName = null;
		}
	}

	private final void updateFavoriteStar() {
		try {
			HoverImage favori = (HoverImage) canvas.getSprite("favorite");

			if(favori == null) {
				return;
			}
			favori.refresh();

			// With nothing selected the star is hidden and keeps its previous image.
			if(!selectedKeys.isEmpty()) {
				boolean allFav = true;
				Iterator it = selectedKeys.iterator();
				do {
					if(!it.hasNext()) {
						break;
					}
					String myKey = (String) it.next();
					SidebarEntry e = box.getEntry(myKey);
					// The star shows "on" only if every selected entry is enabled. Keys that map
					// to the default entry do not count against it.
					if(e != SidebarManager.DEFAULT_ENTRY && !e.enabled) {
						allFav = false;
						break;
					}
				} while(true);

				favori.replaceNormalImage(allFav ? loadPicture("pics/smileybox/fav-star_on_cc.png") : loadPicture("pics/smileybox/fav-star_off_cc.png"));
				favori.setHoverImage(allFav ? loadPicture("pics/smileybox/hoverfav-star_on_cc.png") : loadPicture("pics/smileybox/hoverfav-star_off_cc.png"));
				favori.setCommand(allFav ? "favoriteOff" : "favoriteOn");
				favori.setLayoutRule(new ShapeRule(100, 255, false));
			} else {
				favori.setLayoutRule(new ShapeRule(100, 0, false));
				return;
			}
		} catch (StateRuntimeException ex) {
			;
		}
	}

	/**
	 * Toggles the key, removing it if present and adding it otherwise, then redraws the highlights
	 * and the star.
	 */
	private final void toggleSelection(String entryKey) {
		if(selectedKeys.remove(entryKey)) {
			;
		} else {
			selectedKeys.add(entryKey);
		}
		refreshSelection();
	}

	private final void clearSelection() {
		try {
			selectedKeys.clear();
			refreshSelection();
		} catch (StateRuntimeException ex) {
			;
		}
	}

	private final void refreshSelection() {
		AnimatedImage selectImg = loadPicture("pics/smileybox/select-box.png");
		Iterator it = selectedKeys.iterator();
		do {
			if(!it.hasNext()) {
				break;
			}
			String key = (String) it.next();
			// Every selected key must match a "smi:" sprite. A key whose sprite is gone is dropped
			// from the set while it is being iterated.
			FadingImageView emoji = (FadingImageView) canvas.getSprite((new StringBuilder()).append("smi:").append(key).toString());
			if(emoji != null) {
				emoji.setStartAlpha(255);
				// A highlight is created only once per key, so calling this again does not stack
				// duplicate selection boxes.
				if(canvas.getSprite((new StringBuilder()).append("sel:").append(key).toString()) == null) {
					Sprite highlight = new HoverImage(1990, (new StringBuilder()).append("sel:").append(key).toString(), selectImg, null, null, null);
					highlight.setLookupName((new StringBuilder()).append("smi:").append(key).toString());
					highlight.setLayoutRule(new Keyframe(0, 0));
					pendingPanels.add(highlight);
					canvas.queueSprite(highlight);
				}
				continue;
			}
			// the smiley no longer exists, so drop it from the selection
			it.remove();
		} while(true);
		// Queued highlights are flushed before the stale ones are pruned.
		canvas.flushQueue();
		Iterator panelIt = pendingPanels.iterator();
		do {
			if(!panelIt.hasNext()) {
				break;
			}
			Sprite highlight = (Sprite) panelIt.next();
			// Highlight sprites are named "sel:" plus the smiley key, so removing that prefix
			// gives back the key. For example, "sel:abc" becomes "abc".
			String shortKey = highlight.getName4().substring("sel:".length());
			if(!selectedKeys.contains(shortKey)) {
				canvas.remove2(highlight);
				panelIt.remove();
				// When a smiley leaves the selection, its highlight is removed and its alpha drops
				// back from 255 to 128.
				FadingImageView emoji = (FadingImageView) canvas.getSprite((new StringBuilder()).append("smi:").append(shortKey).toString());
				if(emoji != null) {
					emoji.setStartAlpha(128);
				}
			}
		} while(true);
		updateFavoriteStar();
	}

}
