package unnamed;

import java.awt.Color;

/**
 * Colors of the vote boxes shown on bingo sheets; VOTEBOX_SETTINGS messages replace them.
 */
public class VoteBarTheme {

    private Color backgroundColor = new Color(254, 230, 164);
    private Color topBoxBackgroundColor = new Color(146, 102, 59);
    private Color boxBorderColor = Color.black;

    /** The theme with its default colors. */
    public static VoteBarTheme tryCreate() {
        return new VoteBarTheme();
    }

    /** Takes every color the settings message carries; the others stay as they were. */
    public void loadSettings(ConfigNode settings) {
        backgroundColor = colorOf(settings, "BACKGROUND_COLOR", backgroundColor);
        topBoxBackgroundColor = colorOf(settings, "TOP_BOX_BACKGROUND_COLOR", topBoxBackgroundColor);
        boxBorderColor = colorOf(settings, "BOX_BORDER_COLOR", boxBorderColor);
    }

    /**
     * A missing child or a node without a color keeps the old value, so settings cannot reset a
     * color to its default.
     */
    private static Color colorOf(ConfigNode settings, String key, Color old) {
        ConfigNode node = settings.getChild(key);
        Color color = node == null ? null : node.getColor();
        return color == null ? old : color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTopBoxBackgroundColor() {
        return topBoxBackgroundColor;
    }

    public Color getBoxBorderColor() {
        return boxBorderColor;
    }
}
