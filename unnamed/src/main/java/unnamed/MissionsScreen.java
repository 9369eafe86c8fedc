/*
 * Builds the missions panel as sprites on a shared canvas and reacts to its action commands.
 * setTool takes the canvas, client context, message node and connection from the game and
 * registers this object as key, mouse and screen listener. hide() rebuilds every sprite from the
 * missions list and the selection, and show() detaches the listeners and empties the canvas.
 * Clicking a list entry stores its index and rebuilds, and the confirm button sends a
 * MISSION_ACTION message with the selected mission's key. While a popup opened by setStatus is up,
 * every other command waits for "Close Popup".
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
 * The missions of the SmileyWars window: the list on the left ("Mission Click:i"), the chosen
 * mission with its rewards on the right and the button that starts it or collects its reward.
 */
public class MissionsScreen implements ToolPanelListener {

	/**
	 * Image base path for both button kinds; the hover image is this path plus "_hover".
	 */
	private static final String BUTTON = "pics/smileywars/_interface/buttons/button-large-noglow";

	private GameEventSink game;
	private SpriteCanvas screen;
	private ClientContext context;
	private ConfigNode messages;
	private NetConnection sender;
	private List<ModelSpec> missions = new ArrayList<ModelSpec>();
	/**
	 * Index into missions of the mission shown on the right, or -1 for none.
	 */
	private int selected = -1;
	/**
	 * While true, every command except "Close Popup" is ignored.
	 */
	private boolean popupOpen;
	/**
	 * Keeps setTool from adding the same listeners twice; show() clears it, so the next setTool
	 * registers again.
	 */
	private boolean listenersAttached;
	private EvnoTixTutorial tutorial;

	/**
	 * Keeps the selection only while it still indexes the new list. The screen does not change
	 * until the next hide().
	 */
	public void setMissions(List<ModelSpec> missions) {
		this.missions = missions;
		if (selected >= missions.size())
			selected = -1;
	}

	@Override
	public void setTool(GameEventSink game) {
		this.game = game;
		this.screen = game.getShape();
		this.context = game.getSound();
		this.messages = game.getWeather();
		this.sender = game.getWorld();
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
		// A tutorial set earlier is shut down here, but the field keeps its reference.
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
		// Drops the previous "Main" group first, because hide() runs again on every selection and
		// on Escape.
		screen.removeNamed("Main");
		screen.createItem("Main").addStep(new Keyframe(0, 0));
		// Centred by placing its keyframe at half the canvas width and half the canvas height.
		TiledImage background = new TiledImage(0, "Background", context.loadImage("pics/smileywars/panel_pattern.gif"), 3, 1, 0, 0);
		background.setLookupName("Main");
		background.addStep(new Keyframe(screen.getCanvasWidth() / 2, screen.getCanvasHeight() / 2));
		screen.addSprite(background);
		addLabel("Missionen", 16, 20, 37);
		// Entries sit at x 160, starting at y 90 and 40 apart: entries 0, 1 and 2 land at y 90,
		// 130 and 170.
		int y = 90;
		for (int i = 0; i < missions.size(); i++) {
			ModelSpec mission = missions.get(i);
			// A mission that has both flags and the label "Alpha" reads "Neu: Alpha (erfüllt)";
			// with neither flag it is just "Alpha".
			String text = (mission.visible ? "Neu: " : "") + mission.label + (mission.selectable ? " (erf\u00fcllt)" : "");
			// The command ends in the list index, which actionPerformed parses back; the selected
			// entry is yellow and the others are white.
			Button2 entry = new Button2(2, "GameEntryBack:" + i, BUTTON, BUTTON + "_hover", 45, 5, text, 12, i == selected ? Color.YELLOW : Color.WHITE, Color.BLACK, "Mission Click:" + i, false, true);
			entry.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			entry.setLookupName("Main");
			entry.addStep(new Keyframe(160, y));
			screen.addSprite(entry);
			y += 40;
		}
		if (selected >= 0) {
			ModelSpec mission = missions.get(selected);
			addLabel(mission.label, 14, 350, 90);
			TextSpan description = new TextSpan(null, 1, mission.text, 12, 1, Color.WHITE, Color.BLACK, 300);
			description.setLookupName("Main");
			// x is left plus half the text width, so a text 300 wide at left 350 gets x 500.
			description.addStep(new Keyframe(350 + description.getTextWidth() / 2, 150));
			screen.addSprite(description);
			StringBuilder rewards = new StringBuilder("Belohnung:");
			// Slots (50, tag 0) and (20, tag 1) give "Belohnung: 50 Gold 20 Erfahrung"; any tag
			// other than 0 counts as Erfahrung.
			for (ModelSpec.Slot reward : mission.slots)
				rewards.append(' ').append(reward.value).append(reward.tag == 0 ? " Gold" : " Erfahrung");
			addLabel(rewards.toString(), 12, 350, 400);
			// The button appears only for an editable mission that is neither hidden nor
			// read-only; its label depends on selectable.
			if (mission.editable && !mission.hidden && !mission.readOnly) {
				Button2 confirm = new Button2(2, "Confirm", BUTTON, BUTTON + "_hover", 45, 5, mission.selectable ? "Belohnung abholen" : "Mission starten", 12, Color.WHITE, Color.BLACK, "Confirm Click", false, true);
				confirm.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				confirm.setLookupName("Main");
				confirm.addStep(new Keyframe(570, 480));
				screen.addSprite(confirm);
			}
		}
		game.runScript();
	}

