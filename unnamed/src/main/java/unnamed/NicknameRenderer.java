/*
 * Draws a nickname followed by a heart icon and a partner nickname, styled in a red or blue skin.
 * The partner and colour come from an attribute map entry of the form "colour:partner", keyed by
 * the nickname prefix of the text. configure must supply that map before any paint call. paint
 * renders the names into an image cached under a key built from every input that changes its look,
 * then copies that image onto the target. paintForeground separately draws a background bubble
 * whose size tier follows the measured width of both names.
 */
package unnamed;

import base.HyperList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

public class NicknameRenderer implements Renderer {
    /**
     * Built once in the constructor from the red paths and colours; drawNickname, paintForeground
     * and drawTextSegment only read it.
     */
    public SkinSet redSkin;
    public SkinSet blueSkin;
    private HyperList list;
    private AppContext2 resources;
    private static final String fontPath = "fonts/LeckerliOne-Regular.ttf";
    /**
     * Order matters: SkinSet reads index 0 as the heart icon, 1 to 3 as one-line large, medium and
     * small backgrounds, and 4 to 6 as the two-line versions.
     */
    private static final String[] redIconPaths = new String[] {
        "pics/features/verliebt/verliebt_nickicon.png",
        "pics/features/verliebt/verliebt_nickbg_1l_large.png",
        "pics/features/verliebt/verliebt_nickbg_1l_medium.png",
        "pics/features/verliebt/verliebt_nickbg_1l_small.png",
        "pics/features/verliebt/verliebt_nickbg_2l_large.png",
        "pics/features/verliebt/verliebt_nickbg_2l_medium.png",
        "pics/features/verliebt/verliebt_nickbg_2l_small.png"};
    /**
     * Must keep the same seven-slot order as redIconPaths, since SkinSet indexes both arrays the
     * same way.
     */
    private static final String[] blueIconPaths = new String[] {
        "pics/features/verliebt/verliebt_nickicon-blue.png",
        "pics/features/verliebt/verliebt_nickbg_1l_large-blue.png",
        "pics/features/verliebt/verliebt_nickbg_1l_medium-blue.png",
        "pics/features/verliebt/verliebt_nickbg_1l_small-blue.png",
        "pics/features/verliebt/verliebt_nickbg_2l_large-blue.png",
        "pics/features/verliebt/verliebt_nickbg_2l_medium-blue.png",
        "pics/features/verliebt/verliebt_nickbg_2l_small-blue.png"};
    /**
     * Maps a nickname to "colour:partner"; it stays null until configure runs.
     */
    private Map<String,String> attributes;
    private static final int bubbleInset = 44;
    /**
     * The three *IconTop values are not vertical positions: drawIcon subtracts half of one from
     * the centre of the text to get the bubble's left edge.
     */
    private static final int largeIconTop = 189;
    private static final int mediumIconTop = 126;
    private static final int smallIconTop = 88;
    /**
     * Horizontal gap left after the first name for the heart icon; it is also added to measured
     * widths.
     */
    private static final int iconMargin = 30;
    /**
     * The styled font is this many points smaller than the font the Graphics had on entry.
     */
    private static final int fontSizeReduction = 2;
    /**
     * Index 0 colours the first name, 1 the partner name, 2 the inner outline and 3 the outer
     * shadow in drawTextSegment.
     */
    private static final Color[] redColors = new Color[] {
        new Color(255, 255, 255),
        new Color(255, 215, 215),
        new Color(255, 141, 141),
        new Color(239, 48, 48)};
    private static final Color[] blueColors = new Color[] {
        new Color(255, 255, 255),
        new Color(186, 230, 255),
        new Color(100, 198, 255),
        new Color(7, 135, 208)};

    public NicknameRenderer(AppContext2 resources, HyperList list) {
        this.resources = resources;
        this.list = list;
        this.redSkin = new SkinSet(resources, list, redIconPaths, redColors);
        this.blueSkin = new SkinSet(resources, list, blueIconPaths, blueColors);
    }

    @Override
    public void configure(Map<String, String> attrs) {
        this.attributes = attrs;
    }
    
    /**
     * Returns null when the nick has no entry. drawNickname then fails on split, and
     * that failure is caught by draw. Calling this before setAttributes throws as well.
     */
    private final String lookupAttribute(String nick) {
        return attributes.get(nick);
    }

    @Override
    public boolean paint(Graphics g, RenderContext context) {
        // Any failure, such as a missing map entry, text shorter than the key, or an entry without
        // a colon, falls back to plain text at the same position. It returns true.
        try {
            return this.drawNickname(g, context);
        } catch (Exception ex) {
            AppContext2.logError(ex);
            g.drawString(context.text, context.x, context.y);
            return true;
        }
    }

