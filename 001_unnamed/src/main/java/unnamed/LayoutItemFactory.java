package unnamed;

import java.util.Hashtable;

/**
 * Reads the layout and effect settings that the server sends as a list of KEY_VALUE entries.
 */
public class LayoutItemFactory {
    /** The top left corner of the profile editor's content area, where its items are laid out. */
    private static final int CONTENT_X = 222, CONTENT_Y = 104;

    /**
     * The KEY to VALUE strings of the node's KEY_VALUE entries; empty for no node.
     */
    public static Hashtable parseStringMap(ConfigNode node) {
        return node == null ? new Hashtable() : node.toHashtable(node);
    }

    /** The step that puts a sprite of the given size with its top left corner at x, y. */
    public static Keyframe centeredLocation(int x, int y, int width, int height) {
        return new Keyframe(x + width / 2, y + height / 2);
    }

    /** The settings of a layout item: its CONFIG entries, or none. */
    public static Hashtable readConfig(ConfigNode item) {
        return parseStringMap(item.getChild("CONFIG"));
    }

    /** The sprites of a layout item under the item's own STRING_ID. */
    public static Sprite[] createItems(ConfigNode item, AnimatedImage bullet, int bulletSize, int spacing, int top,
            SpriteCanvas canvas, int width, Hashtable entries) {
        return buildItems(item.getString("STRING_ID"), item, bullet, bulletSize, spacing, top, canvas, width, entries, false);
    }

    /**
     * The sprites of a layout item: a text panel with the item's text (TEXTPANELTEXT) in its font
     * size, indented by the bullet when the item has one, at the item's place in the content area
     * below {@code top}; the panel is kept in entries under its name. A copy starts its own text.
     */
    public static Sprite[] buildItems(String name, ConfigNode item, AnimatedImage bullet, int bulletSize, int spacing,
            int top, SpriteCanvas canvas, int width, Hashtable entries, boolean copy) {
        ConfigNode text = item.getChild("TEXTPANELTEXT");
        int indent = bullet != null ? bulletSize : 0;
        ZoomPanel panel = new ZoomPanel(5000, canvas.getEventSink(), name, width - indent, spacing * 2);
        if (text != null && !copy) {
            TextStyle style = TextStyle.fromConfig(text);
            panel.getView().setFont(AppletUtils.getDefaultFont(false, false, style.fontSize));
            panel.getView().setText(style.text);
        }
        panel.addStep(centeredLocation(CONTENT_X + indent, CONTENT_Y + top + entries.size() * (spacing * 2 + spacing), width - indent, spacing * 2));
        entries.put(name, panel);
        return new Sprite[] { panel };
    }

    /**
     * Binds a behaviour to a sprite: the class unnamed.{@code className} is made with its public
     * no-argument constructor and handed the sprite and the parameters (onChange).
     */
    public static void addItemTo(Sprite sprite, String className, String params) {
        Object behaviour;
        try {
            behaviour = Class.forName("unnamed." + className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return;
        }
        AppContext2.call(behaviour, "onChange", sprite, params);
    }
}
