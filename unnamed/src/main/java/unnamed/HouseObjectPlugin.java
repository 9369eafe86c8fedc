/*
 * Provides the map-editor plugin for house objects. setContext must run first: it stores the
 * editor context and adds a HOUSES layer under ALL_OBJECTS. initialize then builds the name and
 * owner inputs that createObject reads. Objects are stored as type 3 with data "name,playerId;1".
 * getObjectLabel and isApplicable parse that same format back, and a menu check box toggles the
 * layer.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

import smileywars.datastructures.MapHeader;

import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

public class HouseObjectPlugin implements ObjectPlugin {

	private static final String NAME = "House";
	private static final String IMAGE_PATH = "pics/smileywars/gameobjects/building_respawn-house.gif";
	private static final String LAYER_NAME = "HOUSES";

	private JComboBox ownerBox;
	private JTextField nameField;
	private ObjectsPlugin editorContext;
	private SpriteCanvas world;

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return IMAGE_PATH;
	}

	@Override
	public void setContext(ObjectsPlugin editorContext) {
		this.editorContext = editorContext;
		world = editorContext.getMapView();
		world.addNamedItem(LAYER_NAME, "ALL_OBJECTS");
		Sprite sprite = world.getSprite(LAYER_NAME);
		// This step is repeated by handleAction when the box is checked, so the layer starts in
		// that state.
		sprite.addStep(new Keyframe(0, 0));
	}

	@Override
	public void initialize() {
		MapHeader header = editorContext.getHeader();
		JPanel panel = editorContext.getPanel();
		// Rebuilds the panel from scratch on each call and replaces the fields that createObject
		// reads.
		panel.removeAll();
		panel.setLayout(new GridLayout(0, 2));
		// name
		JLabel nameLabel = new JLabel("Name:");
		panel.add(nameLabel);
		nameField = new JTextField();
		panel.add(nameField);
		// owner
		JLabel ownerLabel = new JLabel("Owner:");
		panel.add(ownerLabel);
		int numPlayers = header.numPlayers;
		// Index 0 is "None" and index i holds the text of i; with 4 players the choices are None,
		// 1, 2, 3, 4.
		String[] owners = new String[numPlayers + 1];
		owners[0] = "None";

		for (int i = 1; i < header.numPlayers + 1; i++) {
			owners[i] = i + "";
		}

		ownerBox = new JComboBox<>(owners);
		panel.add(ownerBox);
		panel.getRootPane().repaint();
	}

	@Override
	public EditorObject createObject(EditorTile tile) {
		String value = (String) ownerBox.getSelectedItem();
		int owner = 0;

		if (!value.equals("None")) {
			owner = Integer.parseInt(value);
		}

		// Stores the owner zero-based: "None" gives -1 and choice "2" gives 1. getObjectLabel
		// reverses this.
		Integer playerId = owner - 1;
		// An empty name field falls back to the default name "Haus".
		// Commas and semicolons separate the data fields, so they are removed from the name.
		String name = nameField.getText().length() == 0 ? "Haus"
				: nameField.getText().replace(",", "").replace(";", "");
		StringBuilder builder = new StringBuilder();
		builder.append(name);
		builder.append(",");
		builder.append(playerId);
		builder.append(";");
		// This trailing "1" is the value isApplicable checks after the semicolon. For example,
		// name "Nord" with owner 3 yields "Nord,2;1".
		byte childrenFollow = 1;
		builder.append(childrenFollow);
		byte type = (byte) 3;
		return new EditorObject(tile, type, builder.toString(), getName());
	}

	@Override
	public String getObjectLabel(EditorObject obj) {
		String data = obj.data;
		String[] parts = data.split(";");
		// Takes the text before the first comma. Because createObject strips commas and semicolons
		// from names, that text is the whole name.
		String name = parts[0].split(",")[0];
		String[] parts2 = data.split(";")[0].split(",");
		int playerId = Integer.parseInt(parts2[1]);
		String owner = playerId < 0 ? "None" : "" + (playerId + 1);
		StringBuilder builder = new StringBuilder();
		builder.append("Haus mit Namen ");
		builder.append(name);
		builder.append(" gehört Spieler ");
		builder.append(owner);
		builder.append("!");
		return builder.toString();
	}

	@Override
	public void addMenuItems(JMenu modeMenu) {
		JCheckBoxMenuItem hmi = new JCheckBoxMenuItem("Show Houses");
		hmi.addActionListener(editorContext);
		hmi.setActionCommand(getName());
		modeMenu.add(hmi);
		// Clicking once checks the new box and fires its action through editorContext, so houses
		// start visible.
		hmi.doClick();
	}

	@Override
	public void handleAction(ActionEvent e) {
		if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
			world.getSprite(LAYER_NAME).addStep(new Keyframe(0, 0));
		} else {
			world.getSprite(LAYER_NAME).addStep(new Keyframe(0, 0, 0, 0));
		}
	}

	@Override
	public String getCategory() {
		return LAYER_NAME;
	}

	@Override
	public boolean isApplicable(byte type, String data) {
		// Data without a semicolon makes index 1 throw ArrayIndexOutOfBoundsException instead of
		// returning false.
		return type == 3 && data.split(";")[1].equals("1");
	}

}
