package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import smileywars.datastructures.MapHeader;

import smileywarseditor.plugins.PluginSave;
import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

/**
 * The SmileyWars map editor window. The map is shown as hex tiles on a sprite canvas; the tabs on
 * the right belong to the plugins (terrain, objects), and the plugin of the selected tab receives
 * the tile clicks. Maps are saved on and loaded from the game server, or kept in a local file.
 * <p>
 * Tile positions are hex positions: x along a row, y down the rows, where each row starts half a
 * tile further left than the one above. The grid (screen) position counts whole columns per row,
 * odd rows being drawn half a tile to the right.
 */
public class EditorFrame implements EditorWindow, ActionListener {

	private static final int TILE_WIDTH = 56, TILE_HEIGHT = 45, ROW_HEIGHT = 34;

	private final ClientContext context;
	private final JFrame frame;
	private final boolean canManageMaps, canDownloadMaps;
	private final SpriteCanvas mapView;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JMenuBar menuBar = new JMenuBar();
	private final JLabel statusLine = new JLabel(" ");
	private final List<EditorPluginListener> plugins = new ArrayList<EditorPluginListener>();
	/** Entries recorded by the plugins through setTitle, newest first. */
	private final Deque<String> undoEntries = new ArrayDeque<String>();
	private final Map<Point, EditorTile> tiles = new LinkedHashMap<Point, EditorTile>();
	private MapHeader header;
	/** Team of each player, as sent in the TEAM_NUMBER list. */
	private byte[] teams;
	private NetConnection connection;
	private ConfigNode protocol;
	private MapManagerFrame mapManager;
	private boolean eraseMode, eraseAll;

