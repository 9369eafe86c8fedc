package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;

import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

/**
 * Schnittstelle zum Erstellen von Objekten.
 * 
 */
public interface ObjectPlugin {
	/**
	 * Returns this plugin's name.
	 * 
	 * @return the plugin's name
	 */
	public String getName();

	/**
	 * Returns this plugin's description.
	 * 
	 * @return the plugin's description
	 */
	public String getDescription();

	/**
	 * Sets this plugin's context.
	 * 
	 * @param ctx the context
	 */
	public void setContext(ObjectsPlugin ctx);

	/**
	 * Initializes this object plugin.
	 */
	public void initialize();

	/**
	 * Creates a new editor object for the specified tile.
	 * 
	 * @param tile
	 *        the editor tile
	 * @return the editor object
	 */
	public EditorObject createObject(EditorTile tile);

	/**
	 * Returns the object's label.
	 * 
	 * @param obj
	 *        the editor object
	 * @return the label
	 */
	public String getObjectLabel(EditorObject obj);

	/**
	 * Fills a menu with menu items.
	 * 
	 * @param menu
	 *        the menu
	 */
	public void addMenuItems(JMenu menu);

	/**
	 * Performs an action.
	 * 
	 * @param e
	 *        the action event
	 */
	public void handleAction(ActionEvent e);

	/**
	 * Liefert das Kategorie-Symbol dieses Plugins zurück.
	 */
	public String getCategory();

	/**
	 * Checks if this plugin is applicable to paint the terrain tile with the given tile
	 * identifier.
	 * 
	 * @param categoryId
	 *        the category id
	 * @param patternId
	 *        the pattern id
	 * @return true, if this plugin is applicable; false otherwise
	 */
	public boolean isApplicable(byte categoryId, String patternId);
}