    public boolean drawNickname(Graphics g, RenderContext context) {
        String text = context.text;
        int startIdx = 0;
        String prefix = context.key;
        // Assumes the text starts with the key. For key "anna" and text "anna!", nickName is
        // "anna" and suffix is "!".
        String nickName = text.substring(startIdx, prefix.length());
        String fullText = context.text;
        String prefix2 = context.key;
        String suffix = fullText.substring(prefix2.length());
        boolean hasSuffix = !suffix.isEmpty();

        String nicknameKey = nickName;
        String raw = this.lookupAttribute(nicknameKey);
        String[] parts = raw.split(":");
        String partnerNick = parts[1];
        String colorName = parts[0];
        // Any colour value other than exactly "blue", including "Blue", selects the red skin.
        SkinSet skin = "blue".equals(colorName) ? this.blueSkin : this.redSkin;

        Color savedColor = g.getColor();
        Font savedFont = g.getFont();

        // Loaded at the current size minus two points, for example 14 becomes 12. The Graphics
        // font is replaced here and is not restored on g.
        Font font = resources.loadFont(fontPath, false, false, savedFont.getSize() - fontSizeReduction);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        
        String displayText = nickName + partnerNick + (hasSuffix ? suffix : "");
        // Reserves room for the styled string, the icon gap and padding. For a string width of 80
        // with a suffix this is 80+30+4 = 114. Without a suffix it is 80+30+10 = 120.
        int imageWidth = fm.stringWidth(displayText) + iconMargin + (hasSuffix ? 4 : 10);

        // Cache key covers everything that affects the rendered image
        StringBuilder sb = new StringBuilder();
        // If a value that changes the drawing were left out of this key, an older image would be
        // reused for a different appearance.
        sb.append("lovenick").append(colorName);
        sb.append(SkinSet.getIcon(skin).getHeight(list));
        sb.append(context.extra);
        sb.append(font.getName());
        sb.append(font.getSize());
        sb.append(context.bounds.height);
        sb.append(context.text);
        sb.append(partnerNick);
        
        String groupKey = sb.toString();
        ImageCache3.CachedImage cached = ImageCache3.get(groupKey);
        
        if (cached == null) {
            // Create new cached image
            ImageCache3.CachedImage entry = ImageCache3.create(groupKey, imageWidth + 20, context.bounds.height * 2);
            Graphics buffer = entry.getGraphics();
            
            buffer.setColor(savedColor);
            buffer.setFont(font);
            
            // x advances by each segment's width plus 4, plus iconMargin for the icon. Later
            // segments therefore start right after the earlier ones.
            int x = 2;
            x += this.drawTextSegment(buffer, context, nickName, savedFont, x, SkinSet.getColors(skin)[0], skin);
            // The icon is placed so that its top sits one original font size above the baseline at
            // bounds.height.
            buffer.drawImage(SkinSet.getIcon(skin).getDisplayImage(), x + 3, context.bounds.height - savedFont.getSize(), list);
            x += iconMargin;
            x += this.drawTextSegment(buffer, context, partnerNick, savedFont, x, SkinSet.getColors(skin)[1], skin);
            buffer.setColor(savedColor);
            buffer.setFont(savedFont);
            
            if (!suffix.isEmpty()) {
                // The suffix uses the original colour and font, not the styled ones.
                buffer.drawString(suffix, x + 3, context.bounds.height);
            }
            
            // The 3 pixel left shift offsets the x = 2 start and the icon's 3 pixel offset, so the
            // image lines up with where plain text would begin.
            g.drawImage(entry.getImage(), context.x - 3, context.y - context.bounds.height, list);
        } else {
            g.drawImage(cached.getImage(), context.x - 3, context.y - context.bounds.height, list);
        }
        
        // Returns true only when the stored width changed, so the caller can lay the row out
        // again.
        boolean needsResize = (context.bounds.width != imageWidth);
        if (needsResize) {
            context.bounds.width = imageWidth;
        }
        
        return needsResize;
    }
    
    private final void drawIcon(Graphics g, RenderContext context, String text, String partnerNick, int textWidth, SkinSet skin) {
        // idx is -1 when the partner is not in the list model. That makes isBeforePrev true
        // whenever count is positive.
        int idx = this.list.model.indexOf(partnerNick);
        // The icon counts as a love nick only when the partner is also a key in the "lovenick"
        // section.
        boolean isLoveNick = partnerNick != null && this.resources.getSection("lovenick").containsKey(partnerNick);
        boolean isBeforePrev = idx < context.count;
        boolean isLastInList = idx == context.count + context.span - 2;
        boolean isTwoLine = false;
        int iconY;
        if (isLoveNick) {
            if (isBeforePrev && idx == context.count - context.span - 2) {
                return;
            }
            // Only this branch switches to the two-line background images.
            if (isLastInList) {
                isTwoLine = true;
                iconY = context.count + context.span - 22 + 2;
            } else {
                iconY = context.y - g.getFont().getSize() + 1;
            }
        } else {
            iconY = context.y - g.getFont().getSize() + 1;
        }
        
        int iconTop;
        AnimatedImage iconImage;
        // Tiers by width: above 169 uses large, 107 to 169 medium, 106 and below small. Example:
        // width 150 gives medium, so iconX = x + 75 - 63 = x + 12.
        if (textWidth > 169) {
            iconImage = isTwoLine ? SkinSet.getTwoLineLarge(skin) : SkinSet.getOneLineLarge(skin);
            iconTop = largeIconTop;
        } else if (textWidth > 106) {
            iconImage = isTwoLine ? SkinSet.getTwoLineMedium(skin) : SkinSet.getOneLineMedium(skin);
            iconTop = mediumIconTop;
        } else {
            iconImage = isTwoLine ? SkinSet.getTwoLineSmall(skin) : SkinSet.getOneLineSmall(skin);
            iconTop = smallIconTop;
        }
        
        int iconX = context.x + textWidth / 2 - iconTop / 2;
        g.drawImage(iconImage.getDisplayImage(), iconX, iconY, list);
    }
    
