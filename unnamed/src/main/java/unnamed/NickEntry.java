/*
 * Draws a tab-like label sprite from a three-slice background, an optional icon and optionally
 * outlined text. The images, icon and colour switch between normal, hover and active looks. An
 * entry counts as active when it or any direct child entry is selected, and a bold child makes the
 * label bold. Entries built without images fall back to the static shared arrays, so loadTabImages
 * must run first; otherwise those arrays are still null when painting. Width comes from the
 * measured text plus padding, set at construction and again whenever padding changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

public class NickEntry extends Sprite {
    /**
     * Padding passed by the shortest constructor; it is added to the measured text width.
     */
    private static final int defaultPadding = 20;
    private String text;
    private int fontStyle;
    private int horizontalPadding;
    private boolean selected;
    private Vector children;
    private AnimatedImage[] normalImages;
    private AnimatedImage[] selectedImages;
    private AnimatedImage[] hoverImages;
    private Color normalColor;
    private Color selectedColor;
    private Color hoverColor;
    private Color outlineColor;
    /**
     * Despite its name, this is the fraction of the height added to the baseline in paintSelf, not
     * an outline thickness.
     */
    private double outlineStrength = 0.45D;
    private boolean bold = true;
    private boolean italic = false;
    private Object entryData;
    private Cursor hoverCursor = null;
    private boolean clickable2 = true;
    private AnimatedImage icon;
    private AnimatedImage selectedIcon;
    private AnimatedImage hoverIcon;
    private Anchor2 alignment;
    private int gap;
    /**
     * Guards the one-time load of the two static arrays below, which all image-less entries share.
     */
    private static boolean imagesLoaded;
    private static AnimatedImage[] sharedEdgeImages;
    private static AnimatedImage[] sharedSelectedImages;

    /**
     * Later calls do nothing, even with another context. Index 0 is drawn at the left edge, 1 is
     * stretched across the middle and 2 at the right edge.
     */
    public static void loadTabImages(ClientContext context) {
        if (!imagesLoaded) {
            sharedEdgeImages = new AnimatedImage[3];
            sharedSelectedImages = new AnimatedImage[3];
            sharedEdgeImages[0] = context.loadImage("pics/layout/tab-alpha_i_l.png", null);
            sharedEdgeImages[1] = context.loadImage("pics/layout/tab-alpha_i_c.png", null);
            sharedEdgeImages[2] = context.loadImage("pics/layout/tab-alpha_i_r.png", null);
            sharedSelectedImages[0] = context.loadImage("pics/layout/tab-alpha_l.png", null);
            sharedSelectedImages[1] = context.loadImage("pics/layout/tab-alpha_c.png", null);
            sharedSelectedImages[2] = context.loadImage("pics/layout/tab-alpha_r.png", null);
            imagesLoaded = true;
        }
    }

    /**
     * In each image array, an optional fourth element (index 3) is that state's icon. When images
     * is null, the passed selected and hover arrays are ignored and the shared arrays are used,
     * with no hover look.
     */
    public NickEntry(int id, String name, String text, int height, int fontStyle, boolean selected, int padding, Color color, Color outlineColor, AnimatedImage[] images, AnimatedImage[] selectedImages, AnimatedImage[] hoverImages, Object userData) {
        super(id, name);
        this.alignment = Anchor2.LEFT;
        this.gap = 5;
        // A null text becomes empty, so the marker checks and width measurement later have a
        // string to work on.
        this.text = (text != null) ? text : "";
        this.height = height;
        this.fontStyle = fontStyle;
        this.selected = selected;
        this.normalColor = color;
        // Selected and normal colours start equal, while hover is derived from the same colour;
        // the setters can change each one separately.
        this.selectedColor = color;
        this.children = new Vector();
        this.hoverColor = TextLabel2.deriveHoverColor(color);
        if (images != null && images.length > 3)
            this.icon = images[3];
        if (selectedImages != null && selectedImages.length > 3)
            this.selectedIcon = selectedImages[3];
        if (hoverImages != null && hoverImages.length > 3)
            this.hoverIcon = hoverImages[3];
        if (images != null) {
            this.normalImages = images;
            this.selectedImages = selectedImages;
            this.hoverImages = hoverImages;
        } else {
            this.normalImages = sharedEdgeImages;
            this.selectedImages = sharedSelectedImages;
            this.hoverImages = null;
        }
        // This also sets width from text and fontStyle, so it must come after both are assigned.
        setHorizontalPadding(padding);
        this.entryData = userData;
        this.outlineColor = outlineColor;
    }

    public NickEntry(int id, String name, String text, int height, int fontStyle, boolean selected, int padding, Color color, Object userData) {
        // Passes null outline and image arrays, so this entry uses the shared static images.
        this(id, name, text, height, fontStyle, selected, padding, color, null, null, null, null, userData);
    }

    public NickEntry(int id, String name, String text, int height, int fontStyle, boolean selected, Color color, Object userData) {
        this(id, name, text, height, fontStyle, selected, defaultPadding, color, userData);
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        // Hover is decided by hit-testing against the current context on each paint.
        boolean hovered = ((isHitBy(context) ? 1 : 0) != 0) ? true : false;
        boolean active = (this.selected || anyChildSelected()) ? true : false;
        // The hover cursor is only requested while hovering an entry that is not active.
        if (hovered && !active &&
                getHoverCursor() != null)
            context.setCursor(getHoverCursor());
        Graphics2D graphics2D;
        GraphicsUtil.setAntialiasing(graphics2D = context.getGraphics(), true);
        // Active takes precedence over hover; any state without its own arrays or icon keeps the
        // normal ones.
        AnimatedImage[] images = this.normalImages;
        AnimatedImage currentIcon = this.icon;
        if (active) {
            images = (this.selectedImages != null) ? this.selectedImages : images;
            currentIcon = (this.selectedIcon != null) ? this.selectedIcon : currentIcon;
        } else if (hovered) {
            images = (this.hoverImages != null) ? this.hoverImages : images;
            currentIcon = (this.hoverIcon != null) ? this.hoverIcon : currentIcon;
        }
        // Three slices: for width 100 and 8-pixel caps, the middle is drawn at x 8 with width 84.
        // All three use the left cap's height.
        graphics2D.drawImage(images[0].getDisplayImage(), 0, 0, images[0].getWidth(null), images[0].getHeight(null), null);
        graphics2D.drawImage(images[1].getDisplayImage(), images[0].getWidth(null), 0, this.width - (images[0].getWidth(null) + images[2].getWidth(null)), images[0].getHeight(null), null);
        graphics2D.drawImage(images[2].getDisplayImage(), this.width - images[2].getWidth(null), 0, images[2].getWidth(null), images[0].getHeight(null), null);
        graphics2D.setFont(AppletUtils.getDefaultFont(this.bold || anyChildBold(), this.italic, this.fontStyle));
        String label = this.text;
        // A leading °>right<° or °>left<° marker overrides the centred alignment
        char anchor = 'C';
        // Matching is case-insensitive because of toLowerCase, and the substring then strips the
        // marker's length from the unlowered text.
        if (label.toLowerCase().startsWith("°>right<°")) {
            label = label.substring("°>right<°".length());
            anchor = 'R';
        } else if (label.toLowerCase().startsWith("°>left<°")) {
            label = label.substring("°>left<°".length());
            anchor = 'L';
        }
        FontMetrics fontMetrics = graphics2D.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(label, graphics2D);
        double textHeight = bounds.getHeight();
        double textWidth = bounds.getWidth();
        int textX, textY;
        // For height 24, width 100 and text width 40: L gives 24/3-1 = 7, R gives
        // (int)(100-40+1-8) = 53, and centre gives (int)(50-20+1) = 31.
        if (anchor == 'L') {
            textX = this.height / 3 - 1;
        } else if (anchor == 'R') {
            textX = (int)(this.width - textWidth + 1.0D - (this.height / 3));
        } else {
            textX = (int)((this.width / 2.0D) - textWidth / 2.0D + 1.0D);
        }
        // For text height 14, height 24 and the default 0.45: (int)(7 + 10.8) = 17.
        textY = (int)(textHeight / 2.0D + this.height * this.outlineStrength);
        if (currentIcon != null) {
            ImageObserver observer = context.getDrawableObserver(currentIcon);
            int iconWidth = currentIcon.getWidth(observer);
            int iconX;
            int iconY;
            // The label is shifted by half the icon width to make room for it
            if (this.alignment == Anchor2.RIGHT) {
                iconX = textX + (int)textWidth;
                iconX -= iconWidth / 2;
                iconX += this.gap;
                textX -= iconWidth / 2;
                iconY = iconWidth / 2;
            } else {
                iconX = textX;
                iconX -= iconWidth / 2;
                iconX -= this.gap;
                textX += iconWidth / 2;
                iconY = iconWidth / 2;
            }
            currentIcon.drawAt(graphics2D, iconX, iconY, observer);
        }
        // Skipped while hovered. Each of the 24 offsets gets alpha³ divided by 1.5 plus |dx|·|dy|;
        // at full alpha that is about 0.67 on the axes, 0.4 at (1,1) and 0.18 at (2,2).
        if (this.outlineColor != null && !hovered) {
            float alpha = context.getAlpha();
            graphics2D.setColor(this.outlineColor);
            // Soft outline: the label is stamped around its position with fading alpha
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2;
                     dy++) {
                    if (dx != 0 || dy != 0) {
                        context.setAlpha(alpha * alpha * alpha / (1.5F + (Math.abs(dx) * Math.abs(dy))));
                        graphics2D.drawString(label, textX + dx, textY + dy);
                    }
                }
            }
            // Restores the caller's alpha so the main label and later drawing are not faded.
            context.setAlpha(alpha);
        }
        // Colour follows the same precedence as the images: active, then hover, then normal.
        if (active) {
            graphics2D.setColor(this.selectedColor);
        } else if (hovered) {
            graphics2D.setColor(this.hoverColor);
        } else {
            graphics2D.setColor(this.normalColor);
        }
        graphics2D.drawString(label, textX, textY);
    }

    /**
     * Looks one level down only, reading each child's own bold flag; every element must be a
     * NickEntry or the cast fails.
     */
    private final boolean anyChildBold() {
        for (int i = 0; i < this.children.size(); i++) {
            if (((NickEntry)this.children.get(i)).bold)
                return true;
        }
        return false;
    }

    /**
     * isSelected returns the child's own flag, so selected grandchildren do not make this entry
     * active.
     */
    private final boolean anyChildSelected() {
        for (int i = 0; i < this.children.size(); i++) {
            if (((NickEntry)this.children.get(i)).isSelected())
                return true;
        }
        return false;
    }

    public void addChild(NickEntry child) {
        this.children.add(child);
    }

    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Object getUserData() {
        // Gives the sprite name while clickable2 is set, otherwise null; the constructor's
        // userData is reached through getEntryData instead.
        return this.clickable2 ? getName() : null;
    }

    public Object getEntryData() {
        return this.entryData;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setOutlineStrength(double outlineStrength) {
        this.outlineStrength = outlineStrength;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
        // Measures with the bold, non-italic font of the current style, whatever bold and italic
        // are set to later.
        this.width = TextUtils.measureWidth(this.text, AppletUtils.getDefaultFont(true, false, this.fontStyle)) + padding;
    }

    public int getHorizontalPadding() {
        return this.horizontalPadding;
    }

    public Color getHoverColor() {
        return this.hoverColor;
    }

    public void setHoverColor(Color color) {
        this.hoverColor = color;
    }

    public Color getNormalColor() {
        return this.normalColor;
    }

    public void setNormalColor(Color color) {
        this.normalColor = color;
    }

    public Color getSelectedColor() {
        return this.selectedColor;
    }

    public void setSelectedColor(Color color) {
        this.selectedColor = color;
    }

    @Override
    public void collectImages(Set images) {
        // Hands only the static shared arrays to collectAll; per-entry arrays and icons are not
        // passed.
        collectAll(images, sharedEdgeImages);
        collectAll(images, sharedSelectedImages);
    }

    public void setHoverCursor(Cursor cursor) {
        this.hoverCursor = cursor;
    }

    public Cursor getHoverCursor() {
        return this.hoverCursor;
    }

    public void setClickable2(boolean clickable) {
        this.clickable2 = clickable;
    }

    public Vector getChildren() {
        // Returns the field itself, so adding through it changes which children count toward bold
        // and active.
        return this.children;
    }

    public AnimatedImage getIcon() {
        return this.icon;
    }

    public void setIcon(AnimatedImage image) {
        this.icon = image;
    }

    public AnimatedImage getSelectedIcon() {
        return this.selectedIcon;
    }

    public void setSelectedIcon(AnimatedImage image) {
        this.selectedIcon = image;
    }

    public AnimatedImage getHoverIcon() {
        return this.hoverIcon;
    }

    public void setHoverIcon(AnimatedImage image) {
        this.hoverIcon = image;
    }

    /**
     * Affects only icon placement; the text anchor comes from the label marker.
     */
    public void setAlignment(Anchor2 alignment) {
        this.alignment = alignment;
    }

    public Anchor2 getAlignment() {
        return this.alignment;
    }

    public int getGap() {
        return this.gap;
    }

    /**
     * Pixels between the icon and the text, applied on the icon's side only.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }
}
