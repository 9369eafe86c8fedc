/*
 * Builds a chat widget on the inherited canvas from a toggle button, a zoomable text panel and a
 * separate scrollbar sprite. The constructor reads CONTENT and NRMACROS, sizes the panel,
 * registers for the "mm-close" callback and adds itself as a player; dispose undoes both
 * registrations. A button command flips macroEnabled and rebuilds the layout, while a command
 * starting with "BT" passes the remainder to the owner window. drawBackground rebuilds the layout
 * whenever the session's horizontal channel offset changes, and updateMacro later refreshes the
 * text, width and button data.
 */
package unnamed;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JScrollBar;

public class MacroPanel extends ChatComponent implements FramePrompt, EventHandler2, Drawable {

	public static final String macroName;

	private static final String SCROLLBAR_KEY;
	private static final String TP_KEY;
	private static final String BT_PREFIX;
	private static final String MACRO_KEY;
	private static final String BUTTON_IMAGE;
	private static final String BUTTON_HOVER_IMAGE;
	private static final String BUTTON_KEY;

	static {
		macroName = Feature.MyMacro.name();
		
		SCROLLBAR_KEY = "myMacroScrollbar";
		TP_KEY = "myMacroTP";
		BT_PREFIX = "BT";
		MACRO_KEY = "myMacro";
		BUTTON_IMAGE = "blue-bn";
		BUTTON_HOVER_IMAGE = "blue-bn_hover";
		BUTTON_KEY = "myMacroButton";
	}

	private boolean macroEnabled = false;

	private TextLabel2 dialog;
    /**
     * The negated channel offset last seen by drawBackground, added to the button's horizontal
     * keyframe position.
     */
    private volatile int offset;

