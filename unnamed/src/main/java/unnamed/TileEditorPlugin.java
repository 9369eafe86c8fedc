/*
 * Adds a "Tiles" tab of toggle buttons, one per tile type, and a menu of three mirror checkboxes
 * to an editor window, then paints the selected type onto clicked tiles. onSelectionChanged must
 * run first, because it sets the editor, tile map, header and image source that every later call
 * reads; the buttons' icons need the image source, so it is set before the tab is built. Each edit
 * also writes to the mirrored positions that are enabled. The tiles whose type changed are encoded
 * with their old types into the window title, and setStatusText parses such text back to reset
 * those tiles.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import smileywars.datastructures.MapHeader;

import smileywarseditor.plugins.PluginSave;
import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

public class TileEditorPlugin implements EditorPluginListener, ActionListener {
	public static final String TAB_NAME = "Tiles";
	
	private EditorWindow editor;
	
	/**
	 * Stays null until a TileButton fires; addTilesTab clicks the first button so that a type is
	 * selected once the tab exists.
	 */
	public TileButton selectedButton;
	
	private ClientContext tileImages;
	
	/**
	 * Toggled by the menu checkboxes and read on every edit; they start off on each new plugin
	 * instance.
	 */
	private boolean mirrorHorizontal = false, mirrorVertical = false, mirrorCenter = false;
	
	/**
	 * Keyed by tile position; lookups with a Point outside the map return null, and callers skip
	 * those.
	 */
	private Map<Point, EditorTile> tileMap;
	private MapHeader header;
	
	@Override
	public void onSelectionChanged(EditorWindow editor) {
		this.editor = editor;
		this.tileMap = editor.getTiles();
		this.header = editor.getMapHeader();
		
		tileImages = editor.getSidebar();
		
		buildMenu(editor.getMenuBar());
    	JTabbedPane tabs = editor.getTabbedPane();
    	addTilesTab(tabs);
	}
	
	@Override
	public void clearSelection() {
		// Reloads only the map data, so the selected type and mirror flags survive; editor must
		// already be set by onSelectionChanged.
		this.tileMap = this.editor.getTiles();
		this.header = this.editor.getMapHeader();		
	}
	
	// "label|check" entries become checkbox items, "-" a separator
	private static final String[] MENU_ITEMS;
	
	private final void buildMenu(JMenuBar menuBar) {
		JMenu menu = new JMenu(getPluginName());
		
		for(int i = 0; i < MENU_ITEMS.length; i++) {
			if(MENU_ITEMS[i].equals("-"))
				menu.addSeparator();
			else {
				// An entry with a "|" whose second part is not "check" adds no item.
				if(MENU_ITEMS[i].split("\\|").length > 1) {
					String[] parts = MENU_ITEMS[i].split("\\|");
					if(parts[1].equals("check")) {
						// The item's action command defaults to its label, which is the text
						// actionPerformed compares against.
						JCheckBoxMenuItem item = new JCheckBoxMenuItem(parts[0]);
						item.addActionListener(this);
						menu.add(item);
					}
				} else {
					JMenuItem item = new JMenuItem(MENU_ITEMS[i]);
					item.addActionListener(this);
					menu.add(item);
				}
			}
		}
		
		menuBar.add(menu);
	}
	
	private final void addTilesTab(JTabbedPane tabs) {
    	// With a nonzero row count, GridLayout keeps 8 rows and adds columns if there are more
    	// than 24 types.
    	JPanel panel = new JPanel(new GridLayout(8, 3));
    	
    	ButtonGroup buttons = new ButtonGroup();
    	for(TileType type : TileType.values()) {
    		TileButton button = new TileButton(type);
    		panel.add(button);
    		buttons.add(button);
    	}
    	((TileButton) panel.getComponent(0)).doClick();
    	
    	JScrollPane scroller = new JScrollPane(panel);
    	scroller.setName(getPluginName());
    	tabs.addTab(TAB_NAME, scroller);
    }
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getActionCommand().equals("Tile Click")) {
			String name = ((Sprite) event.getSource()).getName();
			// The sprite name carries the tile position as "x:y"; for example, "4:7" looks up
			// Point(4, 7).
			String[] coords = name.split(":");
			int px = 1, py = 1;
			
			px = Integer.parseInt(coords[0]);
			py = Integer.parseInt(coords[1]);
			
			EditorTile tile = tileMap.get(new Point(px, py));
			// No refresh happens for a position with no tile, or while no type is selected.
			if(tile == null || selectedButton == null)
				return;
			
			this.applyTileEdit(tile);
			
			this.editor.refresh();
		} else if(event.getActionCommand().equals("Horizontal Spiegeln"))
			mirrorHorizontal = ((JCheckBoxMenuItem) event.getSource()).getState();
		else if(event.getActionCommand().equals("Vertikal Spiegeln"))
			mirrorVertical = ((JCheckBoxMenuItem) event.getSource()).getState();
		else if(event.getActionCommand().equals("Am Mittelpunkt Spiegeln"))
			mirrorCenter = ((JCheckBoxMenuItem) event.getSource()).getState();
	}
	
	@Override
	public void onTileSelected(EditorTile tile) {
		try {
			this.applyTileEdit(tile);
		} catch (UnrecoverableException ignored) {}
	}
	
	// Sets the selected type on the tile and its enabled mirror tiles;
	// each changed tile is recorded as "#x,y,oldTypeOrdinal"
	private final void applyTileEdit(EditorTile tile) {
		String newStatusText = this.getPluginName();
		
		// Only tiles whose type actually changes are recorded, so an edit that changes nothing
		// leaves the text equal to the plugin name, and the check at the end skips setTitle.
		if(!tile.getType().equals(this.selectedButton.tileType)) {
			newStatusText += "#" + tile.getPosition().x + "," + tile.getPosition().y + "," + tile.getType().ordinal();
		}
		
		this.editor.setTile(tile, this.selectedButton.tileType);
		
		// All mirror targets are computed from this original position, not from one another, so
		// with every flag on up to four tiles change.
		int px = tile.getPosition().x, py = tile.getPosition().y;
		
		if(this.mirrorHorizontal) {
			Point point = this.editor.toScreenPoint(px, py);
			// Reflects the row: with ySize 10, y 2 becomes 10 - 2 = 8; with ySize 11, y 2 becomes
			// 11 - 3 = 8.
			point.y = this.header.ySize - (
									point.y + (this.header.ySize % 2 == 0 ? 0 : 1)
								);
			EditorTile tile2 = this.tileMap.get(this.editor.toTilePoint(point.x, point.y));
			if(tile2 != null && !tile2.getType().equals(this.selectedButton.tileType)) {
				newStatusText += "#" + 
						tile2.getPosition().x + "," +
						tile2.getPosition().y + "," +
						tile2.getType().ordinal();
				this.editor.setTile(tile2, this.selectedButton.tileType);
			}
		}
			
		if(this.mirrorVertical) {
			// Each branch converts the original position again instead of reusing the point
			// altered by an earlier branch.
			Point point = this.editor.toScreenPoint(px, py);
			// odd rows are shifted by one
			point.x = this.header.xSize - (
									point.x + (point.y % 2 == 0 ? 0 : 1)
								);
			EditorTile tile2 = this.tileMap.get(this.editor.toTilePoint(point.x, point.y));
			if(tile2 != null && !tile2.getType().equals(this.selectedButton.tileType)) {
				newStatusText += "#" + 
						tile2.getPosition().x + "," +
						tile2.getPosition().y + "," +
						tile2.getType().ordinal();
				this.editor.setTile(tile2, this.selectedButton.tileType);
			}
		}
		
		if(this.mirrorCenter) {
			Point point = this.editor.toScreenPoint(px, py);
			int newX, newY;
			
			// offset from the map centre, then mirrored back onto the map
			newX = (this.header.xSize / 2) - point.x;
			// Worked example with a 10 by 10 map and point (3, 2): newX = 5 - 3 - 1 + 5 = 6 and
			// newY = 5 - 2 - 1 + 5 = 7, giving (6, 7).
			newX -= (this.header.xSize % 2 == 0 || point.y % 2 != 0) ? 1 : 0;
			newY = (this.header.ySize / 2) - point.y;
			newY -= this.header.ySize % 2 == 0 ? 1 : 0;
			
			newX += this.header.xSize / 2;
			newY += this.header.ySize / 2;
			
			point.x = newX;
			point.y = newY;
			
			EditorTile tile2 = this.tileMap.get(this.editor.toTilePoint(point.x, point.y));
			if(tile2 != null && !tile2.getType().equals(this.selectedButton.tileType)) {
				newStatusText += "#" + 
						tile2.getPosition().x + "," +
						tile2.getPosition().y + "," +
						tile2.getType().ordinal();
				this.editor.setTile(tile2, this.selectedButton.tileType);
			}
		}
		
		if(!newStatusText.equals(this.getPluginName()))
			this.editor.setTitle(newStatusText);
	}
	
	@Override
	public void onMousePressed(MouseEvent event) {
		
	}

	@Override
	public void onMouseReleased(MouseEvent event) {
		// Only a left-button release redraws the map; presses are ignored.
		if(event.getButton() == MouseEvent.BUTTON1)
			editor.refresh();
		
	}

	@Override
	public void onSaveRequested(PluginSave saveBackup) {
		
	}

	@Override
	public PluginSave getSavedState() {
		
		return null;
	}

	@Override
	public String getTileLabel(EditorTile tile) {
		
		return "";
	}

	@Override
	public void onDocumentOpened(ConfigNode document) {
		
	}
	
	@Override
	public MapValidator.ValidationStatus getPluginSettings() {
		
		// Reports OK for every map, so this plugin never blocks validation.
		return MapValidator.ValidationStatus.OK;
	}

	@Override
	public void setStatusText(String text) {
		// Expects "pluginName#x,y,ordinal#..."; text from another plugin restores nothing, but the
		// map is still refreshed.
		String[] parts = text.split("#");
		if(parts[0].equals(getPluginName())) {
			for(int i = 1; i < parts.length; i++) {
				String[] coords = parts[i].split(",");
				
				int px = 1 , py = 1, typeIndex = 1;
				
				px = Integer.parseInt(coords[0]);
				py = Integer.parseInt(coords[1]);
				typeIndex = Integer.parseInt(coords[2]);
				
				EditorTile tile = tileMap.get(new Point(px, py));
				if(tile != null) {
					// The stored ordinal is converted back through fromId with an offset of one,
					// which ties this encoding to how applyTileEdit records TileType.ordinal().
					TileType type = TileType.fromId(typeIndex + 1);
					this.editor.setTile(tile, type);
				}
			}
		}
		editor.refresh();
	}

	@Override
	public void onDocumentChanged(ConfigNode currentDocument) {
		
	}

	@Override
	public String getPluginName() {
		
		return TAB_NAME;
	}

	/**
	 * Lets the inner buttons reach the image source; this returns null until onSelectionChanged
	 * has run.
	 */
	public static ClientContext getTileImages(TileEditorPlugin plugin) {
		return plugin.tileImages;
	}

	/**
	 * A toggle button bound to one tile type; the ButtonGroup in addTilesTab keeps only one of
	 * them pressed.
	 */
	class TileButton extends JToggleButton implements ActionListener {
		private static final long serialVersionUID = 1L;

		public final TileType tileType;
		
		public TileButton(TileType tileType) {
			super(new ImageIcon(
						TileEditorPlugin.getTileImages(TileEditorPlugin.this).getAsset(tileType.getSpriteKey(1)).getImage()
					)
				);
			this.tileType = tileType;
			
			// Both preferred and actual size are fixed at 112 by 90 pixels.
			this.setPreferredSize(new Dimension(112, 90));
			this.setSize(112, 90);
			this.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Pressing the button makes it the source of the type that applyTileEdit writes.
				TileEditorPlugin.this.selectedButton = this;
			} catch (UnrecoverableException ignored) {}
		}
	}
	
	static {
		// Each label here must match, character for character, a command that actionPerformed
		// checks, or toggling that item changes no flag.
		MENU_ITEMS = new String[] {"Horizontal Spiegeln|check", "Vertikal Spiegeln|check", "Am Mittelpunkt Spiegeln|check"};
	}
}
