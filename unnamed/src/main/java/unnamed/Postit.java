/*
 * Draws a map marker as a sticky-note slip image with its type text rendered on it, moving through
 * timed phases chosen by flags in draw. While enabled, it fades in over three seconds and then
 * sets fadingOut, which dims it to 70% over four more seconds, after which drawStatic shows it at
 * full opacity only when selected. When destroyed, it deselects once, calls the listener's
 * dismiss, and slides toward the y passed to draw over four seconds before setting hovered. Each
 * phase records its start time on its first frame in a field that stays zero until then.
 * Description, properties, category and label images are built lazily and reused.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reports itself as fixed, because isFixed always returns true, and as a PairHandler it receives
 * font replacements through handle.
 */
public class Postit extends MapObject implements PairHandler {
    /**
     * Anchors chosen by the inherited index: posX is a fraction of the x given to draw, while posY
     * is an absolute y. With x = 800, entry 0 draws at (240, 70) and entry 1 at (520, 3).
     */
    public static final Position[] curves;
    private static final String imagePrefix = "features/postit/slip_";
    private static final String imageSuffix = ".png";
    /**
     * Three seconds, the point after which drawSlideIn clears enabled and sets fadingOut.
     */
    private static final long holdNanos = 3000000000L;
    private static final long fadeInNanos = 2000000000L;
    private static final long fadeOutNanos = 4000000000L;
    private static final long totalNanos = 4000000000L;
    private static final long zeroNanos = 0L;
    private static final long slideNanos = 1000000000L;
    private static final String keySuffix = ".w_104.h_104.location_423.content_";
    private static final String keyPrefix = "/openpulldown id_+ ";
    private static final int boxWidth = 104;
    private static final int boxHeight = 104;
    private static final int boxLocation = 423;
    private static final int myOffset = -2;
    private static final String contentKey = "content";
    private static final String widthKey = "w";
    private static final String heightKey = "h";
    private static final String locationKey = "location";
    private static final String myKey = "my";
    private static final String markupOpen = "<°";
    private static final String markupClose = "|/w ";
    private static final String markupBody = "°W>{linkhovercolor}<W°°>features/starlight/photo_overlay...w_0.mx_-4.my_8.png<>--<>_h|/ww ";
    private static final String markupTail = "<°#°+0000>CENTER<11+9030>_hvon ";
    private static final String fontPath = "fonts/ITCKRIST.TTF";
    private Font titleFont;
    private Font labelFont;
    private static final int previewWidth = 74;
    private static final int previewHeight = 67;
    private static final float dimAlpha = 0.7F;
    private final String text;
    private final OverlayManager listener;
    private AnimatedImage image = null;
    public String cachedText = null;
    public Hashtable properties = null;
    public String cachedId = null;
    /**
     * Phase start times in the units of currentTime(); zero means the phase has not begun, and
     * each draw method records its own time on its first call.
     */
    public long swapStart = 0L;
    public long drawStart = 0L;
    public long fadeStart = 0L;
    /**
     * True from the end of the slide-in phase until four seconds into the dimming phase.
     */
    private boolean fadingOut = false;
    private ClientContext fontFactory;
    /**
     * Used in the slip image path; getPosition uses the inherited index instead.
     */
    private int slipIndex;
    private Easing2 easing;

    public int getSlipIndex() {
        return this.slipIndex;
    }

    @Override
    public Position getPosition() {
        try {
            return curves[this.index];
        } catch (BoundsException e) {
            return null;
        }
    }

    @Override
    public void draw(Graphics g, int x, int y, ImageObserver obs, RenderContext state) {
        if (this.enabled) {
            this.drawSlideIn(g, x, y, obs, state);
        } else if (this.fadingOut) {
            this.drawFadeIn(g, x, y, obs, state);
        } else if (this.destroyed) {
            this.drawTimed(g, x, y, obs, state);
        } else {
            this.drawStatic(g, x, y, obs, state);
        }

    }

    /**
     * Draws at the getPosition anchor and restores the caller's alpha afterwards.
     */
    private final void drawFadeIn(Graphics g, int x, int y, ImageObserver obs, RenderContext state) {
        if (this.fadeStart == 0L) {
            this.fadeStart = currentTime();
        }

        float priorAlpha = GraphicsUtil.getScale(g);
        double offsetX = (double)x * this.getPosition().posX;
        double offsetY = this.getPosition().posY;
        // dims the slip down to 70% over four seconds
        float opacity = 1.0F - 0.3F * RenderContext.progress(this.fadeStart, 4000.0);
        GraphicsUtil.setAlpha(g, opacity);
        state.setImage(this.image.getDisplayImage());
        this.image.drawAt(g, (int)offsetX, (int)offsetY, obs);
        this.drawLabel(g, (int)offsetX, (int)offsetY);
        GraphicsUtil.setAlpha(g, priorAlpha);
        // If progress has reached 1 by then, opacity ends at 0.7, the same alpha drawStatic uses
        // for an unselected slip, so handing over to it shows no jump.
        if (currentTime() > this.fadeStart + 4000000000L) {
            this.fadingOut = false;
        }
    }

