/*
 * Lets the map editor place fortress objects. setContext must be called first: it stores the
 * objects editor and its map view and creates the display group that later methods look up.
 * initialize fills the editor's shared panel with a name field and an owner chooser. createObject
 * turns those inputs into a type-3 object whose data string getObjectLabel parses back and
 * isApplicable recognises. A menu checkbox adds a step to the group through handleAction whenever
 * it is toggled.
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

public class FortressObjectPlugin implements ObjectPlugin {
	
	private static final String NAME = "Fortress";
	
	private static final String ICON_PATH = "pics/smileywars/gameobjects/building_creation-house.gif";
	
	private static final String GROUP_NAME = "Fortresses";
	
	private ObjectsPlugin editor;
	
	private SpriteCanvas level;
	
	private JTextField nameField;
	
	private JComboBox ownerBox;

	
	@Override
	public String getName() {
		return NAME;
	}
	@Override
	public String getDescription() {
		return ICON_PATH;
	}
	
	@Override
	public void setContext(final ObjectsPlugin context) {
		this.editor = context;
		this.level = this.editor.getMapView();
		this.level.createGroup(GROUP_NAME, "ALL_OBJECTS");
		this.level.getGroup(GROUP_NAME).addStep(new Keyframe(0,0));
	}
	
	@Override
	public void initialize() {
		MapHeader header = this.editor.getHeader();
		JPanel panel = this.editor.getPanel();
		// The panel is shared, so its old controls are cleared first; otherwise calling this again
		// would keep adding rows.
		panel.removeAll();
		panel.setLayout(new GridLayout(0,2));
		final JLabel nameLabel = new JLabel("Name:");
		panel.add(nameLabel);
		this.nameField = new JTextField();
		panel.add(this.nameField);
		JLabel ownerLabel = new JLabel("Owner:");
		panel.add(ownerLabel);
		
		int numPlayers = header.numPlayers;
		// Index 0 is "None" and indexes 1..numPlayers hold the player numbers, so 4 players give
		// five entries.
		String[] contents = new String[numPlayers+1];
		contents[0] = "None";
		for (int i = 1; i < numPlayers+1; i++) {
			contents[i] = "" + i;
		}
		this.ownerBox = new JComboBox(contents);
		panel.add(this.ownerBox);
		panel.getRootPane().repaint();
	}
	@Override
	public EditorObject createObject(final EditorTile tile) {
		// Needs initialize to have built ownerBox and nameField first.
		String selectedItem = (String)this.ownerBox.getSelectedItem();
		Integer owner = 0;
		if (!selectedItem.equals("None")) {
			owner = Integer.parseInt(selectedItem);
		}
		// stored owner is zero-based, -1 means no owner
		owner = owner - 1;
		// Commas and semicolons are removed because they separate the fields, so "A,b;c" becomes
		// "Abc".
		String text = this.nameField.getText().replace(",", "").replace(";", "");
		String name = text.length() == 0 ? "Festung" : text;
		// data format: name,owner;0
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(",").append(owner).append(";").append(0);
		return new EditorObject(tile, (byte) 3, builder.toString(), getName());
	}
	
	@Override
	public void addMenuItems(JMenu menu) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem("Show " + GROUP_NAME);
		item.addActionListener(this.editor);
		item.setActionCommand(getName());
		menu.add(item);
		// Clicking it once starts the item selected and fires the editor's listener with this
		// plugin's name as the command.
		item.doClick();
	}
	@Override
	public String getObjectLabel(final EditorObject obj) {
		String data = obj.data;
		String[] splitted = data.split(";");
		String[] split = splitted[0].split(",");
		String name = split[0];
		split = splitted[0].split(",");
		int owner = Integer.parseInt(split[1]);
		// Reverses the shift in createObject: a stored 1 is shown as 2, and -1 is shown as "None".
		String ownersText = "" + (owner < 0 ? "None" : owner + 1);
		StringBuilder buffer = new StringBuilder();
		buffer.append("Festung mit Namen ").append(name).append(" gehört Spieler ").append(ownersText).append("!");
		return buffer.toString();
	}
	@Override
	public void handleAction(final ActionEvent event) {
		// The step added to the group differs depending on whether the checkbox is now selected.
		if (((JCheckBoxMenuItem)event.getSource()).isSelected()) {
			this.level.getGroup(GROUP_NAME).addStep(new Keyframe(0, 0));
		} else {
			this.level.getGroup(GROUP_NAME).addStep(new Keyframe(0, 0, 0,0));
		}
	}
	@Override
	public String getCategory() {
		return GROUP_NAME;
	}
	
	@Override
	public boolean isApplicable(final byte type, final String data) {
		// Matches the trailing ";0" that createObject writes after the name and owner.
		return (type == 3 && data.split(";")[1].equals("0"));
	}
}
