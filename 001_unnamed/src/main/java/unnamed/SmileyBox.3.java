package unnamed;

import java.awt.KeyEventPostProcessor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class SmileyBox extends ChatComponent implements ImageObserver,
        AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {

	private FadingImageView currentItem;

	private JFrame frame;

	private boolean expanded = false;

	private boolean animate = true;

	private boolean visible = true;

	private int mode = 0;

	private int panelWidth = DEFAULT_WIDTH;

	private int panelHeight = 282;

	private JScrollBar scrollBar = new JScrollBar();

	private boolean darkTheme = false;

	private volatile List<TabButton2> tabs = new ArrayList<>();

	private volatile List<Sprite> entries = new ArrayList<>();

	private int contentHeight;

	private boolean autoScroll = true;

	private int savedScrollValue;

	private volatile boolean ready;

	private static final String HOVER_KEY = "inaktiv-hover";

	private boolean boxHidden = false;

	private int lastHash;

	private boolean compactMode;

	private boolean busy = false;

	private static final String separator = "_";

	private static final int DEFAULT_WIDTH = 326;

	private static final int MARGIN = 18;

	private final class TabFilter implements Filter2 {

		private TabFilter() {
		}

		@Override
		public boolean accept(Object object) {
			if (!(object instanceof TabButton2))
				return false;

			String name = ((TabButton2) object).getName4();
			return name != null && name.startsWith("tab:");
		}

	}

	private final class SmileyFilter implements Filter2 {

		private SmileyFilter() {
		}

		@Override
		public boolean accept(Object object) {
			try {
				if (!(object instanceof FadingImageView))
					return false;

				String name = ((FadingImageView) object).getName4();
				return name != null && name.startsWith("smi:");
			} catch (StateRuntimeException ex) {
				return false;
			}
		}
	}

	private final void updateToggleButton() {
		try {
			HoverImage button = (HoverImage) canvas.getSprite("activator");
			// With a frame or in compact mode the toggle is given a zero Keyframe step and its
			// images are not updated.
			if (hasFrame() || compactMode) {
				button.addStep(new Keyframe(0, 0, 0, 0));
				return;
			}

			final Image normal = loadPicture(boxHidden ? "pics/smileybox/sb_button_open.gif" : "pics/smileybox/sb_button_closed.gif");
			button.replaceNormalImage(normal);
			button.setHoverImage(loadPicture(boxHidden ? "pics/smileybox/sb_button_open-hover.gif" : "pics/smileybox/sb_button_closed-hover.gif"));

			lastHash = measureToggleWidth();
			// The toggle is placed 2 pixels in from the right edge, shifted left by the measured
			// channel offset.
			button.addStep(new Keyframe(canvas.getWidth() - 2 - lastHash, canvas.getHeight() - 1));
		} catch (StateRuntimeException ex) {
		}
	}

	private final int measureToggleWidth() {
		return container instanceof TextLabel2
				? host.getSession().getChannelOffset(getState(), Orientation.Horizontal, (TextLabel2) container)
				: 0;
	}

	public void layoutItems() {
		try {
			int width = 0;
			for (int i = 0; i < tabs.size(); i++)
				width += tabs.get(i).getWidth2();

			/* Size the panel from the combined width of the tab buttons. */
			if (hasFrame()) {
				final int fixedWidth = width + 40;
				panelWidth = fixedWidth;
				resetScroll(true);

				AppletUtils.setClientSize(frame, fixedWidth, panelHeight);
			} else {
				width += 50;

				/* Round up to the 74 pixel grid, counted from the 34 pixel inset. */
				final int fixedWidth = width + (74 - (width - 34) % 74);
				updateLayout(fixedWidth, panelHeight);
			}
		} catch (StateRuntimeException ex) {
		}
	}

	private final ImageBox loadBackground() {
		try {
			return ImageBox.getOrCreate(darkTheme ? "smileybox_bg-box.repeat" : "smileybox_bg-box2.repeat", 511, "smileybox");
		} catch (StateRuntimeException ex) {
			return null;
		}
	}

	private final void updateInfoText(boolean show) {
		TextSpan infoText = (TextSpan) canvas.getSprite("infotext");
		infoText.getScale();
		if (show) {
			final Keyframe currentStep = infoText.getCurrentStep();
			// Text whose current step sits at y 0 first gets a ShapeRule step before it moves to
			// its bottom-right spot.
			if (currentStep != null && currentStep.y == 0)
				infoText.addStep(new ShapeRule(200, 0, false));

			// In mode 2 the text sits 8 pixels further left.
			infoText.addStep(new Keyframe(0, panelWidth - infoText.getWidth2() / 2 - 8 - (mode == 2 ? 8 : 0), panelHeight - 10));
		} else
			infoText.addStep(new ShapeRule(0, 0, false));
	}

	private final Point computeOffset() {
		int vertical = 0;
		int horizontal = 0;
		if (mode == 0) {
			horizontal = canvas.getWidth() - panelWidth;
			vertical = canvas.getHeight() - panelHeight;
			// In mode 0 without a frame the panel rises 21 pixels. In compact mode this happens
			// only if some drawable scene node has positive height.
			if (!hasFrame()) {
				/* Move up unless compact and no other drawable is showing. */
				boolean shift = !compactMode;
				if (!shift) {
					Iterator iterator = getClient().getScene().getNodes().iterator();
					while (iterator.hasNext()) {
						SceneNode node = (SceneNode) iterator.next();
						if (node instanceof Drawable && node.getHeight3() > 0) {
							shift = true;
							break;
						}
					}
				}
				if (shift)
					vertical -= 21;
			}
		} else if (mode == 1)
			horizontal = canvas.getWidth() - panelWidth;

		return new Point(horizontal, vertical);
	}

	private final void layoutEntries(int stepX) {
		// Layout is skipped while busy or before entries are ready. contentHeight and the scroll
		// state keep their old values until then.
		if (busy || !ready)
			return;

		final int inset = 34;
		// When hidden, steps use 0 for their first argument instead of the caller's value.
		if (!visible)
			stepX = 0;

		int dx = 0;
		int dy = 0;

		contentHeight = 0;

		final List<Sprite> local = entries;
		// Columns come from the 74 pixel cell pitch. They set the row count behind the starting
		// offset of expanded items.
		final int columns = panelWidth / 74;
		final int totalRows = (int) Math.ceil((double) local.size() / columns);

		int totalHeight = totalRows * 46;
		for (Sprite entry : local) {
			if (entry instanceof ZoomPanel) {
				ZoomPanel panel = (ZoomPanel) entry;
				panel.setAnchor(Anchor2.TOP_LEFT);
				panel.getView().setVisibility(true, canvas.isDirty());

				if (panel.getName4().startsWith("sec:feat:")) {
					panel.hitTestBorder(panelWidth - inset, -1);

					panel.getScale();
					panel.addStep(new Keyframe(0, 0, dy));
				} else if (panel.getName4().startsWith("sec:")) {
					// A section that follows a partly filled row of items starts on a new 46 pixel
					// row, so it does not overlap that row.
					if (dy > 0 && dx > 0)
						dy += 46;

					panel.hitTestBorder(panelWidth - inset, -1);

					entry.getScale();
					panel.addStep(new Keyframe(0, 0, dy));
				} else if (panel.getName4().startsWith("feat:")) {
					panel.hitTestBorder(panelWidth - dx - inset - 1, -1);
					panel.getView().setVisibility(true, canvas.isDirty());

					panel.getScale();
					panel.addStep(new Keyframe(0, dx, dy));
				}

				dx = 0;
				// Panels always end the current row, and the next entry starts at column 0 below
				// the panel plus a 4 pixel gap.
				dy += panel.getHeight3() + 4;
			} else if (entry instanceof ThreePartImage) {
				((ThreePartImage) entry).hitTestBorder(panelWidth - inset, -1);
				entry.getScale();
				entry.addStep(new Keyframe(0, entry.getWidth2() / 2, dy - 1));
			} else {
				// Each item cell is 70 pixels wide plus the inset. It wraps to a new 46 pixel row
				// when the next cell would pass the panel width.
				if (dx + 70 + inset > panelWidth) {
					dx = 0;
					dy += 46;
				}

				entry.getScale();
				if (expanded) {
					if (entry.getCurrentStep() == null)
						entry.addStep(new Keyframe(0, dx + 35, -totalHeight - 100 + dy + 21));
				}

				entry.addStep(new Keyframe(stepX, dx + 35, dy + 21));
				dx += 74;
			}

			if (entry instanceof FadingImageView)
				((FadingImageView) entry).setNormalFadeMillis(animate ? 2500L : 150L);
		}

		int appLen = panelHeight - 100;
		int len = dy + 42;
		// The scrolled area is never shorter than the visible area, which is panelHeight minus
		// 100.
		int size = len <= appLen ? appLen : len;

		final ScaledComponentPane scrollPane = (ScaledComponentPane) canvas.getSprite("scrollbar");
		if (len > appLen) {
			scrollPane.hitTestBorder(-1, appLen);
			scrollPane.addStep(new Keyframe(panelWidth - 20, appLen / 2));

			scrollBar.setEnabled(true);
			scrollBar.setMinimum(1);

			if (savedScrollValue > 0)
				scrollBar.setValue(savedScrollValue);

			// The thumb is at least one viewport tall. For example with panelHeight 282, appLen is
			// 182, and len 400 gives max(182, 400 * 50 / 182 = 109) = 182. The maximum is then 400
			// + 182 - 182 = 400.
			int step = Math.max(appLen, len * 50 / appLen);
			scrollBar.setMaximum(size + step - appLen);
			scrollBar.setVisibleAmount(step);
			scrollBar.setUnitIncrement(46);
			scrollBar.setBlockIncrement(appLen);

			scrollBar.doLayout();
		} else {
			savedScrollValue = scrollBar.getValue();

			scrollBar.setValue(0);
			scrollPane.addStep(new ShapeRule(0, 0, false));

			scrollBar.setEnabled(false);
		}

		savedScrollValue = 0;
		((Sprite) canvas.getSprite("scrollbox")).addStep(new Keyframe(6, 42, new Rectangle(panelWidth - inset + 30, appLen)));
		// An empty entry list reports zero content height rather than the 46 pixel minimum.
		contentHeight = local.isEmpty() ? 0 : dy + 42 + 4;

		layoutAdvert();
		updateFavoriteStar();
	}

}
