/*
 * Shows a non-resizable Swing window for editing the session user's whois profile on a
 * SpriteCanvas. A left menu lists sections, and each section's layout items live in a clipped
 * sprite group named "grp-<id>" that is shown one at a time and scrolled by a JScrollBar.
 * WhoisController.acceptMessage creates or reuses the window and passes each server node to
 * handleWhoisResult. An edit node rebuilds the menu and groups and records each group's serialized
 * values in groupValues. Saving sends a SAVE_W2E node through client.showScreen, and a successful
 * safe-result node copies pendingValues into groupValues and disposes the window. Buttons, menu
 * items and focus handlers all route string commands through actionPerformed, and unsaved changes
 * are found by serializing a group again and comparing it with its recorded value.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Listens to its own buttons and menu (ActionListener), the scrollbar (AdjustmentListener), window
 * closing, and property changes from bound sprites and the event bus.
 */
public class WhoisEditWindow extends AppFrame implements ActionListener, AdjustmentListener, WindowListener, PropertyChangeListener {

	/**
	 * Owns at most one edit window at a time in its window field and drops that window whenever
	 * its nick no longer equals the client's current session token.
	 */
	public static class WhoisController implements PanelActionListener, PropertyChangeListener {

		private WhoisEditWindow window;
		private ClientContext client;

		@Override
		public void actionPerformed(ActionEvent event) {
		}

		/**
		 * Must run before acceptMessage, because acceptMessage builds windows with the client
		 * stored here; the two subscriptions let propertyChange react when the connection state
		 * changes.
		 */
		@Override
		public void onUserAction(ClientContext client, ConfigNode previousScreenNode) {
			try {
				this.client = client;
				AppContext2.eventBus.addPropertyChangeListener("LEAVE_GROUP", this);
				AppContext2.eventBus.addPropertyChangeListener("JOIN_GROUP", this);
			} catch (SilentException e) {
			}
		}

		@Override
		public void onClose() {
		}

		/**
		 * Returns false only for nodes that carry neither key. A safe-result node that arrives
		 * with no open window is consumed without opening one, while an edit node creates the
		 * window on demand.
		 */
		@Override
		public boolean acceptMessage(ConfigNode node) {
			if (!node.hasKey("WHOIS2_EDIT") && !node.hasKey("WHOIS2_SAFE_RESULT")) {
				return false;
			}

			// Drops a window left over from an earlier session token so that it is never reused
			// for the new one.
			closeStale();

			if (window == null) {
				if (node.hasKey("WHOIS2_SAFE_RESULT")) {
					return true;
				}
				window = new WhoisEditWindow(client, this);
			}

			// handleWhoisResult may dispose the window and clear this controller's field on a
			// successful save, so the field is checked again below before it is used.
			dispatchResult(window, node);

			if (window != null) {
				// A fresh message cancels any close that was still waiting for a save result.
				setClosePending(window, false);
			}

			return true;
		}

		/**
		 * Disposes and forgets the window when the nick it captured at construction differs from
		 * the client's current session token; calls with no window do nothing.
		 */
		public void closeStale() {
			if (window != null && !getNick(window).equals(client.getSessionToken())) {
				window.dispose();
				window = null;
			}
		}

		public void setInputEnabled(boolean inputEnabled) {
			if (window != null) {
				window.setInputEnabled(inputEnabled);
			}
		}

		/**
		 * Fires for LEAVE_GROUP and JOIN_GROUP. When the client is offline the window is greyed
		 * out; otherwise a stale window is closed first and any remaining window is enabled again.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			try {
				if (!((AppContext2) client).isOnline() && window != null) {
					window.setInputEnabled(false);
				} else {
					closeStale();

					if (window != null) {
						window.setInputEnabled(true);
					}
				}
			} catch (SilentException e) {
			}
		}

		/**
		 * Applies closeStale first, so the caller never gets a window that belongs to another
		 * session token; returns null if SilentException is raised.
		 */
		public WhoisEditWindow getWindow() {
			try {
				closeStale();
				return window;
			} catch (SilentException e) {
				return null;
			}
		}

		/**
		 * Reads the field directly without the stale check, which lets the window compare itself
		 * with its controller.
		 */
		public static WhoisEditWindow currentWindow(WhoisController controller) {
			return controller.window;
		}

		/**
		 * Lets the window detach itself from the controller before it disposes.
		 */
		public static WhoisEditWindow setWindow(WhoisController controller, WhoisEditWindow window) {
			try {
				controller.window = window;
				return window;
			} catch (SilentException e) {
				return null;
			}
		}
	}

	private static final String menuSpriteId = "menusprite";
	private static final String headerPanelId = "headerpanel";
	private static final String clippingGroupId = "clippingGroup";
	private static final String scrollbarSpriteId = "scrollbarSprite";
	private static final String disabledOverlayId = "disabledInputOverlay";
	private static final long serialVersionUID = 8332664445515127270L;
	/**
	 * Canvas size in pixels; the disabled-input overlay and its blocker use the frame's actual
	 * width and height instead.
	 */
	private static final int width = 665;
	private static final int height = 557;
	private static final int boxWidth = 646;
	private static final int boxHeight = 74;
	private static final int margin = 10;
	private static final int defaultSpacing = 12;
	/**
	 * rectX, rectY, viewWidth and viewHeight form the content clip rectangle, x 222 to 643 and y
	 * 104 to 477. Scroll values and visibility checks are measured from rectY.
	 */
	private static final int rectX = 222;
	private static final int rectY = 104;
	private static final int viewHeight = 373;
	private static final int viewWidth = 421;
	private static final int itemWidth = 234;
	private static final String bulletImagePath = "pics/cc/bullet_blue_outlined.png";
	private static final int bulletSize = 20;
	/**
	 * Used as the entries argument when layout items are built; it is replaced with an empty table
	 * on each edit message.
	 */
	private Hashtable entries;
	/**
	 * Maps "grp-<id>" to the serialized values last confirmed by the server; isChanged compares
	 * each group against this map.
	 */
	private Hashtable groupValues = new Hashtable();
	/**
	 * Maps "grp-<id>" to the serialized values of a single-group save still waiting for its
	 * result.
	 */
	private Hashtable pendingValues = new Hashtable();
	/**
	 * Set when a close is waiting for a save to finish; while it is true, an unconfirmed "dispose"
	 * command does nothing.
	 */
	private boolean closePending = false;
	private static final String saveButtonCommand = "save_button";
	private static final String cancelButtonCommand = "cancel_button";
	private final SpriteCanvas canvas;
	private final ClientContext client;
	private final JScrollBar scrollBar;
	/**
	 * Maps layout item sprite names to their source ConfigNode; the copy command reads templates
	 * from it.
	 */
	private Hashtable sectionData;
	/**
	 * Maps a section id without the "grp-" prefix to that section's FocusTraversalHandler.
	 */
	private Hashtable keyListeners;
	/**
	 * Holds the prefixed group name ("grp-<id>"), so substring(4) gives back the bare id; it is
	 * null while no group is shown.
	 */
	private String currentGroup;
	private int spacing = defaultSpacing;
	private int pageOffset = 0;
	private final WhoisController controller;
	/**
	 * Captured once at construction; the controller compares it with the live session token.
	 */
	private final String nick;
	private boolean inputEnabled = true;
	private static final Pattern bindClassPattern;

