/*
 * Editor plugin for start-point objects of type byte 0, whose data is the zero-based player
 * number. setContext must come first: it stores the editor and map view and registers the
 * "StartPoints" layer with a first Keyframe step. initialize builds the player combo box that
 * createObject reads, so createObject needs initialize to have run. Players appear from 1 in the
 * combo box and in labels but are stored from 0. A checkbox menu item switches the layer between
 * its two keyframe forms through handleAction.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

/**
 * Places the start point of a player: type byte 0, data the zero-based player number. Every
 * player of the map needs one before the map passes the check.
 */
public class StartObjectType implements ObjectPlugin {

	private static final String NAME = "Start";
	private static final String ICON_PATH = "pics/smileywars/gameobjects/building_respawn-flag.gif";
	private static final String LAYER_NAME = "StartPoints";

	private ObjectsPlugin editor;
	private SpriteCanvas level;
	/**
	 * Stays null until initialize runs; createObject dereferences it.
	 */
	private JComboBox<String> playerBox;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		// The description returned is the icon path.
		return ICON_PATH;
	}

	@Override
	public void setContext(ObjectsPlugin context) {
		this.editor = context;
		this.level = context.getMapView();
		// The layer is registered under "ALL_OBJECTS" before its sprite is looked up on the next
		// line.
		this.level.addNamedItem(LAYER_NAME, "ALL_OBJECTS");
		this.level.getSprite(LAYER_NAME).addStep(new Keyframe(0, 0));
	}

	@Override
	public void initialize() {
		JPanel panel = editor.getPanel();
		panel.removeAll();
		panel.setLayout(new GridLayout(0, 2));
		panel.add(new JLabel("Spieler:"));
		// Players are shown from 1; the stored number starts at 0.
		String[] players = new String[editor.getHeader().numPlayers];
		// With numPlayers 3, the entries are "1", "2", "3"; picking "3" stores index 2.
		for (int i = 0; i < players.length; i++)
			players[i] = "" + (i + 1);
		playerBox = new JComboBox<String>(players);
		panel.add(playerBox);
		panel.getRootPane().repaint();
	}

	@Override
	public EditorObject createObject(EditorTile tile) {
		// The index is -1 when nothing is selected, for example when the header has no players,
		// and then no object is made.
		if (playerBox.getSelectedIndex() < 0)
			return null;
		return new EditorObject(tile, (byte) 0, "" + playerBox.getSelectedIndex(), getName());
	}

	@Override
	public String getObjectLabel(EditorObject obj) {
		// Adds 1 back to the stored index; data that is not a decimal number makes parseInt throw
		// NumberFormatException.
		return "Startpunkt von Spieler " + (Integer.parseInt(obj.data) + 1);
	}

	@Override
	public void addMenuItems(JMenu menu) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem("Show Startpoints");
		item.addActionListener(editor);
		// The editor receives the click as the listener, and the command string carries this
		// plugin's name.
		item.setActionCommand(getName());
		menu.add(item);
		// doClick ticks the new item and fires its action as a real click would.
		item.doClick();
	}

	@Override
	public void handleAction(ActionEvent e) {
		// A ticked item adds the two-argument Keyframe and an unticked one the four-argument form.
		if (((JCheckBoxMenuItem) e.getSource()).isSelected())
			level.getSprite(LAYER_NAME).addStep(new Keyframe(0, 0));
		else
			level.getSprite(LAYER_NAME).addStep(new Keyframe(0, 0, 0, 0));
	}

	@Override
	public String getCategory() {
		return LAYER_NAME;
	}

	@Override
	public boolean isApplicable(byte type, String data) {
		// Only the type byte decides; the data string is ignored.
		return type == 0;
	}
}
