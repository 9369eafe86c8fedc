/*
 * Draws and drives the challenge list on a sprite canvas. setTool takes the canvas, context,
 * message factory and connection from the game sink and attaches this object as key, mouse and
 * screen listener once. hide() rebuilds the "Main" item with a background, a title, a refresh
 * button and one row per entry; for the chosen entry it adds details, players and an optional join
 * button, then runs the game's script. show() detaches the listeners, empties the canvas and shuts
 * down any tutorial, while row clicks, refresh and join arrive as action commands.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import evnotix.tutorial.EvnoTixTutorial;

/**
 * The open challenges of the SmileyWars window: the list ("GameEntryBack:i"), the chosen
 * challenge with its players, and the buttons to refresh the list and to join.
 */
public class ChallengeScreen implements ToolPanelListener {

	private static final String BUTTON = "pics/smileywars/_interface/buttons/button-large-noglow";

	private GameEventSink game;
	private SpriteCanvas screen;
	private ClientContext context;
	private ConfigNode messages;
	private NetConnection sender;
	private List<ItemDefinition> entries = new ArrayList<ItemDefinition>();
	/** The chosen challenge, -1 while none is. */
	public int selectedIndex = -1;
	private boolean popupOpen;
	private boolean listenersAttached;
	private EvnoTixTutorial tutorial;

	/**
	 * Nothing is redrawn here; update() does that. If the list shrank past the selection, the
	 * selection is dropped: index 3 with 3 entries becomes -1.
	 */
	public void setEntries(List<ItemDefinition> entries) {
		this.entries = entries;
		if (selectedIndex >= entries.size())
			selectedIndex = -1;
	}

	/** Shows the list again after it changed. */
	public void update() {
		hide();
	}

	@Override
	public void setTool(GameEventSink game) {
		this.game = game;
		this.screen = game.getShape();
		this.context = game.getSound();
		this.messages = game.getWeather();
		this.sender = game.getWorld();
		// The flag keeps repeated setTool calls from adding the listeners twice; show() clears it,
		// so the next setTool attaches them again.
		if (!listenersAttached) {
			listenersAttached = true;
			screen.addKeyListener(this);
			screen.addMouseListener(this);
			screen.addMouseMotionListener(this);
			screen.setScreenListener(this);
		}
	}

	@Override
	public void show() {
		if (tutorial != null)
			tutorial.shutdown();
		screen.removeKeyListener(this);
		screen.removeMouseListener(this);
		screen.removeMouseMotionListener(this);
		screen.setScreenListener(null);
		screen.removeAll();
		listenersAttached = false;
	}

	@Override
	public void hide() {
		// Each rebuild starts from scratch: the previous "Main" item goes before a new one is
		// created at 0,0.
		screen.removeNamed("Main");
		screen.createItem("Main").addStep(new Keyframe(0, 0));
		TiledImage background = new TiledImage(0, "Background", context.loadImage("pics/smileywars/panel_pattern.gif"), 3, 1, 0, 0);
		background.setLookupName("Main");
		background.addStep(new Keyframe(screen.getCanvasWidth() / 2, screen.getCanvasHeight() / 2));
		screen.addSprite(background);
		addLabel("Herausforderungen", 16, 20, 37);
		addButton("RefreshText", "Aktualisieren", "Refresh", 560, 37);
		// Rows sit at x 160 and step 40 from y 90, so entry 0 is at 90 and entry 2 at 170.
		int y = 90;
		for (int i = 0; i < entries.size(); i++) {
			ItemDefinition entry = entries.get(i);
			// For example, name "Duell" with 2 tags, category 4 and tradeable set gives "Duell
			// (2/4) *".
			String text = entry.name + " (" + entry.tags.size() + "/" + entry.category + ")" + (entry.tradeable ? " *" : "");
			// Name and command are both "GameEntryBack:i", which actionPerformed parses back into
			// the index; the selected row is drawn yellow.
			Button2 line = new Button2(2, "GameEntryBack:" + i, BUTTON, BUTTON + "_hover", 45, 5, text, 12, i == selectedIndex ? Color.YELLOW : Color.WHITE, Color.BLACK, "GameEntryBack:" + i, false, true);
			line.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			line.setLookupName("Main");
			line.addStep(new Keyframe(160, y));
			screen.addSprite(line);
			y += 40;
		}
		// The details rely on selectedIndex lying within entries, which setEntries enforces.
		if (selectedIndex >= 0) {
			ItemDefinition entry = entries.get(selectedIndex);
			addLabel(entry.name + " - " + entry.description, 14, 350, 90);
			addLabel("Stufe " + entry.slot + " bis " + entry.rarity + ", Nahrung " + entry.id, 12, 350, 120);
			int py = 160;
			for (ItemDefinition.Tag player : entry.tags) {
				// A tag value below 0 leaves out the "(Stufe n)" suffix.
				addLabel(player.key + (player.value >= 0 ? " (Stufe " + player.value + ")" : ""), 12, 350, py);
				py += 20;
			}
			if (entry.enabled)
				addButton("Join", "Beitreten", "Join", 570, 480);
		}
		game.runScript();
	}