	static {
		Pattern pattern = null;
		try {
			pattern = Pattern.compile("([a-z.$]{3,64})\\((.*)\\)", Pattern.CASE_INSENSITIVE);
		} catch (SilentException e) {
		}
		bindClassPattern = pattern;
	}

	/**
	 * Builds an empty frame; menu entries and groups appear only when handleWhoisResult processes
	 * an edit node.
	 */
	public WhoisEditWindow(final ClientContext client, WhoisController controller) {
		this.controller = controller;

		GraphicsUtil.installLookAndFeel();
		this.client = client;

		currentGroup = null;
		keyListeners = new Hashtable();

		// Fixed for the window's lifetime even if the client's session token changes later.
		nick = client.getSessionToken();

		setTitle(LocalText.getTextById(125).replace("$NICK", nick));
		setResizable(false);
		setName("Whois2Edit");

		canvas = new SpriteCanvas(this.client, width, height, 1000, 1000);
		canvas.setInputEnabled(false);
		canvas.setBackground(Color.WHITE);

		Dimension size = new Dimension(width, height);

		// Closing with the window button goes through windowClosing and the "dispose" command, so
		// unsaved changes can still ask for confirmation.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		canvas.setSize(size);
		canvas.setPreferredSize(size);
		canvas.setPaintEnabled(false);

		scrollBar = new JScrollBar();
		// Stays disabled until updateScrollBar finds content below the visible area.
		scrollBar.setEnabled(false);

		try {
			canvas.addMouseWheelListener(new ScrollWheelHandler<JScrollBar>(scrollBar, canvas));
		} catch (Exception e) {
		}

		scrollBar.addAdjustmentListener(this);
		canvas.setTextListener(this);
		JPanel myCanvas = new JPanel(new BorderLayout());
		myCanvas.add(canvas, BorderLayout.CENTER);
		scrollBar.setOpaque(true);
		// Wraps the scrollbar as a sprite named scrollbarSpriteId, 17 wide and viewHeight tall, so
		// updateScrollBar can place it beside the clipped view or hide it.
		ScaledComponentPane scrollbarPane = new ScaledComponentPane(55500, canvas, scrollbarSpriteId, 17, viewHeight, scrollBar);
		canvas.addSprite(scrollbarPane);
		setContentPane(myCanvas);
		buildWindow();
		repaint();
		canvas.repaint();
		addWindowListener(this);
		// dispose removes this window from the event bus again.
		AppContext2.eventBus.addPropertyChangeListener("CLOSE_ALL_WINDOWS", this);
		pack();
		FrameLocator.trackFrame(this);
	}

	/**
	 * Creates the fixed parts of the window: background, disabled-input overlay group, top box,
	 * save/help/cancel buttons, section menu, header panel and content clip group.
	 */
	private final void buildWindow() {
		Color[] colors = new Color[2];
		colors[0] = Color.WHITE;
		colors[1] = AppletUtils.parseColor("236,234,255");
		canvas.setBackgroundColors(colors);
		if (AppletUtils.legacyJvm) {
			canvas.setCompatMode(true);
		}
		// Created empty here; setInputEnabled fills it with blocking sprites and clears it again.
		canvas.createGroup(disabledOverlayId);

		Sprite topBox = new FramePanel(0, "TopBox", boxWidth, boxHeight, ImageBox.of("boxS"));
		topBox.addStep(new Keyframe(333, 49));
		canvas.addSprite(topBox);

		Button2.setResourceLoader(client);
		Button2 saveButton = new Button2(50000, "safe", "edit_bn_blue", "edit_bn_blue", 26, 2, LocalText.getTextById(126), 15,
				Color.white, Color.black, saveButtonCommand);
		Button2 helpButton = new Button2(50000, "help", "edit_bn_blue", "edit_bn_blue", 26, 2, "  ?  ", 15, Color.white,
				Color.black, "/h w2e");
		Button2 cancelButton = new Button2(50000, "cancel", "edit_bn_blue", "edit_bn_blue", 26, 2, LocalText.getTextById(127), 15,
				Color.white, Color.black, cancelButtonCommand);
		saveButton.resize(100, -1);
		cancelButton.resize(100, -1);
		helpButton.resize(42, -1);
		// The buttons sit at y 510, below the content clip, which ends at y 477.
		saveButton.addStep(LayoutItemFactory.centeredLocation(285, 510, 100, 27));
		helpButton.addStep(LayoutItemFactory.centeredLocation(505, 510, 42, 27));
		cancelButton.addStep(LayoutItemFactory.centeredLocation(395, 510, 100, 27));
		canvas.addSprite(saveButton);
		canvas.addSprite(helpButton);
		canvas.addSprite(cancelButton);

		// The menu sends "showContent-<id>" commands back to actionPerformed through the listener
		// set below.
		ItemList menu = new ItemList(canvas, 1, menuSpriteId, "pullbox_m.ending_511", "pullbox_t.ending_511", "pullbox_b.ending_511",
				"hoverpullbox_m.ending_511", "hoverpullbox_t.ending_511", "hoverpullbox_b.ending_511", new Color(0, 53, 217), Color.white, 21,
				197, 14, 19, 27, 15);
		menu.setListener(this);
		canvas.addSprite(menu);

		ZoomPanel header = new ZoomPanel(5501, client, headerPanelId, width, 100);
		header.addStep(LayoutItemFactory.centeredLocation(0, 0, header.getWidgetWidth(), header.getWidgetHeight()));
		canvas.addSprite(header);

		// content groups are clipped to the area right of the menu
		canvas.createGroup(clippingGroupId);
		Rectangle clip = new Rectangle(rectX, rectY, viewWidth, viewHeight);
		canvas.getSprite(clippingGroupId).addStep(new Keyframe(0, 0, clip));
		positionMenuSprite();
	}

