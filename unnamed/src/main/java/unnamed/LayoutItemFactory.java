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
        // No node gives an empty table, so callers can read keys without a null check.
        return node == null ? new Hashtable() : node.toHashtable(node);
    }

    /** The step that puts a sprite of the given size with its top left corner at x, y. */
    public static Keyframe centeredLocation(int x, int y, int width, int height) {
        // Example: 222, 104 with 200 by 40 gives the centre 322, 124.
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
     * The sprites of a layout item, as its CONFIG "type" says: a text panel with the item's text
     * (TEXTPANELTEXT) in its font size (no type), a text field that holds the text to be edited
     * ("textfield"), or the formatting toolbar of a text field ("toolbar", bound to it by a
     * bindClass); indented by the bullet when the item has one, at the item's place in the content
     * area below {@code top}; the sprite is kept in entries under its name. A copy starts its own text.
     */
    public static Sprite[] buildItems(String name, ConfigNode item, AnimatedImage bullet, int bulletSize, int spacing,
            int top, SpriteCanvas canvas, int width, Hashtable entries, boolean copy) {
        ConfigNode text = item.getChild("TEXTPANELTEXT");
        Object type = readConfig(item).get("type");
        int indent = bullet != null ? bulletSize : 0;
        // A copy gets no style: an empty field in size 12 black, or a panel with no text.
        TextStyle style = text != null && !copy ? TextStyle.fromConfig(text) : null;
        Sprite sprite;
        if ("textfield".equals(type)) {
            InputField field = new InputField(style != null ? style.text : "", canvas);
            field.setFont(AppletUtils.getDefaultFont(false, false, style != null ? style.fontSize : 12));
            field.setForeground(style != null ? style.color : java.awt.Color.black);
            ScaledComponentPane pane = new ScaledComponentPane(5000, canvas, name, width - indent, spacing * 2, field);
            pane.setOverlayEnabled(true);
            pane.setColors(java.awt.Color.white, java.awt.Color.gray);
            sprite = pane;
        } else if ("toolbar".equals(type)) {
            // as wide as its buttons, which it lays out from the left edge of the item's place
            sprite = new ToolbarWidget(5000, name, canvas.getSessionToken());
            // With width 0 passed below, the step's x is the item's left edge.
            sprite.setAnchor(Anchor2.LEFT);
        } else {
            ZoomPanel panel = new ZoomPanel(5000, canvas.getEventSink(), name, width - indent, spacing * 2);
            if (style != null) {
                panel.getView().setFont(AppletUtils.getDefaultFont(false, false, style.fontSize));
                panel.getView().setText(style.text);
            }
            sprite = panel;
        }
        // Rows are spacing * 3 apart: the item is spacing * 2 high with a gap of spacing. Example:
        // spacing 10, top 0 and two items already kept gives y 104 + 60 = 164. The row comes from
        // entries.size() before the put, so a name already kept is replaced and the next item
        // takes the same row.
        sprite.addStep(centeredLocation(CONTENT_X + indent, CONTENT_Y + top + entries.size() * (spacing * 2 + spacing),
                sprite instanceof ToolbarWidget ? 0 : width - indent, spacing * 2));
        entries.put(name, sprite);
        return new Sprite[] { sprite };
    }

    /**
     * Binds a behaviour to a sprite: the class unnamed.{@code className} is made with its public
     * no-argument constructor and handed the sprite and the parameters (onChange).
     */
    public static void addItemTo(Sprite sprite, String className, String params) {
        Object behaviour;
        try {
            // Only classes in package unnamed are found. A missing class, or one without a public
            // no-argument constructor, makes this do nothing.
            behaviour = Class.forName("unnamed." + className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return;
        }
        AppContext2.call(behaviour, "onChange", sprite, params);
    }
}