	private final void addLabel(String text, int size, int left, int y) {
		TextSpan label = new TextSpan(null, 1, text, size, 1, Color.WHITE, Color.BLACK, -1);
		label.setLookupName("Main");
		label.addStep(new Keyframe(left + label.getTextWidth() / 2, y));
		screen.addSprite(label);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A tutorial can veto a command, and commands it allows are passed on to it.
		if (tutorial != null && !tutorial.isAllowed(e.getActionCommand()))
			return;
		if (tutorial != null)
			tutorial.actionPerformed(e);
		// Checked before popupOpen, so it is the one command that still works while a popup is up.
		if (e.getActionCommand().equals("Close Popup")) {
			popupOpen = false;
			game.finish();
		} else if (popupOpen) {
			return;
		} else if (e.getActionCommand().startsWith("Mission Click:")) {
			// "Mission Click:3" splits into "Mission Click" and "3", which selects index 3.
			selected = Integer.parseInt(e.getActionCommand().split(":")[1]);
			// Rebuilding redraws the new selection in yellow and shows its details.
			hide();
		} else if (e.getActionCommand().equals("Confirm Click") && selected >= 0) {
			// Starts the mission, or collects its reward once it is done.
			ConfigNode action = messages.createNode("MISSION_ACTION");
			// Action type 0 is sent in both cases; only the key tells which mission.
			action.putInt("ACTION_TYPE", 0);
			action.putData("DATA1", missions.get(selected).key);
			sender.sendMessage(action);
		}
	}

	@Override
	public void setTutorial(EvnoTixTutorial tutorial) {
		this.tutorial = tutorial;
	}

	/**
	 * True only while a tutorial is set and still running.
	 */
	@Override
	public boolean isActive() {
		return tutorial != null && tutorial.isRunning();
	}

	/** Mode 1 shows the text in a popup. */
	@Override
	public void setStatus(String text, byte mode) {
		// Any mode other than 1 is ignored. The flag is set before the field is created, so other
		// commands stop at once.
		if (mode == 1) {
			popupOpen = true;
			game.createField(20, text, new String[] { "Ok" }, new String[] { "Close Popup" })
					.addStep(new Keyframe(screen.getCanvasWidth() / 2, screen.getCanvasHeight() / 2));
		}
	}

	@Override
	public void setEnabled(boolean popupOpen) {
		// Sets the same flag that an open popup sets: true blocks commands until "Close Popup".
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
		// Escape rebuilds the screen from the current list and selection; every other key does
		// nothing.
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
