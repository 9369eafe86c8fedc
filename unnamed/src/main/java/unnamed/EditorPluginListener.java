/*
 * Callback contract for an editor plugin: it reports a name, saved state and a validation status,
 * and receives actions, document open and change messages, selection and tile events, mouse
 * presses and releases, save requests and status text.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import smileywarseditor.plugins.PluginSave;
import smileywarseditor.util.EditorTile;

public interface EditorPluginListener {
	String getPluginName();
	void actionPerformed(final ActionEvent event);
	PluginSave getSavedState();
	void onDocumentOpened(final ConfigNode message);
	void onSelectionChanged(final EditorWindow window);
	MapValidator.ValidationStatus getPluginSettings();
	void onTileSelected(final EditorTile tile);
	String getTileLabel(final EditorTile tile);
	void onMousePressed(final MouseEvent event);
	void onMouseReleased(final MouseEvent event);
	void onSaveRequested(final PluginSave save);
	void setStatusText(final String status);
	void onDocumentChanged(final ConfigNode message);
	void clearSelection();
}