	/**
	 * Anchors the menu at x 14 and y rectY using its current width and height, so addEntry runs it
	 * again after the item list changes.
	 */
	private final void positionMenuSprite() {
		Sprite menu = canvas.getSprite(menuSpriteId);
		Keyframe location = LayoutItemFactory.centeredLocation(14, rectY, menu.getWidgetWidth(), menu.getWidgetHeight());
		menu.addStep(location);
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent we) {
		try {
			actionPerformed(new ActionEvent(this, 0, "dispose"));
		} catch (SilentException e) {
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Moves the shown group up by the scroll value, and the clip group hides whatever leaves the
	 * view. The event argument is never read, which lets scrollTo call this with null.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value = scrollBar.getValue();
		Sprite pf = currentGroup == null ? null : canvas.getSprite(currentGroup);
		if (pf != null) {
			pf.getScale();
			Keyframe j = new Keyframe(0, -value);
			pf.addStep(j);
		}
		ScaledComponentPane scrollbarPane = (ScaledComponentPane) canvas.getSprite(scrollbarSpriteId);
		Component component = scrollbarPane.getComponent();
		component.invalidate();
		component.repaint();
	}

	/**
	 * Parses string commands. Prefix handling runs first: "|AheadAction:" chains, then "!" for
	 * already confirmed commands, then navigation commands, and finally button actions.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command == null) {
			return;
		}

		// Runs the chained commands from last to first: "a|AheadAction:b" runs "b" before "a".
		if (command.contains("|AheadAction:")) {
			String[] cmds = command.split("\\|AheadAction:");

			for (int i = cmds.length - 1; i > -1; i--) {
				actionPerformed(new ActionEvent(event.getSource(), event.getID(), cmds[i].trim()));
			}

			return;
		}

		boolean alreadyScheduled = false;

		// A leading "!" marks the command as already confirmed, so the unsaved-changes dialog and
		// the closePending guard are skipped.
		if (command.startsWith("!")) {
			alreadyScheduled = true;
			command = command.substring(1);
		}

		if (command.startsWith("scrollTo-")) {
			scrollTo(command.substring(9));
			return;
		}

		if (command.startsWith("setFocus:")) {
			String focusId = command.substring(9).trim();
			Sprite focusSprite = this.canvas.getSprite(focusId);
			this.canvas.setFocusedPage(focusSprite, true);
			return;
		}

		if (command.startsWith("showContent-")) {
			showGroup(alreadyScheduled, command.substring(12));
			return;
		}

		// "safeAllAndDispose" only saves every menu group; the window closes later, when
		// handleWhoisResult receives a successful result. A plain "dispose" with unsaved changes
		// asks first: Yes sets closePending and saves, and No sends "!dispose".
		if (command.equals("dispose") || command.equals("safeAllAndDispose")) {
			ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
			String[] menuItems = menu.getItemNames();
			if (command.equals("safeAllAndDispose")) {
				saveGroups(menuItems);
				return;
			}
			if (!alreadyScheduled && hasChangedGroup("grp-", menuItems)) {
				confirmClose("safeAllAndDispose", "!dispose", null, this);
			} else if (!closePending || alreadyScheduled) {
				// Detaches from the controller before disposing, so acceptMessage will not pass
				// later nodes to a disposed window.
				if (WhoisController.currentWindow(controller) == this) {
					WhoisController.setWindow(controller, null);
					dispose();
				} else {
					dispose();
					closePending = true;
				}
			}
		} else if (command.startsWith("copy:")) {
			String[] parts = command.substring(5).split(":");
			String targets = parts[0].trim();
			String[] targetIds = targets.split(",");
			final int queryLimit = parts.length > 1 ? Integer.parseInt(parts[1].trim()) + 1 : 100000;
			HashSet usedValues = new HashSet();
			Vector[] sources = collectGroups(canvas, targetIds);
			Sprite sourceSprite = findRightmost(sources);
			collectIndices(sources, usedValues);
			final int index = nextFreeIndex(queryLimit, usedValues);
			if (index >= queryLimit) {
				return;
			}
			// The gap is the source height plus 5 (margin / 2); the same offset moves the pressing
			// button down afterwards so it stays below the new row.
			int y = sourceSprite.getWidgetHeight() + margin / 2;
			alignSprite(canvas, sourceSprite, y, false, false);
			createGroupSprites(canvas, client, this, targetIds, index, sourceSprite, false, 5, getSectionData(), getSpacing(), getPageOffset(), entries,
					getCurrentListener());
			Sprite button = (Sprite) event.getSource();
			Keyframe currentLoc = button.getTopStep();
			button.addStep(new ShapeRule(Integer.MAX_VALUE, currentLoc.posY + y));
		} else if (command.equals("tryReconnect")) {
			String defaultChannel = null;
			Enumeration channels = ((AppContext2) client).getChannels();
			if (channels.hasMoreElements()) {
				defaultChannel = ((ChatFrame) channels.nextElement()).getTitle();
			}
			if (defaultChannel == null) {
				defaultChannel = ((AppContext2) client).getDefaultChannel();
			}
			if (defaultChannel != null) {
				((AppContext2) client).joinChannel(defaultChannel);
			}
		} else {
			if (event.getSource() instanceof Button2) {
				// The button's name ends in "~<index>". With fewer than two remove buttons the
				// single row is only emptied. Otherwise the rows after index take the values of
				// the next row, the add button moves up by its height plus 5, and the three
				// sprites whose suffix equals size - 1 are removed.
				if (command.equals("removeMessenger")) {
					String theSpriteName = ((Button2) event.getSource()).getName();
					int tildeIndex = theSpriteName.indexOf("~");
					if (tildeIndex > 0) {
						int count = canvas.findPagesMatching(new PrefixFilter("messengerRemove")).size();
						String result = theSpriteName.substring(tildeIndex + 1);
						int index = Integer.parseInt(result.trim());
						String[] spriteNamePrefixes = new String[3];
						spriteNamePrefixes[0] = "messenger";
						spriteNamePrefixes[1] = "messengerField";
						spriteNamePrefixes[2] = "messengerRemove";
						String cname;
						if (count < 2) {
							cname = new StringBuilder().append("messengerField~").append(index).toString();
							Sprite sprite = canvas.getSprite(cname);
							Component messengerComponent = ((ScaledComponentPane) sprite).getComponent();
							((TextInput) messengerComponent).setText("");
						} else {
							Vector sets[] = collectGroups(canvas, spriteNamePrefixes);
							int[] indices = new int[sets[0].size()];
							// The index parsed from the button name is used as a position in the
							// first vector, which holds the "messenger~" sprites; the suffix of
							// each sprite from that position on is stored at the same position.
							for (int i = index; i < sets[0].size(); i++) {
								String spriteName = ((Sprite) sets[0].elementAt(i)).getName();
								String suffix = spriteName.split("~")[1].trim();
								indices[i] = Integer.parseInt(suffix);
							}
							int last = sets[0].size() - 1;
							// shift the values of the following rows up by one
							for (int i = index; i < last; i++) {
								cname = new StringBuilder().append(spriteNamePrefixes[0]).append("~").append(indices[i]).toString();
								ActionComponent messengerComponent = (ActionComponent) canvas.getSprite(cname);
								cname = new StringBuilder().append(spriteNamePrefixes[0]).append("~").append(indices[i + 1]).toString();
								ActionComponent nextComponent = (ActionComponent) canvas.getSprite(cname);
								messengerComponent.setValue(nextComponent.getValue());
								cname = new StringBuilder().append(spriteNamePrefixes[1]).append("~").append(indices[i]).toString();
								Sprite messengerSprite = canvas.getSprite(cname);
								TextInput targetField = (TextInput) ((ScaledComponentPane) messengerSprite).getComponent();
								cname = new StringBuilder().append(spriteNamePrefixes[1]).append("~").append(indices[i + 1]).toString();
								messengerSprite = canvas.getSprite(cname);
								TextInput nextField = (TextInput) ((ScaledComponentPane) messengerSprite).getComponent();
								targetField.setText(nextField.getText());
							}
							Sprite mButton = canvas.getSprite("messengerButton");
							int spacing = 5;
							int ay = -(spacing + mButton.getWidgetHeight());
							alignSprite(canvas, mButton, ay, false, false);
							Keyframe currentLoc = mButton.getTopStep();
							mButton.addStep(new Keyframe(currentLoc.posX, currentLoc.posY + ay));
							for (int i = 0; i < spriteNamePrefixes.length; i++) {
								cname = new StringBuilder().append(spriteNamePrefixes[i]).append("~").append(last).toString();
								Sprite removeSprite = canvas.getSprite(cname);
								canvas.removeSprite(removeSprite);
								removeSprite.addStep(new ShapeRule(0, true));
							}
						}
					}
				} else if (command.equals("removeSlider")) {
					String sliderName = ((Button2) event.getSource()).getName();
					removeSlider(canvas, sliderName);
				} else if (command.startsWith("/")) {
					((AppContext2) client).sendCommand(command, null);
				} else if (command.startsWith("http://")) {
					((AppContext2) client).openUrl(command, "_blank");
				} else if (command == saveButtonCommand) {
					ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
					saveGroups(menu.getItemNames());
				} else if (command == cancelButtonCommand) {
					// The leading "!" closes the window without asking about unsaved changes.
					actionPerformed(new ActionEvent(event.getSource(), 0, "!dispose"));
				}
			}
		}
	}

	/**
	 * Takes a name of the form "<prefix>~<n>" and ignores names with no "~" or with "~" at
	 * position 0. It pulls the sprites below the slider up by the slider height plus 10 and then
	 * removes "removeSlider~<n>" and "slider~<n>". A suffix that is not a number throws
	 * NumberFormatException.
	 */
	public static void removeSlider(SpriteCanvas canvas, String sliderName) throws NumberFormatException {
		int tildeIndex = sliderName.indexOf("~");
		if (tildeIndex > 0) {
			String indexText = sliderName.substring(tildeIndex + 1);
			int index = Integer.parseInt(indexText.trim());
			Sprite sliderSprite = canvas.getSprite("slider~" + index);
			SliderWidget2 slider = (SliderWidget2) sliderSprite;
			if (slider.getText() == "" && slider.getCaption() == "") {
				canvas.takeByName("cutomSliderTextL");
				canvas.takeByName("cutomSliderTextR");
			}
			int sliderHeight = slider.getWidgetHeight();
			int deltaY = -(10 + sliderHeight);
			canvas.alignChildren(slider, deltaY, false, false);

			canvas.takeByName("removeSlider~" + index);
			canvas.takeByName("slider~" + index);
		}
	}

	/**
	 * Returns null when no group is shown or on any other exception, so callers can pass the
	 * result straight on as an optional focus handler.
	 */
	public FocusTraversalHandler getCurrentListener() {
		try {
			return (FocusTraversalHandler) keyListeners.get(currentGroup.substring(4));
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Shows the group without the unsaved-changes marking that unconfirmed calls can add.
	 */
	public void showContent(String key) {
		try {
			showGroup(true, key);
		} catch (SilentException e) {
		}
	}

	/**
	 * An unconfirmed switch away from a changed group ticks that group's menu item, and
	 * handleWhoisResult clears the tick after a successful save. The old group gets a hiding step
	 * and the new one gets its entry steps; when no "grp-<key>" group exists, nothing is shown.
	 */
	private final void showGroup(boolean confirmed, String key) {
		if (!confirmed && currentGroup != null && isChanged(currentGroup)) {
			ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
			menu.check(currentGroup.substring(4));
		}
		String groupName = new StringBuilder().append("grp-").append(key).toString();
		Sprite currentSprite = currentGroup == null ? null : canvas.getSprite(currentGroup);
		if (currentSprite != null) {
			currentSprite.getScale();
			Keyframe hideStep = new Keyframe(0, getWidth(), 0, 1F, 0.0F, 0, false);
			currentSprite.addStep(hideStep);
		}
		Sprite newSprite = canvas.getSprite(groupName);
		if (newSprite == null) {
			currentGroup = null;
		} else {
			ItemList menuSprite = (ItemList) canvas.getSprite(menuSpriteId);
			menuSprite.selectItem(key);
			Keyframe enterStep = new Keyframe(0, getWidth(), 0, 1F, 0.0F, 0, false);
			newSprite.addStep(enterStep);
			newSprite.addStep(new Keyframe(0, getWidth(), 0, 1F, 0.0F, 0, false));
			newSprite.addStep(new Keyframe(0, 0, 0, 1F, 0.0F, -1, false));
			currentGroup = groupName;
			// Resets to 1, the minimum updateScrollBar sets, before the range is recomputed for
			// the new group.
			scrollBar.setValue(1);
			updateScrollBar();
		}
		canvas.clearFocus();
	}

	/**
	 * Scrolls only while the scrollbar is enabled. Example with posY 600, height 40, maximum 400
	 * and value 1: top = 496 and height = 123, so the value becomes 163. Targets whose top lies
	 * within the first viewHeight pixels scroll to 1.
	 */
	public void scrollTo(String spriteId) {
		Sprite target = canvas.getSprite(spriteId);
		if (target == null) {
			return;
		}
		if (scrollBar.isEnabled()) {
			Keyframe current = target.getTopStep();
			int top = current.posY - rectY;
			int height = top - viewHeight;
			int targetHeight = target.getWidgetHeight();
			int maxVal = scrollBar.getMaximum();
			if (height < 0) {
				scrollBar.setValue(1);
			} else if (maxVal < (height + targetHeight)) {
				scrollBar.setValue(scrollBar.getMaximum());
			} else if (height > scrollBar.getValue()) {
				scrollBar.setValue(height + targetHeight);
			} else if (height < (scrollBar.getValue() - viewHeight)) {
				scrollBar.setValue((height + viewHeight - targetHeight));
			}
			// Applies the new offset to the shown group straight away.
			adjustmentValueChanged(null);
		}
	}

	/**
	 * Returns one vector for each prefix, holding the sprites whose name starts with "<prefix>~".
	 * The result is null only if SilentException is raised.
	 */
	public static Vector[] collectGroups(SpriteCanvas canvas, String[] prefixes) {
		try {
			Vector sets[] = new Vector[prefixes.length];
			for (int i = 0; i < prefixes.length; i++) {
				sets[i] = canvas.getItems(new PrefixFilter(prefixes[i] + "~"));
			}
			return sets;
		} catch (SilentException e) {
			return null;
		}
	}

	/**
	 * Returns the smallest i from 1 that is below queryLimit and not in usedValues, or queryLimit
	 * when every such index is taken. With used {1,2} and limit 4 it returns 3; with {1,2,3} it
	 * returns 4.
	 */
	public static int nextFreeIndex(int queryLimit, HashSet usedValues) {
		try {
			int i = 0;
			while (++i < queryLimit) {
				if (!usedValues.contains(new Integer(i))) {
					break;
				}
			}
			return i;
		} catch (SilentException e) {
			return 0;
		}
	}

	/**
	 * Adds the number after the first "~" of each named sprite; a suffix that is not a number
	 * throws NumberFormatException.
	 */
	public static void collectIndices(Vector[] sets, HashSet usedValues) {
		Sprite sourceSprite = null;
		for (int j = 0; j < sets.length; j++) {
			for (int k = 0; k < sets[j].size(); k++) {
				Sprite cand = (Sprite) sets[j].elementAt(k);
				String name = cand.getName();
				if (name != null && name.contains("~")) {
					usedValues.add(new Integer(Integer.parseInt(name.substring(name.indexOf('~') + 1))));
				}
				if (sourceSprite == null || sourceSprite.getTopStep().posY < cand.getTopStep().posY) {
					sourceSprite = cand;
				}
			}
		}
	}

	/**
	 * Returns the sprite with the greatest top-step posY, keeping the first one found on ties, or
	 * null when all vectors are empty.
	 */
	public static Sprite findRightmost(Vector[] sets) {
		Sprite sourceSprite = null;
		for (int j = 0; j < sets.length; j++) {
			for (int k = 0; k < sets[j].size(); k++) {
				Sprite cand = (Sprite) sets[j].elementAt(k);
				if (sourceSprite == null || sourceSprite.getTopStep().posY < cand.getTopStep().posY) {
					sourceSprite = cand;
				}
			}
		}
		return sourceSprite;
	}

	/**
	 * Returns the sprite with the smallest top-step posY, keeping the first one found on ties, or
	 * null when all vectors are empty.
	 */
	public static Sprite findLeftmost(Vector[] sets) {
		Sprite sourceSprite = null;
		for (int j = 0; j < sets.length; j++) {
			for (int k = 0; k < sets[j].size(); k++) {
				Sprite cand = (Sprite) sets[j].elementAt(k);
				if (sourceSprite == null || sourceSprite.getTopStep().posY > cand.getTopStep().posY) {
					sourceSprite = cand;
				}
			}
		}
		return sourceSprite;
	}

	/**
	 * Runs the command that matches the answer; each command is sent only when saveCommand is
	 * non-null. Closing the dialog without an answer does nothing. A null cancelCommand gives an
	 * event whose command actionPerformed ignores.
	 */
	private final void confirmClose(String saveCommand, String closeCommand, String cancelCommand, ActionListener target) {
		String message = LocalText.getTextById(129);
		String title = LocalText.getTextById(130);
		int i = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (target != null) {
			switch (i) {
				case JOptionPane.YES_OPTION:
					closePending = true;
					if (saveCommand != null) {
						target.actionPerformed(new ActionEvent(this, 0, saveCommand));
					}
					break;

				case JOptionPane.NO_OPTION:
					if (saveCommand != null) {
						target.actionPerformed(new ActionEvent(this, 0, closeCommand));
					}
					break;

				case JOptionPane.CANCEL_OPTION:
					if (saveCommand != null) {
						target.actionPerformed(new ActionEvent(this, 0, cancelCommand));
					}
					break;
			}
		}
	}

	/**
	 * A null prefix counts as "", and the result is true as soon as any one group differs from its
	 * recorded value.
	 */
	private final boolean hasChangedGroup(String prefix, String[] itemNames) {
		try {
			if (prefix == null) {
				prefix = "";
			}
			for (int j = 0; j < itemNames.length; j++) {
				if (isChanged(prefix + itemNames[j])) {
					return true;
				}
			}
			return false;
		} catch (SilentException e) {
			return false;
		}
	}

	/**
	 * A group with no recorded value counts as unchanged. The group is serialized without marking
	 * its values saved and compared with the record; a group with no sprites serializes to "".
	 */
	private final boolean isChanged(String name) {
		if (name == null || !groupValues.containsKey(name)) {
			return false;
		}
		ConfigNode data = buildGroupMessage(name, false);
		String value = data == null ? "" : data.serialize(data);
		String oldValue = (String) groupValues.get(name);
		return !value.equals(oldValue);
	}

	/**
	 * For each id, finds a template in sectionData by trying "<id>~-1", "<id>", "<id>~0", then
	 * "<id>~1" up to "<id>~9999". It then builds items named "<id>~<index>", binds them to the
	 * section read from the target sprite's lookup name and shifts them by deltaY. The returned
	 * list holds every built item, null entries included.
	 */
	public static List createGroupSprites(SpriteCanvas canvas, ClientContext client, PropertyChangeListener listener, String[] targetIds, int index,
			Sprite parentSprite, boolean fromMenu, int margin, Hashtable sectionData, int defaultSpacing, int start, Hashtable entries, FocusTraversalHandler focusHandler) {
		List result = new ArrayList();
		for (int j = 0; j < targetIds.length; j++) {
			String name = null;
			ConfigNode item = null;
			for (int bindIndex = -1; bindIndex < 10000 && item == null; bindIndex++) {
				if (bindIndex == 0) {
					name = targetIds[j];
					item = (ConfigNode) sectionData.get(name);
					if (item == null) {
						name = new StringBuilder().append(targetIds[j]).append("~").append(bindIndex).toString();
						item = (ConfigNode) sectionData.get(name);
					}
				} else {
					name = new StringBuilder().append(targetIds[j]).append("~").append(bindIndex).toString();
					item = (ConfigNode) sectionData.get(name);
				}
			}
			Sprite targetSprite = fromMenu ? parentSprite : canvas.getSprite(name);
			name = new StringBuilder().append(targetIds[j]).append("~").append(index).toString();
			Sprite[] layoutGroup = LayoutItemFactory.buildItems(name, item, createBulletImage(bulletImagePath, client, canvas), bulletSize,
					defaultSpacing, start, canvas, itemWidth, entries, true);
			int deltaY;
			if (fromMenu) {
				Keyframe sourceKeyframe = parentSprite.getTopStep();
				Keyframe targetKeyframe = layoutGroup[0].getTopStep();
				// Example with parent posY 300, first item posY 100, height 30 and margin 5:
				// deltaY = 300 - 100 - 30 - 5 = 165 here, and 300 - 100 + 30 + 5 = 235 in the
				// other branch.
				deltaY = sourceKeyframe.posY - targetKeyframe.posY - layoutGroup[0].getWidgetHeight();
				deltaY -= margin;
			} else {
				Keyframe sourceKeyframe = parentSprite.getTopStep();
				Keyframe targetKeyframe = layoutGroup[0].getTopStep();
				deltaY = sourceKeyframe.posY - targetKeyframe.posY + layoutGroup[0].getWidgetHeight() + margin;
			}
			final int deltaBaseY = deltaY;
			String lookupName = targetSprite.getLookupName();
			// Lookup names are "grp-<id>" as set by bindSprites, so substring(4) gives back the
			// section id.
			String section = lookupName.substring(4);
			Hashtable params = new Hashtable();
			// An empty rule table means the copied sprites never get a "copy:" command of their
			// own.
			bindSprites(canvas, listener, null, section, layoutGroup, params);
			for (int k = 0; k < layoutGroup.length; k++) {
				if (layoutGroup[k] != null) {
					Keyframe frame = layoutGroup[k].getTopStep();
					int targetY = frame.posY + deltaBaseY;
					layoutGroup[k].addStep(new ShapeRule(Integer.MAX_VALUE, targetY));
				}
			}
			if (focusHandler != null) {
				focusHandler.updateFocusOrder(parentSprite, layoutGroup);
			}
			// copyBindClass plays the role of bindClass for copied rows and is applied to the
			// first built sprite only.
			if (item.getChild("CONFIG") != null) {
				Hashtable rule = LayoutItemFactory.parseStringMap(item.getChild("CONFIG"));
				if (rule.get("copyBindClass") != null) {
					Matcher matcher = bindClassPattern.matcher((String) rule.get("copyBindClass"));
					if (matcher.matches()) {
						LayoutItemFactory.addItemTo(layoutGroup[0], matcher.group(1), matcher.groupCount() > 1 ? matcher.group(2) : null);
					}
				}
			}
			for (int k = 0; k < layoutGroup.length; k++) {
				result.add(layoutGroup[k]);
			}
		}
		return result;
	}

	/**
	 * Saves only the group being shown.
	 */
	private final void refreshCurrent() {
		saveSingle(currentGroup == null ? null : currentGroup.substring(4));
	}

	private final void saveSingle(String key) {
		saveGroups(new String[] { key });
	}

	/**
	 * Marks the sprites' values saved and sends the packet to the server. Only a single-group save
	 * records its serialized value in pendingValues; a multi-group packet carries no STRING_ID.
	 */
	private final void saveGroups(String[] groupsToSave) {
		if (groupsToSave == null)
			return;
		String[] items = new String[groupsToSave.length];
		for (int idx = 0; idx < groupsToSave.length; idx++) {
			items[idx] = new StringBuilder().append("grp-").append(groupsToSave[idx]).toString();
		}
		ConfigNode data = buildSavePacket(items, true);
		if (data == null) {
			return;
		}
		String serialized = data.serialize(data);
		if (groupsToSave.length == 1) {
			pendingValues.put(new StringBuilder().append("grp-").append(groupsToSave[0]).toString(), serialized);
		}
		client.showScreen(data);
	}

	private final ConfigNode buildGroupMessage(String name, boolean forSave) {
		String[] names = new String[] { name };
		return buildSavePacket(names, forSave);
	}

	/**
	 * Collects every page of the named groups and returns null when there are none. Each sprite
	 * with a non-blank name and a non-null display value becomes one W2E_ENTRY; forSave also marks
	 * ValueStrings2 sprites saved.
	 */
	private final ConfigNode buildSavePacket(String[] names, boolean forSave) {
		Vector sprites = new Vector();
		for (int idx = 0; idx < names.length; idx++) {
			sprites.addAll(canvas.findPagesNamed(names[idx]));
		}
		if (sprites.isEmpty()) {
			return null;
		}
		ConfigNode topNode = client.getCurrentScreen().createNode("SAVE_W2E");
		// Set only for a single group, so the result node's STRING_ID tells handleWhoisResult
		// which pendingValues entry to accept.
		topNode.putValue("STRING_ID", names.length == 1 ? names[0] : null);
		topNode.putValue("OWNER_NICK", client.getSessionToken());
		for (Sprite sprite : (Vector<Sprite>) sprites) {
			if (sprite.getName() == null || sprite.getName().trim().equals(""))
				continue;
			ConfigNode entry = client.getCurrentScreen().createNode("W2E_ENTRY");
			entry.putValue("STRING_ID", sprite.getName());
			String valueString = ValueStrings.toDisplayString(sprite);
			if (valueString != null) {
				if (forSave && sprite instanceof ValueStrings2) {
					((ValueStrings2) sprite).markSaved();
				}

				entry.putValue("STRING_VALUE", valueString);
				topNode.putChild("W2E_ENTRY", entry);
			}
		}
		return topNode;
	}

	/**
	 * Handles two kinds of node: a save result (WHOIS2_SAFE_RESULT) or an edit layout that
	 * rebuilds every section.
	 */
	private final void handleWhoisResult(ConfigNode node) {
		if (node.hasKey("WHOIS2_SAFE_RESULT")) {
			String stringId = node.getStringValue("STRING_ID");
			boolean succeeded = node.getBoolean("SUCCESSFUL");
			// Updates the recorded values only on success, and only when the result names no group
			// or names one that has a pending value; a null STRING_ID accepts every pending entry.
			if (succeeded && ((stringId == null) || (pendingValues.containsKey(stringId)))) {
				if (stringId != null) {
					groupValues.put(stringId, pendingValues.get(stringId));
					ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
					menu.uncheck(stringId.substring(4));
					repaint();
				} else {
					for (Object groupKey : pendingValues.keySet()) {
						groupValues.put(groupKey, pendingValues.get(groupKey));
						ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
						menu.uncheck(groupKey.toString().substring(4));
					}
					repaint();
				}
			}
			// Any successful save closes the window, whichever group it named.
			if (succeeded) {
				if (WhoisController.currentWindow(controller) == this) {
					WhoisController.setWindow(controller, null);
				}
				dispose();
			}
		} else {
			entries = new Hashtable();
			Hashtable groups = new Hashtable();
			ConfigNode selectedNode = node.getChild("SELECTED_ID");
			String nodeId = selectedNode.getStringValue("STRING_ID");
			ConfigNode anchorNode = node.getChild("ANCHOR_ID");
			String anchorId = anchorNode.getStringValue("COMPONENT_ID");
			node.getStringValue("OWNER_NICK");
			// Waits for the canvas before rebuilding; the finally block below always ends the
			// update, even if building fails.
			canvas.awaitIdle(500);
			try {
				Hashtable layoutItems = new Hashtable();
				// Remembers the section being shown so that it is shown again after the rebuild.
				String tempCurrentGroup = currentGroup == null ? null : currentGroup.substring(4);
				ConfigNode headerNode = node.getChild("W2E_HEADER");
				ConfigNode textNode = headerNode.getChild("TEXTPANELTEXT");
				TextStyle textStyle = TextStyle.fromConfig(textNode);
				ZoomPanel zp = (ZoomPanel) canvas.getSprite(headerPanelId);
				TextLabel2 view = zp.getView();
				view.setFont(AppletUtils.getDefaultFont(false, false, textStyle.fontSize));
				view = zp.getView();
				view.setTextColor(textStyle.color);
				zp.getView().refresh();
				view = zp.getView();
				view.setText(textStyle.text);
				// Each MENU_ENTRY becomes one menu item and one group; each LAYOUT_ITEM is built
				// into sprites and bound to that group.
				Vector entryNodes = node.getChildren("MENU_ENTRY");
				for (int mi = 0; mi < entryNodes.size(); mi++) {
					ConfigNode entryNode = (ConfigNode) entryNodes.elementAt(mi);
					String idAttr = entryNode.getStringValue("STRING_ID");
					String imageAttr = entryNode.getStringValue("IMAGE");
					String textAttr = entryNode.getStringValue("TEXT");
					Vector items = entryNode.getChildren("LAYOUT_ITEM");
					addEntry(idAttr, imageAttr, textAttr);
					if (items != null) {
						for (int ii = 0; ii < items.size(); ii++) {
							ConfigNode itemNode = (ConfigNode) items.elementAt(ii);
							Sprite[] itemSprites = LayoutItemFactory.createItems(itemNode, createBulletImage(bulletImagePath, client, canvas),
									bulletSize, getSpacing(), getPageOffset(), canvas, itemWidth, entries);
							// When no first sprite is built, the item is still recorded under the
							// second sprite's name and then skipped.
							if (itemSprites == null || itemSprites[0] == null) {
								if (itemSprites != null && itemSprites.length > 1 && itemSprites[1].getName() != null) {
									layoutItems.put(itemSprites[1].getName(), itemNode);
								}
								continue;
							}
							// The recorded name-to-node pairs become sectionData, where the copy
							// command looks up row templates.
							if (itemSprites.length > 0 && itemSprites[0].getName() != null) {
								layoutItems.put(itemSprites[0].getName(), itemNode);
							}
							Hashtable rule = LayoutItemFactory.readConfig(itemNode);
							attachGroup(idAttr, itemSprites, rule);
							if (itemNode.getChild("CONFIG") != null) {
								Hashtable params = LayoutItemFactory.parseStringMap(itemNode.getChild("CONFIG"));
								if (params.get("bindClass") != null) {
									Matcher m = bindClassPattern.matcher((String) params.get("bindClass"));
									if (m.matches()) {
										LayoutItemFactory.addItemTo(itemSprites[0], m.group(1), m.groupCount() > 1 ? m.group(2) : null);
									}
								}
							}
						}
					}
					// Replaces any earlier handler for the same section id, so a rebuild does not
					// leave two key listeners active for it.
					FocusTraversalHandler focusHandler = new FocusTraversalHandler(canvas.findPagesNamed(new StringBuilder().append("grp-").append(idAttr).toString()), canvas);
					canvas.addKeyListener(focusHandler);
					focusHandler.setFocusListener(this);
					Object previous = keyListeners.put(idAttr, focusHandler);
					if (previous != null) {
						canvas.removeKeyListener((KeyListener) previous);
					}
					// With no section shown or remembered, the first menu entry becomes the
					// default.
					if (currentGroup == null && tempCurrentGroup == null) {
						tempCurrentGroup = idAttr;
					}
					// Records each section's serialized values just after it is built; later edits
					// are measured against this record.
					if (idAttr != null) {
						String key = new StringBuilder().append("grp-").append(idAttr).toString();
						ConfigNode data = buildGroupMessage(key, false);
						String serialised = data == null ? "" : data.serialize(data);
						groups.put(new StringBuilder().append("grp-").append(idAttr).toString(), serialised);
					}
				}
				setSectionData(layoutItems);
				groupValues = groups;
				// Shows the section the server selected, or the remembered one, and then scrolls
				// to the anchor component if one is given.
				if (TextUtils.isBlank(nodeId)) {
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, new StringBuilder().append("showContent-").append(tempCurrentGroup).toString()));
				} else {
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, new StringBuilder().append("showContent-").append(nodeId).toString()));
				}
				if (!TextUtils.isNullOrEmpty(anchorId)) {
					actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, new StringBuilder().append("scrollTo-").append(anchorId).toString()));
				}
				FrameLocator.placeFrame(this);
				this.setVisible(true);
				pack();
				AppletUtils.invalidateComponent(canvas);
				canvas.repaint();
			} finally {
				canvas.endUpdate();
			}
			groupValues = groups;
		}
	}

	/**
	 * Removes any existing menu item and group pages for the key, then creates a fresh hidden
	 * group inside the clip group and adds a menu item that sends "showContent-<key>". A null
	 * image name becomes "-".
	 */
	private final void addEntry(String key, String imageName, String label) {
		ItemList menu = (ItemList) canvas.getSprite(menuSpriteId);
		menu.removeItem(key);
		if (canvas.getSprite(new StringBuilder().append("grp-").append(key).toString()) != null) {
			List pages = canvas.findPagesNamed(new StringBuilder().append("grp-").append(key).toString());
			for (int idx = 0; idx < pages.size(); idx++) {
				Sprite page = (Sprite) pages.get(idx);
				canvas.removeSprite(page);
			}
			canvas.takeByName(new StringBuilder().append("grp-").append(key).toString());
			AppletUtils.sleepQuietly(50);
			canvas.getSprite(new StringBuilder().append("grp-").append(key).toString());
		}
		canvas.createGroup(new StringBuilder().append("grp-").append(key).toString(), clippingGroupId);
		Sprite groupSprite = canvas.getSprite(new StringBuilder().append("grp-").append(key).toString());
		Keyframe keyInvisible = new Keyframe(0, 0, 0, 1F, 0.0F, 0, false);
		groupSprite.addStep(keyInvisible);
		menu.addItem(key, createBulletImage(imageName == null ? "-" : imageName, client, canvas), label,
				new StringBuilder().append("showContent-").append(key).toString());
		positionMenuSprite();
		canvas.repaint();
	}

	/**
	 * Binds with this window as both the property listener and the parent frame, using the item's
	 * config rule; SilentException is swallowed.
	 */
	private final void attachGroup(String key, Sprite[] sprites, Hashtable rule) {
		try {
			bindSprites(canvas, this, this, key, sprites, rule);
		} catch (SilentException e) {
		}
	}

	/**
	 * Adds each non-null sprite to the canvas and tags it with the lookup name "grp-<key>", which
	 * makes it part of that section's group. Property changes from ChangeSupplier sprites go to
	 * the listener.
	 */
	private static void bindSprites(final SpriteCanvas canvas, final PropertyChangeListener listener, final Frame frame, final String theKey, final Sprite[] theSprites,
			final Hashtable rule) {
		for (int j = 0; j < theSprites.length; j++) {
			Sprite targetSprite = theSprites[j];
			if (targetSprite != null) {
				String key = new StringBuilder().append("grp-").append(theKey).toString();
				targetSprite.setLookupName(key);
				if (theSprites[j] instanceof ZoomPanel) {
					ZoomPanel zp = (ZoomPanel) theSprites[j];
					TextLabel2 view = zp.getView();
					view.setParentFrame(frame);
					// The "TextPanel:<view name>" name is what getTextPanel looks up.
					if (theSprites[j].getName() == null) {
						theSprites[j].setName(new StringBuilder().append("TextPanel:").append(view.getName()).toString());
					}
				}
				canvas.addSprite(theSprites[j]);
				if (theSprites[j] instanceof TextFieldPanel) {
					TextFieldPanel fieldPanel = (TextFieldPanel) theSprites[j];
					Sprite scrollPane = fieldPanel.getScrollBar(canvas);
					canvas.addSprite(scrollPane);
				} else if (theSprites[j] instanceof ToolbarWidget) {
					((ToolbarWidget) theSprites[j]).buildToolbar();
				}
				if (theSprites[j] instanceof ChangeSupplier) {
					PropertyChangeSupport pcs = ((ChangeSupplier) theSprites[j]).changeSupport();
					if (pcs != null) {
						pcs.addPropertyChangeListener(listener);
					}
				}

				// A "copy" rule stores "copy:<value>" as the button's user data, the same form the
				// copy branch of actionPerformed parses.
				if (rule.containsKey("copy")) {
					if (theSprites[j] instanceof Button2) {
						Button2 label = ((Button2) theSprites[j]);
						label.setUserData(new StringBuilder().append("copy:").append(rule.get("copy")).toString());
					}
				}
			}
		}
	}

	/**
	 * Enabling clears the overlay group. Disabling clears focus, centres the overlay and adds a
	 * grey blocker the size of the frame with a reconnect button that sends "tryReconnect".
	 */
	public void setInputEnabled(boolean inputEnabled) {
		this.inputEnabled = inputEnabled;
		if (this.inputEnabled) {
			canvas.clearGroup(disabledOverlayId);
			canvas.repaint();
		} else {
			canvas.clearFocus();
			Sprite overlay = canvas.getSprite(disabledOverlayId);
			overlay.addStep(new Keyframe(getWidth() / 2, getHeight() / 2));
			ColorBox2 blocker = new ColorBox2(2147483637, "---", Color.LIGHT_GRAY, getWidth(), getHeight());
			blocker.addStep(new Keyframe(0, 0, 0, -128));
			blocker.setUserData("Does nothing but block mouse");
			blocker.setLookupName(disabledOverlayId);
			canvas.addSprite(blocker);
			Button2 reconnectButton = new Button2(2147483642, "reconnectButton", "bluebutton-s", "bluebutton-s_hover", 80, 2,
					LocalText.getTextById(118), 16, Color.white, Color.black, "tryReconnect");
			reconnectButton.resize(200, 60);
			reconnectButton.setLookupName(disabledOverlayId);
			reconnectButton.addStep(new Keyframe(0, 0));
			canvas.addSprite(reconnectButton);
		}
	}

	/**
	 * A sprite counts as overflowing when posY + 3/4 of its height + 10 is greater than 477 (rectY
	 * + viewHeight). Example with posY 500 and height 40: bottom = 540, so the maximum is 540 -
	 * 373 = 167, the unit increment 3 and the block increment 8.
	 */
	public void updateScrollBar() {
		int maxScroll = 0;
		for (Object o : canvas.findPagesNamed(currentGroup)) {
			Sprite sprite = (Sprite) o;
			Keyframe frame = sprite.getTopStep();
			if (frame != null) {
				int bottom = frame.posY + sprite.getWidgetHeight() * 3 / 4 + 10;
				if (bottom > rectY + viewHeight) {
					maxScroll = Math.max(maxScroll, bottom - viewHeight);
				}
			}
		}
		if (maxScroll > 0) {
			scrollBar.setEnabled(true);
			scrollBar.setMinimum(1);
			scrollBar.setVisibleAmount(120);
			scrollBar.setMaximum(maxScroll);
			scrollBar.setUnitIncrement(maxScroll / 50);
			scrollBar.setBlockIncrement(maxScroll / 20);
			Keyframe location = LayoutItemFactory.centeredLocation(635, rectY, 17, viewHeight);
			canvas.getSprite(scrollbarSpriteId).addStep(location);
			scrollBar.doLayout();
			canvas.repaint();
		} else {
			// Without overflow the scrollbar is reset to 0, hidden and disabled.
			scrollBar.setValue(0);
			Sprite scrollbarSprite = canvas.getSprite(scrollbarSpriteId);
			scrollbarSprite.addStep(new Keyframe(0, 0, 0, 1F, 0.0F, 0, false));
			scrollBar.setEnabled(false);
		}
	}

	/**
	 * SIZE only recomputes the scroll range. HEIGHT and SPACEBELOW shift the following sprites by
	 * new minus old and recompute now and once more through a queued Expirable. FOCUS_CHANGED
	 * scrolls the focused sprite into view, and CLOSE_ALL_WINDOWS disposes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("SIZE".equals(event.getPropertyName())) {
			updateScrollBar();
		} else if ("HEIGHT".equals(event.getPropertyName()) || "SPACEBELOW".equals(event.getPropertyName())) {
			Sprite pf = (Sprite) event.getSource();
			Integer old = (Integer) event.getOldValue();
			int delta = (Integer) event.getNewValue() - old.intValue();
			if ("HEIGHT".equals(event.getPropertyName())) {
				// Only a HEIGHT change passes includeSize = true to the alignment.
				alignSprite(canvas, pf, delta, false, true);
			} else {
				alignSprite(canvas, pf, delta, false, false);
			}
			updateScrollBar();
			canvas.getAudioPlayer().enqueue(new Expirable(100000000L, "updateScrollbar") {
				@Override
				public void onExpire() {
					try {
						WhoisEditWindow.this.updateScrollBar();
					} catch (SilentException e) {
					}
				}
			});
		} else if ("FOCUS_CHANGED".equals(event.getPropertyName())) {
			// Treats posY as the sprite's centre. Example with scroll 0, posY 500 and height 40:
			// top = 500 - 20 - 104 = 376 and bottom = 416 > 373, so the value becomes 416 - 373 +
			// 40 = 83.
			Sprite pf = (Sprite) event.getNewValue();
			int scroll = scrollBar.getValue();
			int visibleTop = scroll;
			int visibleBottom = scroll + viewHeight;
			int pfLoc = pf.getTopStep().posY;
			pfLoc -= pf.getWidgetHeight() / 2;
			pfLoc -= rectY;
			int pfBottom = pfLoc + pf.getWidgetHeight();
			if (pfBottom > visibleBottom) {
				scrollBar.setValue(pfBottom - viewHeight + pf.getWidgetHeight());
			}
			Keyframe j1 = pf.getTopStep();
			int pfTop = j1.posY - pf.getWidgetHeight() / 2 - rectY;
			if (pfTop < visibleTop) {
				// Leaves a 20-pixel margin above a sprite that sits above the visible area.
				scrollBar.setValue(pfTop - 20);
			}
		} else if ("CLOSE_ALL_WINDOWS".equals(event.getPropertyName())) {
			dispose();
		}
	}

	/**
	 * Passes the arguments to canvas.alignChildren and swallows SilentException.
	 */
	public static void alignSprite(SpriteCanvas ci, Sprite pf1, int theBase, boolean unused, boolean includeSize) {
		try {
			ci.alignChildren(pf1, theBase, unused, includeSize);
		} catch (SilentException e) {
		}
	}

	/**
	 * Walks up the component parents and returns the first WhoisEditWindow, or null if there is
	 * none.
	 */
	public static WhoisEditWindow findOwner(SpriteCanvas canvas) {
		Component p = canvas.getParent();
		while (p != null && !(p instanceof WhoisEditWindow))
			p = p.getParent();
		return (WhoisEditWindow) p;
	}

	public void setSectionData(Hashtable sectionData) {
		try {
			this.sectionData = sectionData;
		} catch (SilentException exception) {
		}
	}

	public Hashtable getSectionData() {
		return sectionData;
	}

	public void setSpacing(int spacing) {
		try {
			this.spacing = spacing;
		} catch (SilentException exception) {
		}
	}

	public int getSpacing() {
		return spacing;
	}

	public void setPageOffset(int pageOffset) {
		try {
			this.pageOffset = pageOffset;
		} catch (SilentException exception) {
		}
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public Hashtable getEntries() {
		return entries;
	}

	/**
	 * Leaves the event bus after the frame is disposed, so CLOSE_ALL_WINDOWS no longer reaches
	 * this window.
	 */
	@Override
	public void dispose() {
		try {
			super.dispose();
			AppContext2.eventBus.removeListenerAndProxies(this);
		} catch (SilentException exception) {
		}
	}

	/**
	 * Returns null instead of raising SilentException when the image cannot be loaded.
	 */
	private static AnimatedImage createBulletImage(String path, ClientContext client, SpriteCanvas canvas) {
		try {
			return client.loadImage(path, canvas);
		} catch (SilentException e) {
			return null;
		}
	}

	/**
	 * Accepts only Sprite objects with a non-null name that starts with the prefix.
	 */
	private static class PrefixFilter implements Filter2 {

		public String prefix;

		public PrefixFilter(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public boolean test(Object o) {
			try {
				if (o instanceof Sprite) {
					String name = ((Sprite) o).getName();
					if (name == null) {
						return false;
					}
					return name.startsWith(prefix);
				}
				return false;
			} catch (SilentException e) {
				return false;
			}
		}
	}

	/**
	 * Finds a panel by the "TextPanel:<group>" name that bindSprites gives to unnamed ZoomPanels;
	 * returns null for any other sprite type.
	 */
	public TextLabel2 getTextPanel(String group) {
		Sprite groupPanel = canvas.getSprite(new StringBuilder().append("TextPanel:").append(group).toString());
		if (groupPanel instanceof ZoomPanel) {
			return ((ZoomPanel) groupPanel).getView();
		} else {
			return null;
		}
	}

	/**
	 * Lets the controller call the private handler; SilentException is swallowed.
	 */
	public static void dispatchResult(WhoisEditWindow window, ConfigNode packetData) {
		try {
			window.handleWhoisResult(packetData);
		} catch (SilentException e) {
		}
	}

	/**
	 * Returns the value it was given, or false if SilentException is raised.
	 */
	public static boolean setClosePending(WhoisEditWindow window, boolean closePending) {
		try {
			window.closePending = closePending;
			return closePending;
		} catch (SilentException e) {
			return false;
		}
	}

	public static String getNick(WhoisEditWindow window) {
		return window.nick;
	}
}