    /**
     * Exit animation for a destroyed slip. After four seconds it draws nothing and instead sets
     * hovered on every later frame.
     */
    private final void drawTimed(Graphics g, int x, int y, ImageObserver obs, RenderContext state) {
        // The deselection and the dismiss call happen only on the first frame, because drawStart
        // is nonzero afterwards.
        if (this.drawStart == 0L) {
            this.drawStart = currentTime();
            if (this.isSelected()) {
                this.setSelected(false);
                this.listener.dismiss(this.getDescription());
            }
        }

        if (currentTime() > this.drawStart + 4000000000L) {
            this.hovered = true;
        } else if (currentTime() < this.drawStart + 0L) {
            int displayX = (int)((double)x * this.getPosition().posX);
            int displayY = (int)this.getPosition().posY;
            state.setImage(this.image.getDisplayImage());
            this.image.drawAt(g, displayX, displayY, obs);
            this.drawLabel(g, displayX, displayY);
        } else {
            int displayX = (int)((double)x * this.getPosition().posX);
            int displayY = (int)this.getPosition().posY;
            int duration = 4000;
            // Progress over 4000 is reshaped by easing before interpolating. With a resting y of
            // 70, a target y of 200 and an eased t of 0.5, the slip is drawn at 70 + 130 * 0.5 =
            // 135.
            float q = RenderContext.progress(this.drawStart + 0L, duration);
            float t = this.easing.ease(q, duration);
            // moves the slip from its resting height towards y
            int currentY = (int)((float)displayY + (float)(y - displayY) * t);
            state.setImage(this.image.getDisplayImage());
            this.image.drawAt(g, displayX, currentY, obs);
            this.drawLabel(g, displayX, currentY);
        }

    }

    /**
     * Resting state: full opacity when selected and 0.7 otherwise, with the caller's alpha
     * restored after drawing.
     */
    private final void drawStatic(Graphics g, int x, int y, ImageObserver obs, RenderContext state) {
        float priorAlpha = GraphicsUtil.getScale(g);
        if (this.selected) {
            GraphicsUtil.setAlpha(g, 1.0F);
        } else {
            GraphicsUtil.setAlpha(g, 0.7F);
        }

        int displayX = (int)((double)x * this.getPosition().posX);
        int displayY = (int)this.getPosition().posY;
        state.setImage(this.image.getDisplayImage());
        this.image.drawAt(g, displayX, displayY, obs);
        this.drawLabel(g, displayX, displayY);
        GraphicsUtil.setAlpha(g, priorAlpha);
    }

    /**
     * Renders the type text into a 77 by 70 image and draws it 7 right of and 8 below the slip's
     * corner. The key combines name, selection state and type hash, so selecting the slip looks up
     * a separate image.
     */
    private final void drawLabel(Graphics g, int x, int y) {
        String key = (new StringBuilder()).append(this.name).append(this.isSelected()).append(this.type.hashCode()).toString();
        ImageCache2.CachedImage cached = ImageCache2.get(key);
        if (cached == null) {
            String cacheKey = (new StringBuilder()).append(this.name).append(this.isSelected()).append(this.type.hashCode()).toString();
            ImageCache2.CachedImage newCached = ImageCache2.create(cacheKey, 77, 70);
            Graphics textGraphics = newCached.getGraphics();
            // The font must be set here because computeFontScale measures with this Graphics'
            // current font metrics.
            textGraphics.setFont(this.titleFont);
            GraphicsUtil.setAntialiasing(textGraphics, true);
            float scale = this.computeFontScale(textGraphics, this.type);
            // Rounds to the nearest size: a scale of 2 gives 10 * 2 + 0.5 = 20.5, truncated to 20.
            int fontSize = (int)(10.0F * scale + 0.5F);
            Font cachedFont = this.fontFactory.loadFont("fonts/ITCKRIST.TTF", false, false, fontSize);
            // The text is laid out in 74 by 67, inside the 77 by 70 image.
            TextLabel2.drawText(textGraphics, 1.0F, 0, 0, 10, this.type, Color.black, (byte)2, false, false, 2, 2, new Dimension(74, 67), false, cachedFont);
            g.drawImage(newCached.getImage(), x + 7, y + 8, null);
        } else {
            g.drawImage(cached.getImage(), x + 7, y + 8, null);
        }

    }

