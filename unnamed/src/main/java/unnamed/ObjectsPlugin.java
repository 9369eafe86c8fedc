/*
 * Keeps a set of map objects for each tile and, alongside it, one HoverImage sprite per object on
 * the map canvas, for the five object types registered here. onSelectionChanged registers the
 * types and builds the menu and the button tab; each clearSelection then refreshes the context
 * references and rebuilds sprites from objectsByTile. Tile clicks and onTileSelected add an object
 * of the active type, or remove it while the context reports dirty. Each recorded add or remove is
 * written through context.setTitle as an entry that setStatusText parses and inverts. Objects are
 * written to and read from documents as GAME_OBJECT nodes, and go to saves as the raw map.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import smileywars.datastructures.MapHeader;

import smileywarseditor.plugins.PluginSave;
import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

import unnamed.MapValidator.ValidationStatus;

public class ObjectsPlugin implements EditorPluginListener, ActionListener {
	public static final String NAME = "Objects";

	private EditorWindow context;

	/**
	 * Keyed by tile position and refreshed from the context in onSelectionChanged, clearSelection
	 * and onDocumentOpened; it turns clicked or parsed coordinates back into tiles.
	 */
	private Map<Point, EditorTile> tilesByPoint;

	private MapHeader header;

	private ClientContext tileSet;

	/**
	 * Toggle button for one object type, showing the tile set asset named by the type's
	 * description. Its constructor reads the outer plugin's tileSet, so tileSet must be assigned
	 * before any button is built.
	 */
	class TypeButton extends JToggleButton implements ActionListener {
		private static final long serialVersionUID = 1L;

		public final ObjectPlugin type;

		public TypeButton(ObjectPlugin type) {
			super(new ImageIcon(getTileSet(ObjectsPlugin.this).getAsset(type.getDescription()).getImage()));
			this.type = type;
			// 56*2 by 45*2 gives a 112 by 90 pixel button.
			setPreferredSize(new Dimension(56 * 2, 45 * 2));
			setSize(56 * 2, 45 * 2);
			addActionListener(this);
			setToolTipText(type.getName());
		}

		/**
		 * Selecting a button makes its type the one that tile clicks create and initializes that
		 * type; clearSelection initializes it again after each reload.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			activeButton = this;
			type.initialize();
		}
	}

	/**
	 * Null until the first button is clicked; addObjectsTab clicks the first button, so after
	 * setup it holds a type and addObject can fall back to it.
	 */
	public TypeButton activeButton;

	/**
	 * Last state of the show-objects menu item, applied again in clearSelection.
	 */
	private boolean visible = false;

	private SpriteCanvas mapView;

	/**
	 * Positions mapped to the objects placed there; removeObject drops emptied sets. The whole map
	 * is replaced on reload, on document open and on save restore.
	 */
	private HashMap<Point, Set<EditorObject>> objectsByTile;

	/**
	 * Indiziert, ob ein Reload vorliegt. Ist dies der Fall, wird keine neue
	 * HashMap für die Objekte angelegt.
	 */
	private boolean reloadPending = false;

	/**
	 * Each entry is a menu label, optionally followed by "|check" or "|checked" for a checkbox,
	 * where "checked" starts it selected; "-" adds a separator.
	 */
	private static final String[] menuItems = { "Objekte Anzeigen|checked" };

	/**
	 * Static and keyed by type name, so all instances share it and a repeated registration
	 * replaces the earlier type. Insertion order fixes the button order, the menu order and which
	 * type findObjectType tries first.
	 */
	private static final Map<String, ObjectPlugin> objectTypes = new LinkedHashMap<String, ObjectPlugin>();

	public static final String ALL_OBJECTS_KEY = "ALL_OBJECTS";

	@Override
	public void onSelectionChanged(EditorWindow context) {
		this.context = context;
		mapView = context.getTool();
		tilesByPoint = context.getTiles();
		header = context.getMapHeader();
		tileSet = context.getSidebar();

		// Types must be registered and given their context before buildMenu and addObjectsTab,
		// which both iterate this map.
		HouseObjectPlugin spawnType = new HouseObjectPlugin();
		objectTypes.put(spawnType.getName(), spawnType);
		FortressObjectPlugin flagType = new FortressObjectPlugin();
		objectTypes.put(flagType.getName(), flagType);
		WinzonePlugin winZoneType = new WinzonePlugin();
		objectTypes.put(winZoneType.getName(), winZoneType);
		ScriptObjectPlugin teleportType = new ScriptObjectPlugin();
		objectTypes.put(teleportType.getName(), teleportType);
		StartObjectType startType = new StartObjectType();
		objectTypes.put(startType.getName(), startType);

		for (ObjectPlugin type : objectTypes.values())
			type.setContext(this);

		// buildMenu can reach setObjectsVisible through the "checked" item, which needs mapView
		// assigned above.
		buildMenu(context.getMenuBar());

		JTabbedPane tabbedPane = context.getTabbedPane();
		addObjectsTab(tabbedPane);
	}

	private final void addObjectsTab(JTabbedPane tabbedPane) {
		JPanel panelButtons = new JPanel(new GridLayout(8, 3));

		ButtonGroup buttonGroup = new ButtonGroup();
		for (Entry<String, ObjectPlugin> entry : objectTypes.entrySet()) {
			TypeButton button = new TypeButton(entry.getValue());
			panelButtons.add(button);
			buttonGroup.add(button);
		}

		JScrollPane scrPanelButtons = new JScrollPane(panelButtons);

		panel = new JPanel();

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				scrPanelButtons, panel);

		splitPane.setDividerLocation(0.6);
		splitPane.setName(getPluginName());
		tabbedPane.addTab(NAME, splitPane);

		// Clicking the first button sets activeButton at once; this needs at least one registered
		// type, or getComponent(0) throws.
		TypeButton first = (TypeButton) panelButtons.getComponent(0);
		first.doClick();
	}

	private final void buildMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(getPluginName());

		for (int i = 0; i < menuItems.length; i++) {
			if (menuItems[i].equals("-"))
				menu.addSeparator();
			else if (menuItems[i].split("\\|").length > 1) {
				// For "Objekte Anzeigen|checked" the split yields the label and "checked", so a
				// checkbox is added and clicked once, which runs actionPerformed and makes objects
				// visible. A second part not starting with "check" adds nothing.
				String[] item = menuItems[i].split("\\|");

				if (item[1].startsWith("check")) {
					JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(
							item[0]);
					menuItem.addActionListener(this);
					menu.add(menuItem);

					if (item[1].equals("checked"))
						menuItem.doClick();
				}
			} else {
				JMenuItem menuItem = new JMenuItem(menuItems[i]);
				menuItem.addActionListener(this);
				menu.add(menuItem);
			}
		}

		for (Entry<String, ObjectPlugin> entry : objectTypes.entrySet()) {
			ObjectPlugin type = entry.getValue();
			type.addMenuItems(menu);
		}

		menuBar.add(menu);
	}

	@Override
	public void clearSelection() {
		mapView = context.getTool();
		tilesByPoint = context.getTiles();
		header = context.getMapHeader();

		// onSaveRequested and onDocumentOpened set reloadPending so that the next reload keeps the map they just
		// filled instead of replacing it with an empty one. The flag is cleared here, so only that
		// one reload is affected.
		if (!reloadPending)
			objectsByTile = new HashMap<Point, Set<EditorObject>>();
		else
			reloadPending = false;

		// The shared named item is recreated on every reload with one step at the origin;
		// setObjectsVisible then adds a step that shows or hides it.
		mapView.addNamedItem(ALL_OBJECTS_KEY, "Background");
		Sprite sprite = mapView.getSprite(ALL_OBJECTS_KEY);
		sprite.addStep(new Point2(0, 0));

		for (Entry<String, ObjectPlugin> entry : objectTypes.entrySet()) {
			ObjectPlugin type = entry.getValue();
			type.setContext(this);
		}

		this.setObjectsVisible(visible);
		// Runs after the reload flag is handled, so objects restored by onSaveRequested or
		// onDocumentOpened get their sprites back.
		this.syncObjectSprites();
		
		if (activeButton != null)
			activeButton.type.initialize();
	}

	/**
	 * Rebuilds one sprite per stored object, named "x:y:ID:data": an object with ID 1 and data
	 * "Domination" at (3, 4) becomes "3:4:1:Domination". The lookup name is the type's category,
	 * or ALL_OBJECTS_KEY when the type name is not registered.
	 */
	private final void syncObjectSprites() {
		for (Set<EditorObject> set : objectsByTile.values())
			for (EditorObject obj : set) {
				ObjectPlugin objectType = objectTypes.get(obj.objectTypeName);
				String lookupName = ALL_OBJECTS_KEY;
				if (objectType != null)
					lookupName = objectType.getCategory();
				int x = obj.tile.getPosition().x, y = obj.tile.getPosition().y;

				String spriteName = new StringBuilder().append(x).append(':').append(y).append(':').append(obj.ID).append(':').append(obj.data).toString();

				// The name goes to takeByName before a sprite is added under it, the same sequence
				// addObject uses.
				mapView.takeByName(spriteName);

				HoverImage button = new HoverImage(
						50000,
						spriteName,
						tileSet.getAsset(objectType.getDescription()),
						null,
						null,
						objectType.getName());
				button.setLookupName(lookupName);

				// Tile coordinates become the canvas's logical point, truncated to int for the
				// step.
				Point2D.Double p = context.toLogicalPoint(x, y);
				button.addStep(new Point2((int) p.x, (int) p.y));
				mapView.addSprite(button);
			}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Objekte Anzeigen")) {
			JCheckBoxMenuItem cbMenuItem = (JCheckBoxMenuItem) (e.getSource());
			setObjectsVisible(cbMenuItem.isSelected());
		} else if (e.getActionCommand().equals("Tile Click")) {
			// The clicked sprite's name must start with two integer fields x:y and only those are
			// read, so "5:7:0:2" resolves to tile (5, 7).
			String pos = ((Sprite) e.getSource()).getName();

			String[] coordinates = pos.split(":");

			int x = Integer.parseInt(coordinates[0]);
			int y = Integer.parseInt(coordinates[1]);

			EditorTile ed = this.tilesByPoint.get(new Point(x, y));

			// While the context is dirty a click removes an object of the active type; otherwise
			// it adds one. Clicks on unknown positions do nothing.
			if (ed != null && context.isDirty())
				onTileClickGame(ed);
			else if (ed != null && activeButton != null)
				onTileClickEditor(ed);

		} else {
			// Any other command equal to a registered type name is forwarded to that type.
			String key = e.getActionCommand();
			if (objectTypes.containsKey(key))
				objectTypes.get(e.getActionCommand()).handleAction(e);
		}
	}

	/**
	 * Builds a fresh object of the active type for the tile and removes the stored one equal to
	 * it, recording the change.
	 */
	private final void onTileClickGame(EditorTile tile) {
		if (activeButton != null)
			removeObject(tile, activeButton.type.createObject(tile), true);
	}

	/**
	 * Does nothing when the tile has no objects or obj is null. In read-only mode every object on
	 * the tile with obj's ID is first removed along with its sprite, whatever its data. Removing
	 * obj itself then depends on EditorObject equality within the set, and the title entry is
	 * written only when something was actually removed.
	 */
	private final void removeObject(EditorTile tile, EditorObject obj, boolean updateTitle) {
		if (this.objectsByTile.containsKey(tile.getPosition())) {
			String spriteName;

			if (obj != null) {
				Set<EditorObject> set = this.objectsByTile.get(tile.getPosition());
				int x = tile.getPosition().x, y = tile.getPosition().y;

				if (context.isReadOnly()) {
					Iterator<EditorObject> iterator = set.iterator();
					while (iterator.hasNext()) {
						EditorObject sameObj = iterator.next();
						if (sameObj.ID == obj.ID) {
							spriteName = new StringBuilder().append(x).append(':').append(y).append(':').append(sameObj.ID).append(':').append(sameObj.data).toString();
							
							mapView.takeByName(spriteName);
							iterator.remove();
						}
					}
				}

				spriteName = new StringBuilder().append(x).append(':').append(y).append(':').append(obj.ID).append(':').append(obj.data).toString();

				mapView.takeByName(spriteName);

				if (set.remove(obj) && updateTitle) {
					// Removing ID 0 with data "2" of type T at (3, 4) writes
					// "Objects#-°3°4°0°2°T", which setStatusText later turns back into an add.
					String title = new StringBuilder().append(getPluginName()).append("#-°").append(x)
							.append("°").append(y).append("°").append(obj.ID).append("°").append(obj.data).append("°")
							.append(obj.objectTypeName).toString();

					context.setTitle(title);
				}

				// Empty sets are dropped so that getSavedState, onDocumentChanged and getTileLabel only see
				// tiles that hold objects.
				if (set.size() == 0)
					this.objectsByTile.remove(tile.getPosition());
			}
		}
	}

	private final void onTileClickEditor(EditorTile tile) {
		if (activeButton != null)
			addObject(tile, activeButton.type.createObject(tile), true);

	}

	/**
	 * Creates the tile's set on first use. The sprite is rebuilt even when the set already held an
	 * equal object, but the "+" entry is written only for a new one and only when updateUndoStack
	 * is true; onDocumentOpened and setStatusText pass false, so loads and replays are not
	 * recorded again.
	 */
	private final void addObject(EditorTile tile, EditorObject obj, boolean updateUndoStack) {
		Set<EditorObject> set = null;
		String spriteName = null;

		if (this.objectsByTile.containsKey(tile.getPosition()))
			set = this.objectsByTile.get(tile.getPosition());
		else {
			set = new HashSet<EditorObject>();
			this.objectsByTile.put(tile.getPosition(), set);
		}

		if (obj != null) {
			ObjectPlugin objectType = objectTypes.get(obj.objectTypeName);
			// An unregistered type name falls back to the active button's type for category and
			// image, so activeButton must be set in that case.
			if (objectType == null)
				objectType = activeButton.type;
			String objectTypeName = objectType.getCategory();
			int x = tile.getPosition().x, y = tile.getPosition().y;

			spriteName = new StringBuilder().append(x).append(':').append(y).append(':').append(obj.ID).append(':').append(obj.data).toString();

			mapView.takeByName(spriteName);

			boolean addedNew = set.add(obj);

			HoverImage button = new HoverImage(
					50000,
					spriteName,
					tileSet.getAsset(objectType.getDescription()),
					null,
					null,
					objectType.getName());
			button.setLookupName(objectTypeName);

			Point2D.Double p = context.toLogicalPoint(x, y);
			button.addStep(new Point2((int) p.x, (int) p.y));
			mapView.addSprite(button);

			if (addedNew && updateUndoStack) {
				String title = new StringBuilder().append(getPluginName()).append("#+°").append(x)
						.append("°").append(y).append("°").append(obj.ID).append("°").append(obj.data).append("°")
						.append(obj.objectTypeName).toString();

				context.setTitle(title);
			}
		}
	}

	/**
	 * The shared sprite gets a two-argument step at the origin when shown and a four-argument zero
	 * step when hidden; a missing sprite is skipped, but the canvas still repaints.
	 */
	private final void setObjectsVisible(boolean visible) {
		this.visible = visible;

		Sprite sprite = mapView.getSprite(ALL_OBJECTS_KEY);
		if (sprite != null) {
			if (visible)
				sprite.addStep(new Point2(0, 0));
			else
				sprite.addStep(new Point2(0, 0, 0, 0));
		}

		mapView.repaint();
	}

	/**
	 * Same dispatch as a "Tile Click" but without the tile lookup; the called methods check
	 * activeButton themselves.
	 */
	@Override
	public void onTileSelected(EditorTile t) {
		if (context.isDirty())
			onTileClickGame(t);
		else
			onTileClickEditor(t);
	}

	@Override
	public void onMousePressed(MouseEvent e) {
	}

	@Override
	public void onMouseReleased(MouseEvent e) {
	}

	@Override
	public String getPluginName() {
		return NAME;
	}

	@Override
	public void onSaveRequested(PluginSave s) {
		reloadPending = true;
		// The first saved object must be the HashMap written by getSavedState.
		objectsByTile = (HashMap<Point, Set<EditorObject>>) s.objects[0];
	}

	/**
	 * Returns null instead of an empty save when no tile holds objects, which depends on
	 * removeObject dropping empty sets.
	 */
	@Override
	public PluginSave getSavedState() {
		if (objectsByTile.size() > 0)
			return new PluginSave(getPluginName(), objectsByTile);
		else
			return null;
	}

	private JPanel panel;

	public JPanel getPanel() {
		return panel;
	}

	public MapHeader getHeader() {
		return header;
	}

	/**
	 * Joins the labels of registered-type objects on the tile, each followed by "|": labels "A"
	 * and "B" give "A|B|" or "B|A|", since the set has no order. Tiles without such objects give
	 * "".
	 */
	@Override
	public String getTileLabel(EditorTile key) {
		String result = "";
		if (objectsByTile.containsKey(key.getPosition())) {
			Set<EditorObject> set = objectsByTile.get(key.getPosition());
			for (EditorObject editorObject : set) {
				ObjectPlugin objType = objectTypes.get(editorObject.objectTypeName);

				if (objType != null)
					result += objType.getObjectLabel(editorObject) + "|";
			}
		}
		if (result.length() > 0)
			return result;
		else return "";
	}

	public SpriteCanvas getMapView() {
		return mapView;
	}

	@Override
	public void onDocumentChanged(ConfigNode msg) {
		// Writes one GAME_OBJECT node per object with its byte ID, its data and a HEX_POSITION
		// child holding the map key's x and y; onDocumentOpened reads the same layout back.
		for (Entry<Point, Set<EditorObject>> objects : objectsByTile.entrySet()) {
			for (EditorObject obj : objects.getValue()) {
				ConfigNode message = msg.createNode("GAME_OBJECT");
				message.putByte("OBJECT_ID", obj.ID);
				message.putString("OBJECT_DATA", obj.data);

				ConfigNode messagePosition = message.createNode("HEX_POSITION");
				messagePosition.putInt("X_POSITION", objects.getKey().x);
				messagePosition.putInt("Y_POSITION", objects.getKey().y);
				message.setChild("HEX_POSITION", messagePosition);

				msg.add("GAME_OBJECT", message);
			}

		}
	}

	@Override
	public void onDocumentOpened(ConfigNode msg) {
		// Set so that the following clearSelection keeps the map built here instead of starting
		// empty.
		this.reloadPending = true;
		tilesByPoint = context.getTiles();

		objectsByTile = new HashMap<Point, Set<EditorObject>>();

		for (Iterator iterator = msg.getChildren("GAME_OBJECT").iterator(); iterator.hasNext();) {
			ConfigNode message = (ConfigNode) iterator.next();

			byte id = message.getByte("OBJECT_ID");
			String objectData = message.getString("OBJECT_DATA");

			ConfigNode messageP = message.getChild("HEX_POSITION");

			EditorTile tile = this.tilesByPoint.get(new Point(messageP.getInt("X_POSITION"),
					messageP.getInt("Y_POSITION")));

			String objectTypeName = findObjectType(id, objectData);

			// Objects on an unknown tile or accepted by no type are skipped; the rest are stored
			// under the matched type name without a title entry.
			if (objectTypeName != null && tile != null)
				addObject(tile, new EditorObject(tile, id, objectData, objectTypeName), false);
		}
	}

	/**
	 * Returns the name of the first type, in registration order, whose isApplicable accepts the
	 * pair, so an earlier type wins when several match; null if none does.
	 */
	private final String findObjectType(byte id, String objectData) {
		for (Iterator iterator = objectTypes.values().iterator(); iterator.hasNext();) {
			ObjectPlugin type = (ObjectPlugin) iterator.next();
			if (type.isApplicable(id, objectData))
				return type.getName();
		}
		return null;
	}

	@Override
	public ValidationStatus getPluginSettings() {
		// Start points are checked first, so a map failing both checks reports START_POINTS.
		if (header.gameMode != 3 && hasUnassignedStartPoints())
			return ValidationStatus.START_POINTS;
		if (header.gameMode == 2 && !hasEnoughWinZones())
			return ValidationStatus.WIN_ZONES;
		return ValidationStatus.OK;
	}

	/**
	 * Counts ID 1 objects whose data is "Domination". A count from 1 to 7 must divide evenly by
	 * numTeams, while zero or more than seven passes: 3 zones with 2 teams gives 3 % 2 = 1, so
	 * false, and 4 zones pass.
	 */
	private final boolean hasEnoughWinZones() {
		int winZoneCount = 0;

		for (Iterator<Entry<Point, Set<EditorObject>>> iterator = objectsByTile.entrySet().iterator(); iterator.hasNext();) {
			Entry<Point, Set<EditorObject>> entry = iterator.next();
			for (EditorObject editorObject : entry.getValue()) {
				if (editorObject.ID == 1 && editorObject.data.equals("Domination"))
					winZoneCount++;
			}
		}

		if (winZoneCount > 0 && winZoneCount <= 7)
			if (winZoneCount % header.numTeams != 0)
				return false;

		return true;
	}

	/**
	 * Marks each slot named by an ID 0 object's data, which must parse as an integer; slots at or
	 * above numPlayers are ignored. With 3 players and start points 0 and 2, slot 1 stays unset,
	 * so true; with zero players it returns false.
	 */
	private final boolean hasUnassignedStartPoints() {
		boolean[] playerSlots = new boolean[header.numPlayers];

		for (Iterator<Entry<Point, Set<EditorObject>>> iterator = objectsByTile.entrySet().iterator(); iterator.hasNext();) {
			Entry<Point, Set<EditorObject>> entry = iterator.next();
			for (EditorObject editorObject : entry.getValue()) {
				if (editorObject.ID == 0) {
					int slot = Integer.parseInt(editorObject.data);
					if (slot < playerSlots.length)
						playerSlots[slot] = true;
				}
			}
		}

		for (int i = 0; i < playerSlots.length; i++)
			if (!playerSlots[i])
				return true;

		return false;
	}

	@Override
	public void setStatusText(String tile) {
		// Entry format: <plugin>#<+|->°x°y°id°data°type; the recorded change is inverted
		if (tile.startsWith(getPluginName() + "#")) {
			tile = tile.split("#")[1];
			String[] arr = tile.split("°");

			// "Objects#+°3°4°1°Domination°T" splits into "+", 3, 4, 1, "Domination" and "T"; the
			// "+" removes that object again, while "-" would add it back.
			boolean addInsteadOfRemove = arr[0].equals("-");

			int x = Integer.parseInt(arr[1]);
			int y = Integer.parseInt(arr[2]);

			int objectId = Integer.parseInt(arr[3]);
			String objectData = arr[4];
			String objectTypeName = arr[5];

			EditorTile ed = tilesByPoint.get(new Point(x, y));
			if (ed != null) {
				EditorObject obj = new EditorObject(ed, (byte) objectId, objectData, objectTypeName);

				if (!addInsteadOfRemove)
					removeObject(ed, obj, false);
				else
					addObject(ed, obj, false);
			}
		}
		// The canvas repaints for every entry, including entries that belong to other plugins.
		mapView.repaint();
	}

	/**
	 * Gives {@link TypeButton} access to the tile set of the plugin.
	 * 
	 * @return the plugin's tile set
	 */
	public static ClientContext getTileSet(ObjectsPlugin plugin) {
		return plugin.tileSet;
	}

}