	public EditorFrame(ClientContext context, JFrame reuseFrame, boolean canManageMaps, boolean canDownloadMaps) {
		this.context = context;
		this.canManageMaps = canManageMaps;
		this.canDownloadMaps = canDownloadMaps;
		if (reuseFrame == null) {
			reuseFrame = new JFrame();
		} else {
			reuseFrame.getContentPane().removeAll();
		}
		this.frame = reuseFrame;
		frame.setTitle("SmileyWars Karteneditor");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		createMap("Neue Karte", (byte) 12, (byte) 10, (byte) 2, (byte) 2, (byte) 1);
		mapView = new SpriteCanvas(context, 800, 600);
		mapView.setScreenListener(this);
		mapView.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				getActivePlugin().onMousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				getActivePlugin().onMouseReleased(e);
			}
		});
		buildMenu();
		frame.setJMenuBar(menuBar);
		buildTiles();

		JScrollPane mapScroller = new JScrollPane(mapView);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapScroller, tabs);
		split.setResizeWeight(1.0);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.getContentPane().add(statusLine, BorderLayout.SOUTH);

		// the plugins fill their tabs once the tabs are in the frame (they repaint its root pane)
		plugins.add(new TileEditorPlugin());
		plugins.add(new ObjectsPlugin());
		for (EditorPluginListener plugin : plugins)
			plugin.onSelectionChanged(this);
		frame.setSize(1100, 720);
		frame.setVisible(true);
		reloadPlugins();
	}

	private final void buildMenu() {
		JMenu file = new JMenu("Datei");
		addItem(file, "Neue Karte");
		addItem(file, "Auf Server speichern");
		addItem(file, "Kartenverwaltung");
		file.addSeparator();
		addItem(file, "Lokal speichern");
		addItem(file, "Lokal laden");
		menuBar.add(file);
		JMenu edit = new JMenu("Bearbeiten");
		addItem(edit, "R\u00fcckg\u00e4ngig");
		JCheckBoxMenuItem erase = new JCheckBoxMenuItem("Objekte l\u00f6schen");
		erase.addActionListener(this);
		edit.add(erase);
		JCheckBoxMenuItem eraseAllItem = new JCheckBoxMenuItem("Gleiche Objekte eines Feldes l\u00f6schen");
		eraseAllItem.addActionListener(this);
		edit.add(eraseAllItem);
		menuBar.add(edit);
	}

	private final void addItem(JMenu menu, String label) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(this);
		menu.add(item);
	}

	private final void createMap(String name, byte xSize, byte ySize, byte players, byte teamCount, byte mode) {
		header = new MapHeader();
		header.mapName = name;
		header.xSize = xSize;
		header.ySize = ySize;
		header.numPlayers = players;
		header.numTeams = teamCount;
		header.gameMode = mode;
		header.maxUnits = 10;
		teams = new byte[players];
		for (int i = 0; i < players; i++)
			teams[i] = (byte) (i % teamCount);
		tiles.clear();
		for (int row = 0; row < ySize; row++)
			for (int col = 0; col < xSize; col++) {
				Point position = toTilePoint(col, row);
				tiles.put(position, new EditorTile(position, TileType.PLAINS));
			}
		undoEntries.clear();
	}

	/** Puts one clickable sprite per tile on a fresh canvas. */
	private final void buildTiles() {
		mapView.removeAll();
		mapView.setCanvasSize(header.xSize * TILE_WIDTH + TILE_WIDTH / 2, header.ySize * ROW_HEIGHT + TILE_HEIGHT);
		mapView.setPreferredSize(new Dimension(header.xSize * TILE_WIDTH + TILE_WIDTH / 2, header.ySize * ROW_HEIGHT + TILE_HEIGHT));
		for (EditorTile tile : tiles.values())
			addTileSprite(tile);
		mapView.revalidate();
		mapView.repaint();
	}

	private final void addTileSprite(EditorTile tile) {
		String name = tile.getPosition().x + ":" + tile.getPosition().y;
		mapView.takeByName(name);
		// the same image when hovered: a sprite with a hover image is what the canvas reports clicks of;
		// below depth 0, the depth of the objects' groups (ObjectsPlugin), so the objects lie on it
		AnimatedImage image = context.getAsset(tile.getType().getSpriteKey(1));
		HoverImage sprite = new HoverImage(-1, name, image, image, null, "Tile Click");
		Point2D.Double p = toLogicalPoint(tile.getPosition().x, tile.getPosition().y);
		sprite.addStep(new Point2((int) p.x, (int) p.y));
		mapView.addSprite(sprite);
	}

	/** Lets every plugin take up the current map, view and header again. */
	private final void reloadPlugins() {
		for (EditorPluginListener plugin : plugins)
			plugin.clearSelection();
		mapView.repaint();
	}

	private final EditorPluginListener getActivePlugin() {
		String name = tabs.getSelectedComponent() == null ? null : tabs.getSelectedComponent().getName();
		for (EditorPluginListener plugin : plugins)
			if (plugin.getPluginName().equals(name))
				return plugin;
		return plugins.get(0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (e.getSource() == mapView && command != null && command.matches("-?\\d+:\\d+")) {
			// the map canvas reports a click by the name of the tile sprite under the mouse ("x:y");
			// the plugins take it as a "Tile Click" coming from that sprite
			e = new ActionEvent(mapView.getSprite(command), e.getID(), "Tile Click");
			command = "Tile Click";
		}
		if ("Tile Click".equals(command)) {
			getActivePlugin().actionPerformed(e);
			String[] position = ((Sprite) e.getSource()).getName().split(":");
			EditorTile tile = tiles.get(new Point(Integer.parseInt(position[0]), Integer.parseInt(position[1])));
			if (tile != null)
				showTileLabels(tile);
		} else if ("Neue Karte".equals(command)) {
			askNewMap();
		} else if ("Auf Server speichern".equals(command)) {
			saveOnServer();
		} else if ("Kartenverwaltung".equals(command)) {
			if (mapManager == null)
				mapManager = new MapManagerFrame(this);
			mapManager.setVisible(true);
			sendCommand("Refresh");
		} else if ("Lokal speichern".equals(command)) {
			saveLocally();
		} else if ("Lokal laden".equals(command)) {
			loadLocally();
		} else if ("R\u00fcckg\u00e4ngig".equals(command)) {
			String entry = undoEntries.poll();
			if (entry != null)
				for (EditorPluginListener plugin : plugins)
					plugin.setStatusText(entry);
		} else if ("Objekte l\u00f6schen".equals(command)) {
			eraseMode = ((JCheckBoxMenuItem) e.getSource()).isSelected();
		} else if ("Gleiche Objekte eines Feldes l\u00f6schen".equals(command)) {
			eraseAll = ((JCheckBoxMenuItem) e.getSource()).isSelected();
		}
	}

	private final void showTileLabels(EditorTile tile) {
		StringBuilder text = new StringBuilder().append(tile.getPosition().x).append(':').append(tile.getPosition().y)
				.append(' ').append(tile.getType());
		for (EditorPluginListener plugin : plugins) {
			String label = plugin.getTileLabel(tile);
			if (label != null && label.length() > 0)
				text.append("  ").append(label);
		}
		statusLine.setText(text.toString());
	}

	private final void askNewMap() {
		JTextField name = new JTextField(header.mapName), width = new JTextField("" + header.xSize),
				height = new JTextField("" + header.ySize), players = new JTextField("" + header.numPlayers),
				teamCount = new JTextField("" + header.numTeams), mode = new JTextField("" + header.gameMode);
		JPanel panel = new JPanel(new GridLayout(0, 2));
		String[] labels = { "Name:", "Breite:", "H\u00f6he:", "Spieler:", "Teams:", "Spielmodus:" };
		JTextField[] fields = { name, width, height, players, teamCount, mode };
		for (int i = 0; i < labels.length; i++) {
			panel.add(new JLabel(labels[i]));
			panel.add(fields[i]);
		}
		if (JOptionPane.showConfirmDialog(frame, panel, "Neue Karte", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		try {
			createMap(name.getText(), Byte.parseByte(width.getText()), Byte.parseByte(height.getText()),
					Byte.parseByte(players.getText()), Byte.parseByte(teamCount.getText()), Byte.parseByte(mode.getText()));
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(frame, "Ung\u00fcltige Zahl: " + ex.getMessage());
			return;
		}
		buildTiles();
		reloadPlugins();
	}

	/**
	 * Checks the map with every plugin, then sends it as SAVE_MAP_ON_SERVER.
	 */
	private final void saveOnServer() {
		for (EditorPluginListener plugin : plugins) {
			MapValidator.ValidationStatus status = plugin.getPluginSettings();
			if (status != MapValidator.ValidationStatus.OK) {
				JOptionPane.showMessageDialog(frame, status.message, "Karte nicht gespeichert", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		ConfigNode save = protocol.createNode("SAVE_MAP_ON_SERVER");
		save.put("SEND_MAP_TO_SERVER", writeMap());
		connection.sendMessage(save);
		statusLine.setText("Karte " + header.mapName + " an den Server geschickt.");
	}

	/**
	 * The map as SEND_MAP_TO_SERVER: user, header, teams, tiles, and what the plugins add.
	 */
	public ConfigNode writeMap() {
		ConfigNode map = protocol.createNode("SEND_MAP_TO_SERVER");
		map.put("USER", context.getSessionToken());
		ConfigNode head = map.createNode("MAP_HEADER");
		head.put("MAP_NAME", header.mapName);
		head.putByte("PLAYER_NUMBER", header.numPlayers);
		head.putByte("MIN_PLAYERS", header.numPlayers);
		head.putByte("TEAM_NUMBER", header.numTeams);
		head.putInt("AVAILABLE_POINTS", 0);
		head.putByte("MAX_UNITS", header.maxUnits);
		head.putByte("GAME_MODE", header.gameMode);
		head.putByte("MAPSIZE_X", header.xSize);
		head.putByte("MAPSIZE_Y", header.ySize);
		head.putBoolean("HASREINFORCEMENT", header.hasReinforcement);
		map.put("MAP_HEADER", head);
		for (byte team : teams)
			map.add("TEAM_NUMBER", Byte.valueOf(team));
		for (EditorTile tile : tiles.values()) {
			ConfigNode update = map.createNode("TILE_UPDATE");
			ConfigNode position = update.createNode("HEX_POSITION");
			position.putInt("X_POSITION", tile.getPosition().x);
			position.putInt("Y_POSITION", tile.getPosition().y);
			update.put("HEX_POSITION", position);
			update.putByte("TILE_ID", (byte) tile.getType().id);
			map.add("TILE_UPDATE", update);
		}
		for (EditorPluginListener plugin : plugins)
			plugin.onDocumentChanged(map);
		return map;
	}

	/**
	 * Shows a map sent by the server (SEND_MAP_TO_EDITOR). Tiles the message leaves out stay
	 * plains.
	 */
	public void loadMap(ConfigNode map) {
		ConfigNode head = map.getChild("MAP_HEADER");
		List<?> teamList = map.getList("TEAM_NUMBER");
		createMap(head.getString("MAP_NAME"), head.getByte("MAPSIZE_X"), head.getByte("MAPSIZE_Y"),
				head.getByte("PLAYER_NUMBER"), head.getByte("TEAM_NUMBER"), head.getByte("GAME_MODE"));
		header.maxUnits = head.getByte("MAX_UNITS");
		header.hasReinforcement = head.getBoolean("HASREINFORCEMENT");
		for (int i = 0; i < teams.length && i < teamList.size(); i++)
			teams[i] = ((Number) teamList.get(i)).byteValue();
		for (Object o : map.getList("TILE_UPDATE")) {
			ConfigNode update = (ConfigNode) o;
			ConfigNode position = update.getChild("HEX_POSITION");
			EditorTile tile = tiles.get(new Point(position.getInt("X_POSITION"), position.getInt("Y_POSITION")));
			TileType type = TileType.fromId(update.getByte("TILE_ID"));
			if (tile != null && type != null)
				tile.setType(type);
		}
		buildTiles();
		for (EditorPluginListener plugin : plugins)
			plugin.onDocumentOpened(map);
		reloadPlugins();
		statusLine.setText("Karte " + header.mapName + " geladen.");
	}

	/**
	 * Answer of the server to an EDITOR_COMMAND. "Maps:a#b" fills the map manager; any other
	 * answer is shown in the status line.
	 */
	public void processCommand(String answer) {
		if (answer.startsWith("Maps:")) {
			if (mapManager == null)
				mapManager = new MapManagerFrame(this);
			mapManager.loadMaps(answer.substring("Maps:".length()));
		} else {
			statusLine.setText(answer);
		}
	}

	private final void sendCommand(String command) {
		ConfigNode message = protocol.createNode("EDITOR_COMMAND");
		message.put("USER", context.getSessionToken());
		message.put("COMMAND", command);
		connection.sendMessage(message);
	}

	private final void saveLocally() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		List<PluginSave> saves = new ArrayList<PluginSave>();
		for (EditorPluginListener plugin : plugins) {
			PluginSave save = plugin.getSavedState();
			if (save != null)
				saves.add(save);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(chooser.getSelectedFile()))) {
			out.writeObject(new Object[] { header, teams, new ArrayList<EditorTile>(tiles.values()), saves });
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, "Speichern fehlgeschlagen: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private final void loadLocally() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		Object[] content;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(chooser.getSelectedFile()))) {
			// Only the classes that saveLocally writes are read; a file holding any other class is refused.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Object;java.lang.Enum;java.util.Map$Entry;"
					+ "java.util.ArrayList;java.util.HashMap;java.util.HashSet;java.awt.Point;smileywars.datastructures.MapHeader;"
					+ "smileywarseditor.util.EditorTile;smileywarseditor.util.TileType;smileywarseditor.plugins.PluginSave;"
					+ "smileywarseditor.plugins.objectplugin.EditorObject;!*"));
			content = (Object[]) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			JOptionPane.showMessageDialog(frame, "Laden fehlgeschlagen: " + e.getMessage());
			return;
		}
		header = (MapHeader) content[0];
		teams = (byte[]) content[1];
		tiles.clear();
		for (EditorTile tile : (List<EditorTile>) content[2])
			tiles.put(tile.getPosition(), tile);
		undoEntries.clear();
		buildTiles();
		for (PluginSave save : (List<PluginSave>) content[3])
			for (EditorPluginListener plugin : plugins)
				if (plugin.getPluginName().equals(save.pluginName))
					plugin.onSaveRequested(save);
		reloadPlugins();
	}

	public void setConnection(NetConnection connection) {
		this.connection = connection;
	}

	public void setProtocol(ConfigNode protocol) {
		this.protocol = protocol;
	}

	@Override
	public MapHeader getMapHeader() {
		return header;
	}

	@Override
	public void refresh() {
		// only the tiles are drawn again: a reload of the plugins (a new map's) would drop the objects placed
		for (EditorTile tile : tiles.values())
			addTileSprite(tile);
	}

	@Override
	public void setMapHeader(MapHeader mapHeader) {
		this.header = mapHeader;
	}

	@Override
	public JTabbedPane getTabbedPane() {
		return tabs;
	}

	@Override
	public ClientContext getSidebar() {
		return context;
	}

	@Override
	public JMenuBar getMenuBar() {
		return menuBar;
	}

	@Override
	public Map<Point, EditorTile> getTiles() {
		return tiles;
	}

	@Override
	public SpriteCanvas getTool() {
		return mapView;
	}

	/** Hex position to grid column and row. */
	@Override
	public Point toScreenPoint(int x, int y) {
		return new Point(x + (y - (y & 1)) / 2, y);
	}

	/** Grid column and row to hex position. */
	@Override
	public Point toTilePoint(int x, int y) {
		return new Point(x - (y - (y & 1)) / 2, y);
	}

	@Override
	public void setTile(EditorTile tile, TileType tileType) {
		tile.setType(tileType);
	}

	/** Hex position to the pixel centre of its tile on the canvas. */
	@Override
	public Point2D.Double toLogicalPoint(int x, int y) {
		Point grid = toScreenPoint(x, y);
		return new Point2D.Double(grid.x * TILE_WIDTH + (grid.y % 2 != 0 ? TILE_WIDTH : TILE_WIDTH / 2), grid.y * ROW_HEIGHT + TILE_HEIGHT / 2);
	}

	/** True while tile clicks remove objects instead of placing them. */
	@Override
	public boolean isDirty() {
		return eraseMode;
	}

	/**
	 * Records an undo entry of a plugin ("&lt;plugin&gt;#..."); undo hands it back to the
	 * plugins' setStatusText.
	 */
	@Override
	public void setTitle(String title) {
		undoEntries.push(title);
		frame.setTitle("SmileyWars Karteneditor - " + header.mapName + " *");
	}

	@Override
	public NetConnection getHistory() {
		return connection;
	}

	@Override
	public ConfigNode getPalette() {
		return protocol;
	}

	/** May remove maps from the server. */
	@Override
	public boolean canUndo() {
		return canManageMaps;
	}

	/** May download maps from the server. */
	@Override
	public boolean canRedo() {
		return canDownloadMaps;
	}

	/** True while a removal takes every object of the same type from the tile. */
	@Override
	public boolean isReadOnly() {
		return eraseAll;
	}
}