    // scale factor that fits the widest '#'-separated line and all lines onto the slip, capped at 1 / 0.12
    private final float computeFontScale(Graphics g, String input) {
        // Each '#' separates a line, and the widest line sets maxWidth.
        int maxWidth = 0;
        StringTokenizer tokens = new StringTokenizer(input, "#", false);
        int lines = Math.max(1, tokens.countTokens());
        new Vector<>();
        while (tokens.hasMoreTokens()) {
            String line = tokens.nextToken();
            FontMetrics metrics = g.getFontMetrics();
            int width = metrics.stringWidth(line);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // Integer division happens before the float conversion. With 2 lines this is (62 - 4) / 2
        // = 29, so heightRatio is 10 / 29 ≈ 0.345. An input with no text between '#' separators
        // is counted as one line.
        float lineHeight = (62 - (lines << 1)) / lines;
        // The larger ratio governs. One 36-pixel line gives a widthRatio of 0.5 and a heightRatio
        // of 10 / 60 ≈ 0.167, so the scale is 1 / 0.5 = 2.
        float widthRatio = (float)maxWidth / 72.0F;
        float heightRatio = 10.0F / lineHeight;
        float labelPotential = widthRatio < heightRatio ? heightRatio : widthRatio;
        return 1.0F / (labelPotential < 0.12F ? 0.12F : labelPotential);
    }

    /**
     * Entry phase for an enabled slip. After three seconds it clears enabled and sets fadingOut,
     * so later frames go to drawFadeIn.
     */
    private final void drawSlideIn(Graphics g, int x, int y, ImageObserver obs, RenderContext state) {
        if (this.swapStart == 0L) {
            this.swapStart = currentTime();
        }

        double offsetX = (double)x * this.getPosition().posX;
        double horizon = this.getPosition().posY;
        float priorAlpha = GraphicsUtil.getScale(g);
        // invisible for the first second, then fades in over two seconds
        if (currentTime() < this.swapStart + 1000000000L) {
            GraphicsUtil.setAlpha(g, 0.0F);
        }

        // This check also holds during the first second, so whenever both apply, the alpha set
        // here replaces the zero from the previous step.
        if (currentTime() < this.swapStart + 1000000000L + 2000000000L) {
            float opacity = RenderContext.progress(this.swapStart + 1000000000L, 2000.0);
            GraphicsUtil.setAlpha(g, opacity);
        }

        state.setImage(this.image.getDisplayImage());
        this.image.drawAt(g, (int)offsetX, (int)horizon, obs);
        this.drawLabel(g, (int)offsetX, (int)horizon);
        GraphicsUtil.setAlpha(g, priorAlpha);
        if (currentTime() > this.swapStart + 3000000000L) {
            this.enabled = false;
            this.fadingOut = true;
        }

    }

    @Override
    public String getDescription() {
        if (this.cachedText == null) {
            String escapedName = TextUtils.escapeSpecialChars(this.name);
            String truncatedTitle = TextUtils.truncateText(this.name, 90, this.labelFont, "...");
            String escapedTitle = TextUtils.escapeSpecialChars(truncatedTitle);
            StringBuilder description = new StringBuilder();
            description.append("°>{bgImageBox}.noImages.bgColor_W.bgBorderColor_146,48,40<°#°+9030+0001°");
            description.append(this.text);
            description.append("°W>{linkhovercolor}<W°°>features/starlight/photo_overlay...w_0.mx_-4.my_8.png<>--<>_h|/ww ");
            description.append(escapedName);
            description.append("<°#°+0000>CENTER<11+9030>_hvon ");
            description.append(escapedTitle);
            description.append("|/w ");
            description.append(escapedName);
            description.append("<°");
            this.cachedText = description.toString();
        }

        return this.cachedText;
    }

    @Override
    public Hashtable getProperties() {
        if (this.properties == null) {
            this.properties = new Hashtable();
            this.properties.put("content", this.getDescription());
            this.properties.put("w", 104);
            this.properties.put("h", 104);
            this.properties.put("location", 423);
            this.properties.put("my", -2);
        }

        return this.properties;
    }

    @Override
    public String getCategory() {
        if (this.cachedId == null) {
            StringBuilder id_ = new StringBuilder();
            id_.append("/openpulldown id_+ ");
            id_.append(this.index);
            id_.append(".w_104.h_104.location_423.content_");
            id_.append(this.getDescription());
            this.cachedId = id_.toString();
        }

        return this.cachedId;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("POSTIT: ");
        builder.append(this.name).append(" ").append(this.type).append(" ").append(this.index);
        return builder.toString();
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public void handle(FontDeriver previous, FontDeriver next) {
        try {
            this.titleFont = next.deriveFont(false, false, 10.0F);
        } catch (BoundsException e) {
        }

    }

    /**
     * index picks the slip image and is kept as slipIndex, while item goes to the superclass.
     */
    public Postit(String text, String title, String type, int item, boolean available, RenderContext state, OverlayManager listener, int index) {
        super(title, type, item, available);
        this.text = text;
        this.listener = listener;
        this.slipIndex = index;
        this.width = 90;
        this.height = 83;
        this.offsetX = 0;
        this.offsetY = 0;
        String slip = "features/postit/slip_" + index + ".png";
        this.image = state.loadPic(slip);
        this.fontFactory = state.getAppContext();
        // Passes this slip as the handler argument, which is how handle can later receive a
        // replacement deriver.
        this.titleFont = this.fontFactory.loadFontWithStyle("fonts/ITCKRIST.TTF", false, false, 10, this);
        // labelFont is used only to truncate the title in getDescription.
        this.labelFont = this.fontFactory.loadFont("Arial", false, false, 15);
        this.easing = new Easing2();
    }

    static {
        // If building the positions raises BoundsException, curves stays null.
        Position[] values = null;
        try {
            values = new Position[]{new Position(0.3, 70.0), new Position(0.65, 3.0)};
        } catch (BoundsException e) {
        }
        curves = values;
    }
}
