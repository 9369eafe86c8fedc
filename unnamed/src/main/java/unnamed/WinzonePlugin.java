/*
 * Editor plugin for the winzone object type. setContext has to run first, because it stores the
 * editor and its map view. It also registers the "Winzones" layer under "ALL_OBJECTS" and gives
 * that layer's sprite an initial step. The menu entry routes its events to the editor.
 * handleAction then adds a different step to the same sprite depending on the checkbox state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;

import smileywarseditor.plugins.objectplugin.EditorObject;
import smileywarseditor.util.EditorTile;

public class WinzonePlugin implements ObjectPlugin {

    private static final String NAME = "Winzone";
    private static final String ICON_PATH = "pics/smileywars/gameobjects/winning_zone_001.gif";
    private static final String LAYER_NAME = "Winzones";
    private ObjectsPlugin mapEditor;
    private SpriteCanvas level;

    public WinzonePlugin() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        // Returns the icon path rather than descriptive text.
        return ICON_PATH;
    }

    @Override
    public void setContext(ObjectsPlugin mapEditor) {
        this.mapEditor = mapEditor;
        this.level = mapEditor.getMapView();
        this.level.addNamedItem(LAYER_NAME, "ALL_OBJECTS");
        this.level.getSprite(LAYER_NAME).addStep(new Point2(0, 0));
    }

    @Override
    public void initialize() {
        // Depends on setContext having set mapEditor, and clears everything other plugins may have
        // placed on the shared panel.
        JPanel panel = this.mapEditor.getPanel();
        panel.removeAll();

        panel.getRootPane().repaint();
    }

    @Override
    public EditorObject createObject(EditorTile tile) {
        try {
            // Uses type byte 1, which is the only type isApplicable accepts.
            return new EditorObject(tile, (byte) 1, "Domination", getName());
        } catch (PluginException e) {
            return null;
        }
    }

    @Override
    public void addMenuItems(JMenu menu) {
        JCheckBoxMenuItem winzone = new JCheckBoxMenuItem("Show Winzones");
        winzone.addActionListener(this.mapEditor);
        winzone.setActionCommand(this.getName());
        menu.add(winzone);
        // A new checkbox starts unselected, so this click selects it and fires its action listener
        // once.
        winzone.doClick();
    }

    @Override
    public String getObjectLabel(EditorObject object) {
        return "Winzone";
    }

    @Override
    public boolean isApplicable(byte type, String mapType) {

        // The map type is ignored.
        if (type == 1) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void handleAction(ActionEvent evt) {
        try {
            // Assumes the event came from a checkbox item, as the one created in addMenuItems
            // does.
            if (((JCheckBoxMenuItem) evt.getSource()).isSelected()) {
                this.level.getSprite(LAYER_NAME).addStep(new Point2(0, 0));
            } else {
                this.level.getSprite(LAYER_NAME).addStep(new Point2(0, 0, 0, 0));
            }
        } catch (PluginException e) {
        }
    }

    @Override
    public String getCategory() {
        return LAYER_NAME;
    }
}
