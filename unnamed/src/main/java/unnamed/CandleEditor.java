/*
 * Draws a row of images inside a clipped sprite, showing a normal image list or an overlay list
 * depending on hover, with an optional cross-fade between the two. Image paths are resolved
 * against a base URL and loaded lazily: paintSelf calls loadSprites(true), which hands the work to
 * a background loader that fills the volatile frames and overlays arrays, while painting works on
 * snapshots of them. paintBackground measures the loaded frames to set the preferred size, and
 * drawImageList uses that measure to centre the row. While a list is empty or has gaps, a pointer
 * sprite is drawn once an optional hold time has passed.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Set;

public class CandleEditor extends Sprite implements ResultConsumer {

    private final ClientContext clientContext;
    private final String baseUrl;
    private String[] frameUrls;
    private String[] overlayUrls;
    /**
     * Replaced by the loader task and read during paint, so they are volatile and paint copies
     * them into locals first; null means "not loaded yet", and the setters reset them to null to
     * force a reload.
     */
    private volatile AnimatedImage[] frames;
    private volatile AnimatedImage[] overlays;
    private AnimatedImage pointerSprite;
    /**
     * Delay before the pointer sprite appears; zero or negative shows it at once.
     */
    private long holdMillis = 0;
    /**
     * startAlpha and endAlpha are 0..255 opacities for the frame list and the overlay list,
     * divided by 255 in paintSelf.
     */
    private int startAlpha = 255;
    private int endAlpha = 255;
    private int normalSize;
    private int hoverSize;
    private Area clipShape;
    private Area hoverClip;
    /**
     * Largest row width and image height seen so far in paintBackground; they only ever grow and
     * are used to centre the row.
     */
    private int maxContentWidth = 0;
    private int maxContentHeight = 0;
    private Color background;
    private boolean hasVisibleContent;
    /**
     * Time the pointer sprite's hold began; zero means the hold has not started, and paintSelf
     * resets it whenever nothing is missing.
     */
    private long shownAt;
    private long normalFadeMillis;
    private long hoverFadeMillis;
    private boolean wasHovered;
    /**
     * Time of the last hover change; zero before any change, which disables the fade on the first
     * paints.
     */
    private long hoverStartedAt;
    private volatile boolean updating;
    private boolean hoverEnabled = true;
    private volatile boolean forceVisible;
    private boolean autoResize;

    /**
     * Both the normal and the hover depth start at the given size, and null URL lists become empty
     * arrays so later length checks need no null test.
     */
    public CandleEditor(int size, String name, String baseUrl, String[] frameUrls, String[] overlayUrls, ClientContext clientContext) {
        super(size, name);
        this.setLocked(true);
        this.normalSize = size;
        this.hoverSize = size;
        // Ensures exactly one trailing slash, so resolvePath can append relative paths directly.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.frameUrls = frameUrls != null ? frameUrls : new String[0];
        this.overlayUrls = overlayUrls != null ? overlayUrls : new String[0];
        this.clientContext = clientContext;
    }

    // When async is set, loading is handed to the image loader and redone there synchronously.
    public void loadSprites(boolean async) {
        // Loading runs only while a list is still null and has URLs to load; the updating flag
        // keeps repeated paints from queueing the same work.
        if ((!this.updating && this.frames == null && this.frameUrls.length > 0 || this.overlays == null && this.overlayUrls.length > 0)) {
            this.updating = true;
            try {
                if (async) {
                    // The task re-checks that the sprite is still on a canvas and that its last
                    // paint had visible content before doing the real load with async false.
                    AsyncImageLoader.submit(new Expirable(0L, (String) null) {
                        @Override
                        public void onExpire() {
                            try {
                                if (CandleEditor.this.getParent() == null) {
                                    return;
                                }

                                if (!CandleEditor.checkVisibleContent(CandleEditor.this)) {
                                    return;
                                }

                                CandleEditor.this.loadSprites(false);
                            } catch (LoadException5 ignored) {
                                ;
                            }

                        }
                    });
                    // The updating flag is cleared by the finally block as soon as the task is
                    // queued, not when it finishes.
                    return;
                }

                int index;
                if (this.frames == null) {
                    // The array is published before it is filled, so paint may see null entries,
                    // which drawImageList counts as missing.
                    this.frames = new AnimatedImage[this.frameUrls.length];

                    for (index = 0; index < this.frameUrls.length; ++index) {
                        // Entries starting with "|" stand for an empty image
                        if (this.frameUrls[index].startsWith("|")) {
                            this.frames[index] = AnimatedImage.EMPTY;
                        } else {
                            this.frames[index] = this.clientContext.loadImage(this.resolvePath(this.frameUrls[index]), null);
                        }

                        // A failed load throws here, leaving the rest of the array null; because
                        // the array is no longer null, it is not loaded again until the URLs
                        // change.
                        if (this.frames[index] == null) {
                            throw new NullPointerException();
                        }

                        this.frames[index].prepareImages(this.parent);
                    }
                }

                // Overlays follow the same rules as frames: "|" entries become the empty image and
                // null results throw.
                if (this.overlays == null) {
                    this.overlays = new AnimatedImage[this.overlayUrls.length];

                    for (index = 0; index < this.overlayUrls.length; ++index) {
                        if (this.overlayUrls[index].startsWith("|")) {
                            this.overlays[index] = AnimatedImage.EMPTY;
                        } else {
                            this.overlays[index] = this.clientContext.loadImage(this.resolvePath(this.overlayUrls[index]), null);
                        }

                        if (this.overlays[index] == null) {
                            throw new NullPointerException();
                        }

                        this.overlays[index].prepareImages(this.parent);
                    }
                }

            } finally {
                this.updating = false;
            }

        }
    }

    /**
     * Paths starting with "http" in any case are used as they are; anything else is appended to
     * the base URL, which already ends in a slash.
     */
    private final String resolvePath(String path) {
        return path.regionMatches(true, 0, "http", 0, 4) ? path : this.baseUrl + path;
    }

    @Override
    public void collectImages(Set images) {
        // Both lists may still be null here; the pointer sprite is added as well.
        collectAll(images, this.frames);
        collectAll(images, this.overlays);
        collectOne(images, this.pointerSprite);
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        long now = System.currentTimeMillis();
        // forceVisible counts as hovering even without a pointer hit, but only while hover is
        // enabled.
        boolean hovered = this.hoverEnabled && (this.forceVisible || this.isHitBy(context));
        Shape oldClip = context.getClip();

        // Uses the hover clip when hovered, intersected with the clip already set on the context;
        // a null result is treated as visible, while an empty bounding box skips the paint and
        // records that nothing is visible.
        Shape clip = AppletUtils.intersectShapes(hovered ? this.hoverClip : this.clipShape, oldClip);
        this.hasVisibleContent = clip == null || !clip.getBounds().isEmpty();
        if (!this.hasVisibleContent) {
            return;
        }

        context.setClip(clip);
        Graphics2D graphics;
        SpriteCanvas canvas = this.getParent();
        // A dirty parent canvas gets a cyan outline with both diagonals drawn over the sprite's
        // area.
        if (canvas != null && canvas.isDirty()) {
            graphics = context.getGraphics();
            graphics.setColor(Color.CYAN);
            graphics.setStroke(new BasicStroke(2.0F));
            graphics.drawRect(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
            graphics.drawLine(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
            graphics.drawLine(0, this.getWidgetHeight(), this.getWidgetWidth(), 0);
        }

        graphics = context.getGraphics();
        if (this.background != null) {
            graphics.setColor(this.background);
            graphics.fillRect(0, 0, this.getWidgetWidth(), this.getWidgetHeight());
        }

        // Each change of hover state restarts the fade clock.
        if (hovered != this.wasHovered) {
            this.hoverStartedAt = now;
        }

        this.wasHovered = hovered;
        // Starts loading if needed and reads the arrays afterwards, so a synchronous load would be
        // seen in this same paint.
        this.loadSprites(true);
        AnimatedImage[] frameImages = this.frames;
        AnimatedImage[] overlayImages = this.overlays;
        super.setDepth(hovered ? this.hoverSize : this.normalSize);
        long fadeMillis = hovered ? this.hoverFadeMillis : this.normalFadeMillis;
        // The fade lasts fadeMillis after the last hover change; the hover fade time applies when
        // entering hover and the normal one when leaving.
        boolean fading = fadeMillis > 0L && this.hoverStartedAt > 0L && this.hoverStartedAt + fadeMillis > System.currentTimeMillis();
        float baseAlpha = context.getAlpha();
        float frameAlpha = (float)this.startAlpha / 255.0F;
        float overlayAlpha = (float)this.endAlpha / 255.0F;
        if (fading) {
            // Progress is the fraction of fade time left, falling from 1 to 0. Example: fade 400
            // ms started 100 ms ago gives 0.75; when hovered, frames get 0.75 of their alpha and
            // overlays 0.25, and when leaving hover it is flipped to 0.25, so the frames fade back
            // in.
            float progress = (float)(this.hoverStartedAt + fadeMillis - System.currentTimeMillis()) / (float)fadeMillis;
            if (!hovered) {
                progress = 1.0F - progress;
            }

            frameAlpha *= progress;
            overlayAlpha *= 1.0F - progress;
        }

        boolean showPointer = false;
        // During a fade both lists are drawn, each from the context's original alpha times its own
        // factor; the alpha is reset first so the two factors do not compound.
        if (!hovered || fading) {
            context.setAlpha(baseAlpha);
            context.applyAlpha();
            context.multiplyAlpha(frameAlpha);
            context.applyAlpha();
            showPointer = this.drawImageList(context, graphics, frameImages, true);
        }

        if (hovered || fading) {
            context.setAlpha(baseAlpha);
            context.applyAlpha();
            context.multiplyAlpha(overlayAlpha);
            context.applyAlpha();
            // When both lists are drawn, the overlay result replaces the frame result in deciding
            // the pointer sprite.
            showPointer = this.drawImageList(context, graphics, overlayImages, true);
        }

        if (showPointer) {
            this.drawPointerSprite(context, graphics);
            context.markFinished();
        } else {
            // Resetting the hold start means the next time images go missing the hold delay begins
            // again.
            this.shownAt = 0L;
        }

        context.setClip(oldClip);

    }

    @Override
    public void paintBackground(GraphicsContext context) {
        AnimatedImage[] frameImages = this.frames;
        if (frameImages != null) {
            // Sums the cut widths of the loaded frames, keeping the running sum as the widest row
            // seen; nothing is added while the sprite has no parent canvas.
            int totalWidth = 0;

            for (int index = 0; index < frameImages.length; ++index) {
                AnimatedImage image = frameImages[index];
                if (image != null) {
                    ImageObserver observer = context.getDrawableObserver(image);
                    SpriteCanvas canvas = this.getParent();
                    if (canvas != null) {
                        totalWidth += image.getCutWidth(observer, canvas.getWidth());
                    }

                    this.maxContentWidth = totalWidth > this.maxContentWidth ? totalWidth : this.maxContentWidth;
                    int imageHeight = image.getFullHeight(observer);
                    this.maxContentHeight = imageHeight > this.maxContentHeight ? imageHeight : this.maxContentHeight;
                }
            }
        }

        // Uses the largest size ever measured, so the preferred size never shrinks when frames
        // change.
        this.setPreferredSize(this.maxContentWidth, this.maxContentHeight);
        // With auto-resize on, the hit area is set to the measured content size whenever the
        // widget size differs from it.
        if (this.autoResize && (super.getWidgetWidth() != this.maxContentWidth || super.getWidgetHeight() != this.maxContentHeight)) {
            this.hitTestBorder(this.maxContentWidth, this.maxContentHeight);
        }

    }

    private final void drawPointerSprite(GraphicsContext context, Graphics2D graphics) {
        long now = System.currentTimeMillis();
        // The first call after a reset starts the hold; later calls wait until holdMillis has
        // passed. Example: hold 500 ms starting at 1000 draws the sprite from 1500 onward.
        if (this.holdMillis > 0L && this.shownAt == 0L) {
            this.shownAt = now;
        }

        if (this.holdMillis <= 0L || this.shownAt + this.holdMillis <= now) {
            AnimatedImage sprite = this.pointerSprite;
            if (sprite != null) {
                // "mx" and "my" on the sprite shift where it is drawn, defaulting to the origin.
                int offsetX = sprite.getIntOrDefault("mx", 0);
                int offsetY = sprite.getIntOrDefault("my", 0);
                ImageObserver observer = context.getDrawableObserver(sprite);
                sprite.drawAt(graphics, offsetX, offsetY, observer);
            }
        }
    }

    /**
     * Returns true when the list is null, empty, or has a null entry, which tells paintSelf to
     * show the pointer sprite; a LoadException5 while drawing returns false.
     */
    private final boolean drawImageList(GraphicsContext context, Graphics2D graphics, AnimatedImage[] images, boolean draw) {
        try {
            if (images != null && images.length != 0) {
                ImageObserver observer = null;
                int x = 0;
                boolean hasMissing = false;

                // Images are laid out left to right, each one's x advanced by the previous cut
                // widths.
                for (int index = 0; index < images.length; ++index) {
                    AnimatedImage image = images[index];
                    if (image == null) {
                        hasMissing = true;
                    } else {
                        observer = context.getDrawableObserver(image);
                        int imageHeight = image.getHeight(observer);
                        int y = 0;
                        // "b" images sit relative to the middle: height 40 and image height 20
                        // give y 8, and a taller image is moved down a further half height minus
                        // 10; "vtop" images sit at the top; all others are centred on the tallest
                        // frame, as in (40 - 30) / 2 = 5.
                        if (image.getBoolean("b")) {
                            y = this.height / 2 - imageHeight + 8;
                            if (imageHeight > this.height) {
                                y += this.height / 2 - 10;
                            }
                        } else if (image.getBoolean("vtop")) {
                            y = 0;
                        } else {
                            y = (this.height - this.maxContentHeight) / 2;
                        }

                        if (draw) {
                            int offsetX = image.getIntOrDefault("mx", 0);
                            int offsetY = image.getIntOrDefault("my", 0);
                            int quadCut = image.getIntOrDefault("quadcut", -1);
                            if (quadCut > 0) {
                                // A positive "quadcut" value draws through TextLabel2.drawQuadCut;
                                // otherwise the image is drawn plainly. Both add half the spare
                                // width, centring the row as measured in paintBackground.
                                TextLabel2.drawQuadCut(graphics, image, x + offsetX + (this.width - this.maxContentWidth) / 2, y + offsetY, quadCut, observer, new AnimatedImage.RenderOptions(observer));
                            } else {
                                image.drawAt(graphics, x + offsetX + (this.width - this.maxContentWidth) / 2, y + offsetY, observer);
                            }
                        }

                        SpriteCanvas canvas = this.getParent();
                        if (canvas != null) {
                            x += image.getCutWidth(observer, canvas.getWidth());
                        }
                    }
                }

                return hasMissing;
            } else {
                return true;
            }
        } catch (LoadException5 ignored) {
            return false;
        }
    }

    @Override
    public Shape getClipRegion() {
        return this.clipShape;
    }

    @Override
    public void setClip(Shape shape) {
        try {
            // The shape is copied into a new Area, so later changes to the caller's shape object
            // do not alter the clip.
            this.clipShape = shape == null ? null : new Area(shape);
        } catch (LoadException5 ignored) {
        }

    }

    public Shape getHoverClip() {
        return this.hoverClip;
    }

    public void setHoverClip(Shape shape) {
        // Same as setClip, but this clip is used only while the sprite counts as hovered; null
        // leaves painting limited only by the context clip.
        this.hoverClip = shape == null ? null : new Area(shape);
    }

    public Color getBackground() {
        return this.background;
    }

    public void setBackground(Color background) {
        try {
            this.background = background;
        } catch (LoadException5 ignored) {
        }

    }

    public void setNormalSize(int normalSize) {
        try {
            this.normalSize = normalSize;
        } catch (LoadException5 ignored) {
        }

    }

    public int getNormalSize() {
        return this.normalSize;
    }

    public int getHoverSize() {
        return this.hoverSize;
    }

    public void setHoverSize(int hoverSize) {
        try {
            this.hoverSize = hoverSize;
        } catch (LoadException5 ignored) {
        }

    }

    public int getStartAlpha() {
        return this.startAlpha;
    }

    public void setStartAlpha(int startAlpha) {
        try {
            this.startAlpha = startAlpha;
        } catch (LoadException5 ignored) {
        }

    }

    public int getEndAlpha() {
        return this.endAlpha;
    }

    public void setEndAlpha(int endAlpha) {
        try {
            this.endAlpha = endAlpha;
        } catch (LoadException5 ignored) {
        }

    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setFrameUrls(String[] frameUrls) {
        // Null clears the list and drops the loaded frames; an identical list keeps them; a
        // different list drops them so the next paint reloads.
        if (frameUrls == null) {
            this.frameUrls = new String[0];
            this.frames = null;
        } else if (!Arrays.equals(frameUrls, this.frameUrls)) {
            this.frameUrls = frameUrls;
            this.frames = null;
        }

    }

    public void setOverlayUrls(String[] overlayUrls) {
        try {
            // Same rules as setFrameUrls, applied to the overlay list.
            if (overlayUrls == null) {
                this.overlayUrls = new String[0];
                this.overlays = null;
            } else if (!Arrays.equals(overlayUrls, this.overlayUrls)) {
                this.overlayUrls = overlayUrls;
                this.overlays = null;
            }
        } catch (LoadException5 ignored) {
        }

    }

    public String[] getFrameUrls() {
        return this.frameUrls;
    }

    public String[] getOverlayUrls() {
        return this.overlayUrls;
    }

    public AnimatedImage getPointerSprite() {
        return this.pointerSprite;
    }

    public void setPointerSprite(AnimatedImage pointerSprite) {
        try {
            this.pointerSprite = pointerSprite;
        } catch (LoadException5 ignored) {
        }

    }

    public long getHoldMillis() {
        return this.holdMillis;
    }

    public void setHoldMillis(long holdMillis) {
        try {
            this.holdMillis = holdMillis;
        } catch (LoadException5 ignored) {
        }

    }

    public long getNormalFadeMillis() {
        return this.normalFadeMillis;
    }

    public void setNormalFadeMillis(long normalFadeMillis) {
        try {
            this.normalFadeMillis = normalFadeMillis;
        } catch (LoadException5 ignored) {
        }

    }

    public long getHoverFadeMillis() {
        return this.hoverFadeMillis;
    }

    public void setHoverFadeMillis(long hoverFadeMillis) {
        try {
            this.hoverFadeMillis = hoverFadeMillis;
        } catch (LoadException5 ignored) {
        }

    }

    public boolean isUpdating() {
        return this.updating;
    }

    public boolean isForceVisible() {
        return this.forceVisible;
    }

    public void setForceVisible(boolean forceVisible) {
        try {
            this.forceVisible = forceVisible;
        } catch (LoadException5 ignored) {
        }

    }

    public void setHoverEnabled(boolean hoverEnabled) {
        try {
            this.hoverEnabled = hoverEnabled;
        } catch (LoadException5 ignored) {
        }

    }

    public void setAutoResize(boolean autoResize) {
        try {
            this.autoResize = autoResize;
        } catch (LoadException5 ignored) {
        }

    }

    /** The command sent to the canvas listeners when the sprite is clicked. */
    public void setCommand(String command) {
        setClickCommand(command);
    }

    /** The image shown while the smiley images are still loading (after the hold time). */
    public void setLoadIndicator(AnimatedImage indicator) {
        setPointerSprite(indicator);
    }

    /**
     * Sets the same pointer sprite as setLoadIndicator.
     */
    public void setBaseImage(AnimatedImage indicator) {
        setPointerSprite(indicator);
    }

    /** Gives the sprite the size of a smiley tile: clip and hit area width by height. */
    public void setOffset(int width, int height) {
        // The clip is a rectangle at the origin with the given size, and the hit area gets the
        // same size.
        setClip(new java.awt.Rectangle(width, height));
        hitTestBorder(width, height);
    }

    public void addWaypoint(Keyframe frame) {
        addStep(frame);
    }

    /** The key of the smiley: the sprite's name ("smi:" and the key). */
    public String getImageKey() {
        return getName();
    }

    public String[] getSourceNames() {
        return getFrameUrls();
    }

    public String[] getExtraSourceNames() {
        return getOverlayUrls();
    }

    public boolean isLoading() {
        return isUpdating();
    }

    /**
     * Reports whether the last paint found a non-empty clip; the loader task uses it to skip
     * loading for sprites that are clipped away.
     */
    public static boolean checkVisibleContent(CandleEditor editor) {
        return editor.hasVisibleContent;
    }
}