    private final int drawTextSegment(Graphics g, RenderContext context, String text, Font font, int x, Color textColor, SkinSet skin) {
        // Uses colour slots 2 and 3 for the outline layers. The caller passes slot 0 or 1 as the
        // text colour.
        Color innerColor = SkinSet.getColors(skin)[2];
        Color shadowColor = SkinSet.getColors(skin)[3];
        
        // Draws at the fixed baseline bounds.height inside the cache buffer, not at context.y.
        TextDrawing.drawTwoPartText(g, textColor, false, 2, shadowColor, 2, innerColor, 1, x, context.bounds.height, text, "");
        
        FontMetrics fm = g.getFontMetrics();
        int textW = fm.stringWidth(text);
        // The 4 extra pixels are the spacing before whatever is drawn next.
        return textW + 4;
    }

    @Override
    public boolean paintShadow(Graphics g, RenderContext context) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean paintOverlay(Graphics g, RenderContext context) {
        return false;
    }

    @Override
    public boolean paintForeground(Graphics g, RenderContext context) {
        // Unlike drawNickname, this path checks for a missing or malformed entry and returns false
        // instead of throwing. A substring on text shorter than the key still throws here.
        String nicknameText = context.text;
        int startIdx = 0;
        String prefix = context.key;
        String nicknameKey = nicknameText.substring(startIdx, prefix.length());

        String nicknameKey2 = nicknameKey;
        String raw = this.lookupAttribute(nicknameKey2);
        if (raw == null) {
            return false;
        }
        String[] parts = raw.split(":");
        if (parts.length < 2) {
            return false;
        }
        String partnerNick = parts[1];
        String colorName = parts[0];
        SkinSet skin = "blue".equals(colorName) ? this.blueSkin : this.redSkin;

        FontMetrics fm = g.getFontMetrics();
        StringBuilder sb = new StringBuilder();
        sb.append(nicknameKey).append(partnerNick);
        String fullName = sb.toString();
        // Measured with whatever font g holds now, without the suffix or the styled font, so it
        // can fall in a different tier than the width drawNickname computes.
        int nameWidth = fm.stringWidth(fullName);
        int totalWidth = nameWidth + iconMargin;

        this.drawIcon(g, context, nicknameKey, partnerNick, totalWidth, skin);
        // Always returns false after drawing, whether or not drawIcon drew anything.
        return false;
    }

    @Override
    public boolean shouldPaint(Graphics g, RenderContext context) {
        return true;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    /**
     * Holds the seven images and four colours of one colour theme. The static accessors take the
     * instance as an argument.
     */
    private static class SkinSet {
        private AnimatedImage icon;
        private AnimatedImage oneLineLarge;
        private AnimatedImage oneLineMedium;
        private AnimatedImage oneLineSmall;
        private AnimatedImage twoLineLarge;
        private AnimatedImage twoLineMedium;
        private AnimatedImage twoLineSmall;
        private Color[] colors;

        /**
         * paths must hold at least seven entries, or the index reads fail with an exception.
         */
        public SkinSet(AppContext2 resources, HyperList list, String[] paths, Color[] colors) {
            this.colors = colors;
            this.icon = resources.loadImage(paths[0], list);
            this.oneLineLarge = resources.loadImage(paths[1], list);
            this.oneLineMedium = resources.loadImage(paths[2], list);
            this.oneLineSmall = resources.loadImage(paths[3], list);
            this.twoLineLarge = resources.loadImage(paths[4], list);
            this.twoLineMedium = resources.loadImage(paths[5], list);
            this.twoLineSmall = resources.loadImage(paths[6], list);
        }

        public static AnimatedImage getIcon(SkinSet set) {
            return set.icon;
        }

        public static Color[] getColors(SkinSet set) {
            return set.colors;
        }

        public static AnimatedImage getTwoLineLarge(SkinSet set) {
            return set.twoLineLarge;
        }

        public static AnimatedImage getOneLineLarge(SkinSet set) {
            return set.oneLineLarge;
        }

        public static AnimatedImage getTwoLineMedium(SkinSet set) {
            return set.twoLineMedium;
        }

        public static AnimatedImage getOneLineMedium(SkinSet set) {
            return set.oneLineMedium;
        }

        public static AnimatedImage getTwoLineSmall(SkinSet set) {
            return set.twoLineSmall;
        }

        public static AnimatedImage getOneLineSmall(SkinSet set) {
            return set.oneLineSmall;
        }
    }
}