    private final MainWindow owner;

	
    public MacroPanel(MainWindow owner, ClientContext client, TextLabel2 text, Hashtable h) {
		super(owner, client, text, h, 5200);
		this.owner = owner;
		this.dialog = text;
		Button2.setResourceLoader(client);
		canvas.addDrawable(this);
		canvas.setFocusable(false);
		canvas.setCached(true);
		canvas.setLineCount(count());
		final String initialText = getStringOr("CONTENT", "");
		final int macroCount = getIntOr("NRMACROS", 0);
		// With exactly one macro, the eleventh argument is "BT" followed by the content; otherwise
		// it is BUTTON_KEY. These match the two command forms actionPerformed handles.
		final Button2 button = new Button2(
				10,
				BUTTON_KEY,
				BUTTON_IMAGE,
				BUTTON_HOVER_IMAGE,
				25,
				28,
				MACRO_KEY,
				12,
				Color.WHITE,
				null,
				macroCount == 1 ? BT_PREFIX + initialText : BUTTON_KEY,
				true
		);
		button.setCursor(Sprite.HAND_CURSOR);
		button.setAnchor(Anchor2.BOTTOM_RIGHT);
		button.setAutoResize(true);
		button.setInteractive(true);
		canvas.addSprite(button);
		final int width = computeWidth(macroCount);
		final ZoomPanel zp = new ZoomPanel(0, client, TP_KEY, 220, width, false, 10, 100, true);
		zp.setAnchor(Anchor2.BOTTOM_RIGHT);
		canvas.addSprite(zp);
		final TextLabel2 zoomLabel = zp.getView();
		zoomLabel.setOwnerFrame((Frame) owner);
		zoomLabel.setText(initialText);
		final JScrollBar scrollBar = zoomLabel.scrollHost.getScrollBar();
		final ScaledComponentPane scrollBarPane = new ScaledComponentPane(
				1,
				canvas,
				SCROLLBAR_KEY,
				20,
				20,
				scrollBar
		);
		scrollBarPane.setLookupName(TP_KEY);
		canvas.addSprite(scrollBarPane);
		// Re-aligns the scrollbar whenever its block increment changes, but only while the panel
		// is enabled.
		scrollBar.addPropertyChangeListener("blockIncrement", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (isMacroEnabled(MacroPanel.this)) {
					refreshScrollbar(MacroPanel.this);
				}
			}
		});
		client.setCallback("mm-close", this);
		setVisible(true);
		markFinished(true);
		client.addPlayer(this);
	}

	
    /**
     * Starts at 154 and adds 30 for each macro beyond two, capped at 400. Zero to two macros, or a
     * negative count, give 154; 5 macros give 154 + 3×30 = 244; 11 give 424, which is capped to
     * 400.
     */
    private final int computeWidth(final int macroCount) {
		int w = 154;
		if (macroCount > 2) {
			for (int i = 0; i < macroCount - 2; i++) {
				w += 30;
			}
		}
		return w > 400 ? 400 : w;
	}

	/**
	 * Positions the button at canvas width + 2 + offset and canvas height + 1. It places the zoom
	 * panel at canvas width minus scrollbar width and canvas height minus button height, then
	 * re-aligns the scrollbar. All three sprites must already be on the canvas.
	 */
	private final void refreshLayout() {
		final Button2 b = (Button2) canvas.getSprite(BUTTON_KEY);
		final SpriteCanvas c = canvas;
		final int staticOffset = c.getWidth() + 2;
		final int dynamicOffset = c.getHeight() + 1;
		b.addStep(new Keyframe(staticOffset + offset, dynamicOffset));
		final ScaledComponentPane tpc = (ScaledComponentPane) canvas.getSprite(SCROLLBAR_KEY);
		final ZoomPanel zp = (ZoomPanel) canvas.getSprite(TP_KEY);
		final int width = canvas.getWidth() - tpc.getWidgetWidth();
		final int barHeight = canvas.getHeight() - b.getWidgetHeight();
		final int dx = width;
		final int dy = barHeight;
		if (macroEnabled) {
			zp.queueStep(new Keyframe(0, dx, dy));
		}
		else {
			zp.queueStep(new Keyframe(0, dx, dy, 0));
		}
		alignScrollbar();
	}
	
	private final void alignScrollbar() {
		final ZoomPanel zp = (ZoomPanel) canvas.getSprite(TP_KEY);
		final ScaledComponentPane tpsb = (ScaledComponentPane) canvas.getSprite(SCROLLBAR_KEY);
		tpsb.hitTestBorder(20, zp.getWidgetHeight());
		// Shifts the scrollbar by half the panel width plus half its own width; a 220-wide panel
		// and a 20-wide bar give 110 + 10 = 120.
		tpsb.addStep(new Keyframe(zp.getWidgetWidth() / 2 + tpsb.getWidgetWidth() / 2, 0));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String ac = e.getActionCommand();
		if (BUTTON_KEY.equals(ac)) {
			macroEnabled = !macroEnabled;
			refreshLayout();
		}
		else if (ac != null && ac.startsWith(BT_PREFIX)) {
			// Drops the two-character "BT" prefix, so "BThello" sends "/tf-overrideb /hello".
			final String macro = ac.substring(2);
			owner.askChoice("/tf-overrideb /" + macro, false, true);
		}
	}

	@Override
	public void onResize(final int width, final int height, final int scrollWidth, final int scrollHeight) {
		refreshLayout();
	}

	@Override
	public void paintImage(Graphics g, int rawWidth, int rawHeight, ImageObserver obs) {
	}

	@Override
	public void drawBackground(Graphics g, int largestWidth, int largestHeight, ImageObserver obs) {
		try {
			final int channelOffset;
			// The layout is rebuilt only when this value changes, so repeated paints at the same
			// offset do no layout work. If the lookup throws, the previous offset is kept.
			channelOffset = -host.getSession().getChannelOffset(getState(), Orientation.Horizontal, dialog);
			if (this.offset != channelOffset) {
				this.offset = channelOffset;
				refreshLayout();
			}
		}
		catch (ComponentException3 ce) {
		}
	}

	@Override
	public void drawForeground(Graphics g, int largestWidth, int largestHeight, ImageObserver obs) {
	}

	@Override
	public int getWidgetWidth() {
		final Button2 b = (Button2) canvas.getSprite(BUTTON_KEY);
		// Reports 0 until the button sprite exists.
		return b == null ? 0 : b.getWidgetWidth();
	}

	@Override
	public int getWidgetHeight() {
		try {
			final Button2 btn = (Button2) canvas.getSprite(BUTTON_KEY);
			return btn == null ? 0 : btn.getWidgetHeight();
		}
		catch (ComponentException3 e) {
			return 0;
		}
	}

	@Override
	public String getWidgetName() {
		return macroName;
	}

	@Override
	public boolean promptUser(final String key, final String value, final String max,
			final Frame source, final String type) {
		// Only prompts from the owning frame are handled. For "mm-close", this disables the
		// MacroPanel found in that frame, or this one if none is found, and returns true;
		// everything else returns false.
		if (source == owner) {
			AppContext2.log(new StringBuilder().append("key: ").append(key).append(" -> ").append(value).toString());
			if ("mm-close".equals(key)) {
				final MacroPanel p = findMacroPanel(source);
				if (p == null) {
					macroEnabled = false;
					refreshLayout();
				}
				else {
					p.macroEnabled = false;
					p.refreshLayout();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The loop does not break, so the last MacroPanel among the ChatFrame's widgets wins. Other
	 * frame types, null, or no match give null.
	 */
	private final MacroPanel findMacroPanel(final Frame x) {
		MacroPanel p = null;
		if (x != null) {
			if (x instanceof ChatFrame) {
				final ChatFrame cf = (ChatFrame) x;
				for (Widget n : cf.getContent().getWidgets()) {
					if (n instanceof MacroPanel) {
						p = (MacroPanel) n;
					}
				}
			}
		}
		return p;
	}

	/**
	 * Selects the new content, resizes the panel to 220 by computeWidth(macroCount), and resets
	 * the button's text and user data by the same one-macro rule as the constructor.
	 */
	public void updateMacro(final String content, final String originalCommand,
			final int macroCount) {
		final ZoomPanel zp = (ZoomPanel) canvas.getSprite(TP_KEY);
		final TextLabel2 zoomLabel = zp.getView();
		zoomLabel.setSelected(content, false);
		final int w = computeWidth(macroCount);
		zp.hitTestBorder(220, w);
		final Button2 button = (Button2) canvas.getSprite(MacroPanel.BUTTON_KEY);
		button.setText(MACRO_KEY);
		button.setUserData(macroCount == 1 ? BT_PREFIX + content : BUTTON_KEY);
		refreshLayout();
	}

	@Override
	public void dispose() {
		// Clears the flag and drops both host registrations before the superclass dispose runs.
		macroEnabled = false;
		host.removePlayer(this);
		host.removeCallback("mm-close", this);
		super.dispose();
	}

	@Override
	public void handle(final MainWindow session, final MessageHandler2 mh) {
		final String name = mh.getModuleName();
		// A message from the "SmileyWars" module tears this panel down.
		if ("SmileyWars".equals(name)) {
			dispose();
		}
	}

	@Override
	public byte getState() {
		// Falls back to 0 if reading the feature code throws.
		try {
			return Feature.MyMacro.getCode();
		}
		catch (ComponentException3 e) {
			return 0;
		}
	}
	
	/**
	 * Static accessors let the anonymous scrollbar listener reach private state.
	 */
	public static boolean isMacroEnabled(MacroPanel panel) {
		return panel.macroEnabled;
	}

	public static void refreshScrollbar(MacroPanel panel) {
		panel.alignScrollbar();
	}

}