	private final void addButton(String name, String text, String command, int x, int y) {
		Button2 button = new Button2(2, name, BUTTON, BUTTON + "_hover", 45, 5, text, 12, Color.WHITE, Color.BLACK, command, false, true);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setLookupName("Main");
		button.addStep(new Keyframe(x, y));
		screen.addSprite(button);
	}

	/**
	 * left is the label's left edge, but the keyframe takes its centre: left 20 with a text width
	 * of 180 gives x 110.
	 */
	private final void addLabel(String text, int size, int left, int y) {
		TextSpan label = new TextSpan(null, 1, text, size, 1, Color.WHITE, Color.BLACK, -1);
		label.setLookupName("Main");
		label.addStep(new Keyframe(left + label.getTextWidth() / 2, y));
		screen.addSprite(label);
	}

	/**
	 * Action type 0 (refresh) goes with empty text and 0; type 2 (join) goes with the entry's name
	 * and id.
	 */
	private final void sendAction(int type, String text, int data) {
		ConfigNode action = messages.createNode("CHALLENGE_ACTION");
		action.putInt("ACTION_TYPE", type);
		action.putString("TEXT_DATA", text);
		action.putData("DATA1", data);
		sender.sendMessage(action);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A tutorial can veto a command before anything else runs; commands it allows are passed
		// on to it too.
		if (tutorial != null && !tutorial.isAllowed(e.getActionCommand()))
			return;
		if (tutorial != null)
			tutorial.actionPerformed(e);
		// "Close Popup" is tested before popupOpen, so it still gets through while every other
		// command is ignored.
		if (e.getActionCommand().equals("Close Popup")) {
			popupOpen = false;
			game.finish();
		} else if (popupOpen) {
			return;
		} else if (e.getActionCommand().startsWith("GameEntryBack:")) {
			// "GameEntryBack:2" yields index 2, and the screen is redrawn with that row chosen.
			selectedIndex = Integer.parseInt(e.getActionCommand().split(":")[1]);
			hide();
		} else if (e.getActionCommand().equals("Refresh")) {
			// Asks the server for the current list.
			sendAction(0, "", 0);
		} else if (e.getActionCommand().equals("Join") && selectedIndex >= 0 && tutorial == null) {
			// Joining is only sent when no tutorial is set.
			sendAction(2, entries.get(selectedIndex).name, entries.get(selectedIndex).id);
		}
	}

	@Override
	public void setTutorial(EvnoTixTutorial tutorial) {
		this.tutorial = tutorial;
	}

	@Override
	public boolean isActive() {
		return tutorial != null && tutorial.isRunning();
	}

	/** Mode 1 shows the text in a popup. */
	@Override
	public void setStatus(String text, byte mode) {
		// Modes other than 1 are ignored.
		if (mode == 1) {
			// The flag is set first, so list clicks stay blocked until the "Ok" button fires
			// "Close Popup".
			popupOpen = true;
			game.createField(20, text, new String[] { "Ok" }, new String[] { "Close Popup" })
					.addStep(new Keyframe(screen.getCanvasWidth() / 2, screen.getCanvasHeight() / 2));
		}
	}

	@Override
	public void setEnabled(boolean popupOpen) {
		// The parameter sets the popup flag directly; true blocks every command except "Close
		// Popup".
		this.popupOpen = popupOpen;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Escape only redraws the screen and keeps the current selection.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			hide();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}
