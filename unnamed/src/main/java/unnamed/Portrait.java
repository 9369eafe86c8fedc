/*
 * Holds a fixed table of portrait definitions keyed by integer id. Each definition pairs a border
 * color and a background color with a map from layer key to image file name. getPortrait builds
 * the shared static map on its first call, using the private constructor and chained addLayer
 * calls, and then answers lookups from it. hasClosedLayer, getHexColor and getBrighterHexColor all
 * go through getPortrait, so any of them can trigger the build. Portrait objects are shared and
 * stay mutable through their setters and the live layer map, so a change made by one caller is
 * seen by every later lookup of that id.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class Portrait {

    /**
     * Fallback background for the hex helpers when there is no NameGenerator or no portrait for
     * its level; formatted it gives "fff6a9" (255 is ff, 0xF6 and 0xA9 stay f6 and a9).
     */
    public static final Color DEFAULT_COLOR = new Color(255, 0xF6, 0xA9);


    /**
     * Keys for the layers map. CLOSED is a single space, so it stays distinct from the one-letter
     * keys "A", "E", "O", "U", "M" and "L" that the entries also use; hasClosedLayer tests for
     * exactly this key.
     */
    public static final String CLOSED = " ";
    public static final String BLINK = "BLINK";
    public static final String BOX = "BOX";
    public static final String FG = "FG";
    public static final String BG = "BG";
    public static final String BG3 = "BG3";
    public static final String BG2 = "BG2";

    /**
     * All portraits mapped by id, filled on first lookup
     */
    private static final Map<Integer, Portrait> PORTRAITS = new HashMap<>();

    /**
     * Returns a portrait entry by portrait identifier
     *
     * @param id the portrait identifier
     * @return the Portrait for this id, or null if there is none
     */
    public static Portrait getPortrait(int id) {
        // An empty map is the only sign that the table is unbuilt. The first lookup of any kind
        // fills every entry, and later calls go straight to the get below.
        if (PORTRAITS.isEmpty()) {
            // The entries with negative ids and ids 0 to 2 each carry CLOSED, BLINK, BOX and the
            // six letter keys. Some of them add FG (-101), BG (1, 2), BG2 or BG3 (0, 2).
            PORTRAITS.put(-100,
                    new Portrait(Color.BLACK, new Color(198, 156, 109))
                            .addLayer(CLOSED, "portrait_face_millstein-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_millstein-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_001.png")
                            .addLayer("A", "portrait_face_millstein-a_001.gif")
                            .addLayer("E", "portrait_face_millstein-e_001.gif")
                            .addLayer("O", "portrait_face_millstein-o_001.gif")
                            .addLayer("U", "portrait_face_millstein-u_001.gif")
                            .addLayer("M", "portrait_face_millstein-m_001.gif")
                            .addLayer("L", "portrait_face_millstein-l_001.gif")
            );
            PORTRAITS.put(-101,
                    new Portrait(Color.BLACK, new Color(109, 188, 179))
                            .addLayer(CLOSED, "portrait_face_arthor-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_arthor-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_003.png")
                            .addLayer(FG, "portrait_fg_arthor_001.gif")
                            .addLayer("A", "portrait_face_arthor-a_001.gif")
                            .addLayer("E", "portrait_face_arthor-e_001.gif")
                            .addLayer("O", "portrait_face_arthor-o_001.gif")
                            .addLayer("U", "portrait_face_arthor-u_001.gif")
                            .addLayer("M", "portrait_face_arthor-m_001.gif")
                            .addLayer("L", "portrait_face_arthor-l_001.gif")
            );
            PORTRAITS.put(-102,
                    new Portrait(Color.WHITE, new Color(164, 1, 248))
                            .addLayer(CLOSED, "portrait_face_elisan-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_elisan-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_003.png")
                            .addLayer("A", "portrait_face_elisan-a_001.gif")
                            .addLayer("E", "portrait_face_elisan-e_001.gif")
                            .addLayer("O", "portrait_face_elisan-o_001.gif")
                            .addLayer("U", "portrait_face_elisan-u_001.gif")
                            .addLayer("M", "portrait_face_elisan-m_001.gif")
                            .addLayer("L", "portrait_face_elisan-l_001.gif")
            );
            PORTRAITS.put(-103,
                    new Portrait(Color.BLACK, new Color(255, 172, 111))
                            .addLayer(CLOSED, "portrait_face_ponti-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_ponti-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_004.png")
                            .addLayer("A", "portrait_face_ponti-a_001.gif")
                            .addLayer("E", "portrait_face_ponti-e_001.gif")
                            .addLayer("O", "portrait_face_ponti-o_001.gif")
                            .addLayer("U", "portrait_face_ponti-u_001.gif")
                            .addLayer("M", "portrait_face_ponti-m_001.gif")
                            .addLayer("L", "portrait_face_ponti-l_001.gif")
            );
            PORTRAITS.put(-1,
                    new Portrait(Color.BLACK, new Color(255, 180, 209))
                            .addLayer(CLOSED, "portrait_face_queen-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_queen-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_003.png")
                            .addLayer("A", "portrait_face_queen-a_001.gif")
                            .addLayer("E", "portrait_face_queen-e_001.gif")
                            .addLayer("O", "portrait_face_queen-o_001.gif")
                            .addLayer("U", "portrait_face_queen-u_001.gif")
                            .addLayer("M", "portrait_face_queen-m_001.gif")
                            .addLayer("L", "portrait_face_queen-l_001.gif")
            );
            // Only this entry stores paths with directory parts; the others hold bare file names.
            // The string is kept exactly as written, with no base directory added in this class.
            PORTRAITS.put(0,
                    new Portrait(Color.BLACK, new Color(138, 183, 128))
                            .addLayer(CLOSED, "../_units/portraits/landwehr/portrait_face_landwehr-closed_001.gif")
                            .addLayer(BLINK, "../_units/portraits/landwehr/portrait_face_landwehr-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "../_units/portraits/frames/portraitbox_blue_002.png")
                            .addLayer(BG3, "../_units/portraits/landwehr/portrait_bg3_landwehr_001.gif")
                            .addLayer(BG2, "../_units/portraits/landwehr/portrait_bg2_landwehr_001.gif")
                            .addLayer("A", "../_units/portraits/landwehr/portrait_face_landwehr-a_001.gif")
                            .addLayer("E", "../_units/portraits/landwehr/portrait_face_landwehr-e_001.gif")
                            .addLayer("O", "../_units/portraits/landwehr/portrait_face_landwehr-o_001.gif")
                            .addLayer("U", "../_units/portraits/landwehr/portrait_face_landwehr-u_001.gif")
                            .addLayer("M", "../_units/portraits/landwehr/portrait_face_landwehr-m_001.gif")
                            .addLayer("L", "../_units/portraits/landwehr/portrait_face_landwehr-l_001.gif")
            );
            PORTRAITS.put(1,
                    new Portrait(Color.BLACK, new Color(255, 217, 49))
                            .addLayer(CLOSED, "portrait_face_catapult-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_catapult-blink_001...alwayscopy.gif")
                            .addLayer(BOX, "portraitbox_blue_001.png")
                            .addLayer(BG, "portrait_bg_catapult_001.gif")
                            .addLayer("A", "portrait_face_catapult-a_001.gif")
                            .addLayer("E", "portrait_face_catapult-e_001.gif")
                            .addLayer("O", "portrait_face_catapult-o_001.gif")
                            .addLayer("U", "portrait_face_catapult-u_001.gif")
                            .addLayer("M", "portrait_face_catapult-m_001.gif")
                            .addLayer("L", "portrait_face_catapult-l_001.gif")
            );
            // The order of addLayer calls carries no meaning, because HashMap keeps no insertion
            // order; listing the BG layers before BOX here changes nothing.
            PORTRAITS.put(2,
                    new Portrait(Color.WHITE, new Color(110, 165, 56))
                            .addLayer(CLOSED, "portrait_face_archer-closed_001.gif")
                            .addLayer(BLINK, "portrait_face_archer-blink_001...alwayscopy.gif")
                            .addLayer(BG3, "portrait_bg3_archer_001.gif")
                            .addLayer(BG2, "portrait_bg2_archer_001.gif")
                            .addLayer(BG, "portrait_bg_archer_001.gif")
                            .addLayer(BOX, "portraitbox_blue_001.png")
                            .addLayer("A", "portrait_face_archer-a_001.gif")
                            .addLayer("E", "portrait_face_archer-e_001.gif")
                            .addLayer("O", "portrait_face_archer-o_001.gif")
                            .addLayer("U", "portrait_face_archer-u_001.gif")
                            .addLayer("M", "portrait_face_archer-m_001.gif")
                            .addLayer("L", "portrait_face_archer-l_001.gif")
            );
            // Ids 3 to 7 set colors only and leave the layer map empty. For them hasClosedLayer
            // returns false, while the hex helpers still use their background, e.g. id 7's (255,
            // 160, 0) gives "ffa000".
            PORTRAITS.put(3,
                    new Portrait(Color.BLACK, Color.LIGHT_GRAY)
            );
            PORTRAITS.put(4,
                    new Portrait(Color.BLACK, Color.WHITE)
            );
            PORTRAITS.put(5,
                    new Portrait(Color.WHITE, new Color(0, 0, 0))
            );
            PORTRAITS.put(6,
                    new Portrait(Color.BLACK, new Color(0, 180, 180))
            );
            PORTRAITS.put(7,
                    new Portrait(Color.BLACK, new Color(255, 160, 000))
            );
        }
        // Any id not put above, such as 8 or -2, yields null. The helpers below handle that case,
        // and other callers must too.
        return PORTRAITS.get(id);
    }

    /**
     * True only when a portrait exists for the id and its layer map holds the CLOSED key. Unknown
     * ids and ids 3 to 7 give false. Calling this also builds the table if needed.
     */
    public static boolean hasClosedLayer(int id) {
        Portrait p = Portrait.getPortrait(id);
        return p != null && (p.getLayers().containsKey(CLOSED));
    }


    /**
     * Maps layer key to image file name. The color defaults are always overwritten by the
     * constructor, since it is the only way to create an instance. setLayers swaps in the caller's
     * map itself rather than a copy.
     */
    private Map<String, String> layers = new HashMap<>();
    private Color borderColor = Color.BLACK;
    private Color backgroundColor = Color.WHITE;

    /**
     * Private, so every Portrait comes from the table in getPortrait and is shared by all callers
     * of that id.
     */
    private Portrait(Color borderColor, Color backgroundColor) {
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns this so that the table entries can chain calls. Adding a key a second time replaces
     * its earlier file name.
     */
    private final Portrait addLayer(String key, String fileName) {
        layers.put(key, fileName);
        return this;
    }

    /**
     * Hands out the live map of the shared table entry, so edits by a caller change what every
     * later lookup of this id sees.
     */
    public Map<String, String> getLayers() {
        return layers;
    }

    public void setLayers(Map<String, String> layers) {
        this.layers = layers;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Uses the generator's level as the portrait id and returns six lowercase hex digits with no
     * leading '#'. Example: level 1 has background (255, 217, 49), which gives "ff", "d9" and
     * "31", so the result is "ffd931".
     */
    public static String getHexColor(NameGenerator ng) {
        Color backgroundColor = null;

        if (ng != null) {
            Portrait portrait = Portrait.getPortrait(ng.getLevel());
            if (portrait != null) {
                backgroundColor = portrait.getBackgroundColor();
            }
        }
        // This one check covers a null generator, a level with no portrait, and a background that
        // was set to null, and falls back to DEFAULT_COLOR in each case.
        if (backgroundColor == null) {
            backgroundColor = DEFAULT_COLOR;
        }
        StringBuilder hexcol = new StringBuilder();
        // Integer.toHexString drops leading zeros, so a component of 0 becomes "0" and is padded
        // to "00"; id 5's black gives "000000". Components range from 0 to 255, so they never need
        // more than two digits.
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getRed()), "0", 2));
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getGreen()), "0", 2));
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getBlue()), "0", 2));
        return hexcol.toString();
    }

    /**
     * Same lookup and fallback as getHexColor, but the color is run through Color.brighter before
     * formatting. Only the returned string differs; the stored background is unchanged.
     */
    public static String getBrighterHexColor(NameGenerator ng) {
        Color backgroundColor = null;

        if (ng != null) {
            Portrait portrait = Portrait.getPortrait(ng.getLevel());
            if (portrait != null) {
                backgroundColor = portrait.getBackgroundColor();
            }
        }
        if (backgroundColor == null) {
            backgroundColor = DEFAULT_COLOR;
        }
        // brighter divides each component by 0.7 and caps it at 255. DEFAULT_COLOR (255, 246, 169)
        // becomes (255, 255, 241), so the result is "fffff1". An all-zero color is a special case
        // that becomes (3, 3, 3), giving "030303".
        backgroundColor = backgroundColor.brighter();

        StringBuilder hexcol = new StringBuilder();
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getRed()), "0", 2));
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getGreen()), "0", 2));
        hexcol.append(padLeft(Integer.toHexString(backgroundColor.getBlue()), "0", 2));
        return hexcol.toString();
    }

    /**
     * Prepends padchar until s reaches length. A string that is already long enough is returned
     * unchanged, so three-digit input would pass through untouched.
     */
    private static String padLeft(String s, String padchar, int length) {
        while (s.length() < length) {
            s = padchar + s;
        }
        return s;
    }


}
