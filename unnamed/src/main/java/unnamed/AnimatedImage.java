/*
 * Wraps an AWT image together with a property table parsed from its source name, and paints it
 * onto a Graphics2D with effects those properties select: sprite-sheet cells with timed animation,
 * clip paths, mirroring, colorize overlays, text labels and countdown arcs. Pixels come from a
 * directly set Image, from encoded bytes given to setData, or lazily from another instance that
 * backs this one through copyFromBacking; updateDisplayImage then picks the raw image, the loading
 * placeholder or the error placeholder. Each draw calls start, which queues one-shot jobs (freeze
 * to one frame, grayscale, saturation, recolor, director playback) on the shared TaskQueue, and
 * each job ends by flushing waiting observers through updateObservers. Observers are held in
 * weak-keyed collections, and most public methods turn AuthFailure or LoadException4 into a
 * neutral result such as null, 0 or false.
 */
package unnamed;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.annotation.Nonnull;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
public class AnimatedImage implements ResultConsumer, Icon {

    /**
     * Built in the static block with a null image and the name "NULLIMAGE"; EMPTY refers to the
     * same instance.
     */
    @Nonnull
    public static AnimatedImage NULL_IMAGE;
    @Nonnull
    public static AnimatedImage EMPTY;
    /**
     * A 1x1 image of type 6 (TYPE_4BYTE_ABGR); hasRealImage and checkRawImage treat it, like
     * ERROR_IMAGE, as "no real image".
     */
    public static BufferedImage BLANK_IMAGE;
    /**
     * A 20x20 white square with a red outline and a red cross, drawn in the static block;
     * toggleBlank makes it the default display image in debug mode.
     */
    public static BufferedImage ERROR_IMAGE;
    // Returned by getDisplayImage while no display image is set.
    private static BufferedImage DEFAULT_IMAGE;
    /**
     * One pixel drawn gray into a TYPE_INT_ARGB image.
     */
    public static AnimatedImage GRAY_PIXEL;
    /**
     * Same as GRAY_PIXEL but light gray, and it carries the same name "GRAY_PIXEL".
     */
    public static AnimatedImage EMPTY2;
    /**
     * Shared queue that receives every background job start() schedules, including the
     * director/reverse frame stepping.
     */
    private static TaskQueue DEFAULTS;
    /**
     * Turns on console tracing and the dashed cyan overlay in drawWithColors; toggleBlank flips
     * it.
     */
    public static boolean debug;
    /**
     * The raw pixels; checkRawImage treats null, BLANK_IMAGE and ERROR_IMAGE as absent.
     */
    private Image image;
    /**
     * What is actually painted: the raw image, the error image's or the loading image's display
     * image, as chosen by updateDisplayImage.
     */
    private Image displayImage;
    /**
     * Filled by setSource from the parsed name; the typed getters replace string values with their
     * converted form on first read.
     */
    private final Hashtable<String, Object> properties = new Hashtable<>(1);
    private String colorizeSpec;
    private Color tint;
    private PixelAlphaImage colorFilter;
    /**
     * Zero means "not counted yet": readFrameCount fills it from the bytes, parseStripes
     * overwrites it with the stripe frame count, and decodeFrames sets it to 1 once a frame is
     * frozen.
     */
    private volatile int frameCount = 0;
    /**
     * The "painted" flag behind isPainted; start() does nothing until it is true.
     */
    private boolean ready = false;
    /**
     * Encoded image bytes; the array also serves as the lock for frame counting and decoding, so
     * it must not be swapped while a decode runs.
     */
    private byte[] data;
    private String name;
    private final long createdAt = System.currentTimeMillis();
    /**
     * Built on the first draw that uses "clippath" and reused afterwards, so its size comes from
     * that first draw.
     */
    private Shape clipShape;
    /**
     * Loading placeholder (getLoadingImage), shown while there is no real raw image.
     */
    private AnimatedImage fallback;
    /**
     * Error placeholder (getErrorImage), shown once the dirty flag is set.
     */
    private AnimatedImage parent;
    /**
     * Antialiasing override read once from the "aa" property; null leaves the Graphics setting
     * alone.
     */
    private Boolean aaFlag;
    /**
     * Flag behind setFrozen and isFrozen; it is separate from the volatile field named frozen.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private final AtomicBoolean alwaysCopy = new AtomicBoolean();
    /**
     * Instance this one lazily copies its image and data from; cleared once own data arrives or
     * assignFrom runs.
     */
    private AnimatedImage backing;
    /**
     * Countdown type from the "countdown" property; only "arc" draws anything, but any value keeps
     * repaints coming while time remains.
     */
    private String cacheKey;
    /**
     * Time the countdown spec was parsed, together with its total length in milliseconds.
     */
    private long countdownStart;
    private int countdownTotal;
    /**
     * Arc rectangle relative to the image origin, and its fill color.
     */
    private int arcX;
    private int arcY;
    private int arcWidth;
    private int arcHeight;
    private Color arcColor;
    /**
     * Observers waiting for the image to become ready; updateObservers sets it to null after the
     * one flush, and every later call then returns at once.
     */
    private volatile Set<ImageObserver> observers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Per-observer flag: TRUE while a frame-change callback is pending, FALSE otherwise; weak keys
     * let components be collected.
     */
    private Map<ImageObserver, Boolean> observerFlags = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Observers to notify after the next director/reverse frame step; created on the first step
     * and swapped for a fresh set by ObserverNotifier.
     */
    private volatile Set<ImageObserver> pendingObservers;
    /**
     * Rate limiter consulted before AnimatorObserver prints a stack trace.
     */
    private static RateLimiter expiryCache;
    /**
     * Last stripe spec parsed, used to skip reparsing; clipBounds holds its result.
     */
    private String baseUrl;
    private Rectangle clipBounds;
    /**
     * Set when a stripe spec has seven or more items, which enables timed cell animation in
     * drawWithColors.
     */
    private boolean animated = false;
    /**
     * True when the spec came from "imgstripev", so animation advances the cell row instead of the
     * column.
     */
    private boolean decoded = false;
    /**
     * Time of the first animated draw; elapsed time is measured from here.
     */
    private long animationStart = 0L;
    private int totalDuration;
    /**
     * Per-frame durations and the running sums of them, filled by parseStripes.
     */
    private int[] frameTimes = {0};
    private int[] frameThresholds = {0};
    /**
     * Frame shift added to the computed frame index before wrapping.
     */
    private int frameOffset = 0;
    /**
     * One guard per background job (freeze, gray, saturation, recolor): set true when the job is
     * queued, false when it finishes; updateObservers holds back its flush while any is true.
     */
    private volatile boolean frozen = false;
    private volatile boolean failed = false;
    private volatile boolean abortRequested = false;
    /**
     * True while a director/reverse frame step is queued; start() then only collects observers.
     */
    private volatile boolean animating = false;
    private volatile boolean complete = false;
    /**
     * Playback window for director/reverse stepping; -1 means decodeCurrentFrame has not set it up
     * yet.
     */
    private int currentFrame = -1;
    private int firstFrame = -1;
    private int endFrame = -1;
    /**
     * Delay before the next frame step, in milliseconds, from the GIF delayTime (hundredths of a
     * second) times 10.
     */
    private long deadline = 0L;
    /**
     * Reader kept open across frame steps; dropped and reopened after any read error.
     */
    private ImageReader reader = null;
    /**
     * Frame decoded by decodeCurrentFrame; when set, drawWithColors draws it instead of the
     * display image.
     */
    private volatile Image currentImage = null;
    private boolean marked;
    /**
     * The "ready" state read by isReady3 and set by setReady; when true the error placeholder is
     * shown and the backing chain stops copying.
     */
    private boolean dirty;
    /**
     * Fields of one GIF frame: label holds the disposalMethod, count the left position, top the
     * top position, and delay the delayTime.
     */
    private static final class FrameInfo {
        public String label = "none";
        public int count = 0;
        public int top = 0;
        public int delay = 0;
    }

    static {
        // Field order matters: BLANK_IMAGE must exist before DEFAULT_IMAGE takes it, and
        // NULL_IMAGE is built with a null image so setImage does no work yet.
        try {
            NULL_IMAGE = new AnimatedImage((Image) null, "NULLIMAGE");
            EMPTY = NULL_IMAGE;
            BLANK_IMAGE = new BufferedImage(1, 1, 6);
            ERROR_IMAGE = new BufferedImage(20, 20, 6);
            Graphics2D g = (Graphics2D) ERROR_IMAGE.getGraphics();
            g.setColor(Color.WHITE);
            // With a = 19, fillRect covers 19x19 pixels and drawRect traces the outer edge of the
            // 20x20 image.
            int a = 20 - 1;
            g.fillRect(0, 0, a, a);
            g.setColor(Color.RED);
            g.drawRect(0, 0, a, a);
            g.drawLine(0, 0, a, a);
            g.drawLine(0, a, a, 0);
            DEFAULT_IMAGE = BLANK_IMAGE;
            // Type 2 is TYPE_INT_ARGB; drawRect(0, 0, 1, 1) on a 1x1 image colors its only pixel.
            BufferedImage gray = new BufferedImage(1, 1, 2);
            Graphics gg = gray.getGraphics();
            gg.setColor(Color.GRAY);
            gg.drawRect(0, 0, 1, 1);
            GRAY_PIXEL = createFromImage(gray, "GRAY_PIXEL");
            gray = new BufferedImage(1, 1, 2);
            gg = gray.getGraphics();
            gg.setColor(Color.LIGHT_GRAY);
            gg.drawRect(0, 0, 1, 1);
            EMPTY2 = createFromImage(gray, "GRAY_PIXEL");
            DEFAULTS = new TaskQueue();
            debug = false;
            expiryCache = new RateLimiter(10000L);
        } catch (AuthFailure authFailure) {
        }
    }

    /**
     * A null hint or the text "null" throws NullPointerException; setSource runs first so that
     * properties already exist when setImage reaches setPainted and start.
     */
    public AnimatedImage(Image image, String hint) {
        if (hint != null && !"null".equals(hint)) {
            this.setSource(hint);
            this.setImage(image);
            if (debug) {
                System.out.println("new KImage1: \"" + hint + "\" with Image " + image);
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Copies from the backing instance at once, so a backing that already has pixels is adopted
     * during construction.
     */
    public AnimatedImage(AnimatedImage backing, String hint) {
        if (hint != null && !"null".equals(hint)) {
            this.setSource(hint);
            this.backing = backing;
            this.copyFromBacking();
            if (debug) {
                System.out.println("new KImage2: \"" + hint + "\" backed by " + backing);
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Registers an AnimatorObserver through checkImage so later load progress reaches this
     * instance; 48 is FRAMEBITS|ALLBITS, meaning a frame or the whole image is already there. It
     * then updates the display image, notifies waiting observers and reports the change to
     * AppContext2. A non-null argument resets the freeze and always-copy flags even when the image
     * is unchanged.
     */
    public synchronized void setImage(Image image) {
        if (this.image != image) {
            boolean ready = false;
            this.image = image;
            if (image != null) {
                int flags = AppletUtils.getToolkit().checkImage(image, -1, -1, new AnimatorObserver());
                ready = (flags & 48) != 0;
            }
            this.setPainted(ready);
            this.updateDisplayImage();
            this.sendImageUpdate();
            AppContext2.imageChanged(this);
            if (debug && this.data != null) {
                System.out.println("  IMAGE READY: " + this.data.length + " -> " + this);
            }
        }
        if (image != null) {
            this.setFrozen(false);
            this.setAlwaysCopy(false);
        }
    }

    /**
     * -1 for width and height checks the image at its natural size.
     */
    public boolean isFullyLoaded() {
        try {
            return this.isReadyAt(-1, -1);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * True only for a real image whose toolkit status includes FRAMEBITS or ALLBITS at the given
     * size.
     */
    public boolean isReadyAt(int x, int y) {
        return this.hasRealImage() && (AppletUtils.getToolkit().checkImage(this.getDisplayImage(), x, y, AppletUtils.imageObserver) & 48) != 0;
    }

    /**
     * Pulls from the backing chain first; with no display image it returns DEFAULT_IMAGE, which is
     * the blank pixel or, in debug mode, the error image.
     */
    public Image getDisplayImage() {
        try {
            this.copyFromBacking();
            return this.displayImage == null ? DEFAULT_IMAGE : this.displayImage;
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    public Image getRawImage() {
        try {
            this.copyFromBacking();
            return this.image;
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    public AnimatedImage getLoadingImage() {
        return this.fallback;
    }

    public AnimatedImage getErrorImage() {
        return this.parent;
    }

    /**
     * Unlike getDisplayImage, this neither pulls from the backing nor substitutes a default, so it
     * can return null.
     */
    public Image getCurrentImage() {
        return this.displayImage;
    }

    /**
     * Requires more than one pixel in each direction, so the 1x1 placeholders and images whose
     * size is still unknown (-1) fail.
     */
    public boolean hasValidSize() {
        try {
            return this.hasRealImage() && this.displayImage.getWidth(null) > 1 && this.displayImage.getHeight(null) > 1;
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * Checks the display image, so a loading or error placeholder counts as real here.
     */
    public boolean hasRealImage() {
        this.copyFromBacking();
        return this.displayImage != null && this.displayImage != BLANK_IMAGE && this.displayImage != ERROR_IMAGE;
    }

    public boolean hasRawImage() {
        try {
            this.copyFromBacking();
            return this.checkRawImage();
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * Looks only at this instance's raw field, without pulling from the backing chain.
     */
    private final boolean checkRawImage() {
        return this.image != null && this.image != BLANK_IMAGE && this.image != ERROR_IMAGE;
    }

    public boolean hasProperty(String key) {
        try {
            return this.properties.containsKey(key);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * Returns the live table; changes made through it affect drawing directly.
     */
    public Hashtable<String, Object> getProperties() {
        return this.properties;
    }

    /**
     * Returns null for a null image, whereas createFromImage builds an instance with no image.
     */
    public static AnimatedImage create(Image i, String hint) {
        try {
            return i == null ? null : new AnimatedImage(i, hint);
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    public static AnimatedImage createFromImage(Image i, String hint) {
        try {
            return new AnimatedImage(i, hint);
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    /**
     * Starts with no image; setData then decodes the bytes through the toolkit.
     */
    public static AnimatedImage fromBytes(byte[] b, String hint) {
        try {
            AnimatedImage image = new AnimatedImage((Image) null, hint);
            image.setData(b);
            return image;
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    /**
     * Copies the data and properties, but not the current decoded image.
     */
    public AnimatedImage copy() {
        try {
            return this.copyWithOptions(true, true);
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    /**
     * With data, the copy decodes its own image from the shared byte array; newOnly drops the
     * current Image so setData creates a fresh one, otherwise the copy shares this Image. Without
     * data, the copy is backed by this instance and pulls pixels lazily. includeData adds this
     * table's properties over those parsed from the name.
     */
    public AnimatedImage copyWithOptions(boolean newOnly, boolean includeData) {
        AnimatedImage copy;
        if (this.data != null) {
            copy = new AnimatedImage(newOnly ? null : this.image, this.name);
            copy.frameCount = this.frameCount;
            copy.setData(this.data);
        } else {
            copy = new AnimatedImage(this, this.name);
        }
        if (includeData) {
            copy.properties.putAll(this.properties);
        }
        return copy;
    }

    public String getString(String key) {
        try {
            return this.getStringOrDefault(key, null);
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    /**
     * A non-string value is converted once and stored back as a string, so later reads see the
     * string.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        try {
            Object v = this.properties.get(this.normalizeKey(key));
            if (v != null) {
                if (!(v instanceof String)) {
                    v = v.toString();
                    this.properties.put(key, v);
                }
                return (String) v;
            }
            return defaultValue;
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    public int getInt(String key) {
        try {
            return this.getIntOrDefault(key, 0);
        } catch (AuthFailure authFailure) {
            return 0;
        }
    }

    /**
     * A non-number is parsed and stored back as an Integer; a value that does not parse returns
     * the default and stays as it was. Example: "12" becomes Integer 12 in the table.
     */
    public int getIntOrDefault(String key, int defaultValue) {
        Object v = this.properties.get(this.normalizeKey(key));
        if (v != null) {
            try {
                if (!(v instanceof Number)) {
                    v = Integer.parseInt(v.toString());
                    this.properties.put(key, v);
                }
                return ((Number) v).intValue();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Identity mapping; the getters still store converted values under the unmapped key.
     */
    public String normalizeKey(String key) {
        return key;
    }

    public boolean getBoolean(String key) {
        try {
            return this.getBooleanOrDefault(key, false);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * Booleans are returned as stored, numbers are true when above zero, and strings only when
     * they equal "true" ignoring case, so the string "1" gives false. Any other type is parsed as
     * an int, with Integer.MIN_VALUE as the "unparseable" marker.
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object v = this.properties.get(this.normalizeKey(key));
        if (v != null) {
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            if (v instanceof Number) {
                return ((Number) v).intValue() > 0;
            }
            if (v instanceof String) {
                return "true".equalsIgnoreCase((String) v);
            }
            int x = this.getIntOrDefault(key, Integer.MIN_VALUE);
            if (x != Integer.MIN_VALUE) {
                return x > 0;
            }
        }
        return defaultValue;
    }

    /**
     * Names starting with "::" always use the shared AppletUtils observer. A ComponentHost2 can
     * supply an observer for the current image. A real observer is recorded with flag FALSE so
     * that setData and the frame callbacks can reach it later.
     */
    private final ImageObserver resolveObserver(ImageObserver observer) {
        if (this.name != null && this.name.startsWith("::")) {
            return AppletUtils.imageObserver;
        }
        if (observer instanceof ComponentHost2) {
            observer = ((ComponentHost2) observer).getImageObserver(this.getDisplayImage());
        }
        if (observer == null) {
            observer = AppletUtils.imageObserver;
        } else {
            this.observerFlags.putIfAbsent(observer, Boolean.FALSE);
        }
        return observer;
    }

    /**
     * Follows Image.getWidth, so it can be -1 while the width is still unknown.
     */
    public int getWidth(ImageObserver observer) {
        try {
            this.copyFromBacking();
            return this.measureWidth(this.resolveObserver(observer));
        } catch (AuthFailure authFailure) {
            return 0;
        }
    }

    /**
     * Measures the display image as it stands, without pulling from the backing or resolving the
     * observer; toString uses it.
     */
    public final int measureWidth(ImageObserver observer) {
        return this.displayImage == null ? 0 : this.displayImage.getWidth(observer);
    }

    public int getHeight(ImageObserver observer) {
        try {
            this.copyFromBacking();
            return this.measureHeight(this.resolveObserver(observer));
        } catch (AuthFailure authFailure) {
            return 0;
        }
    }

    public final int measureHeight(ImageObserver observer) {
        return this.displayImage == null ? 0 : this.displayImage.getHeight(observer);
    }

    /**
     * Only one side is unwrapped (a when it is an AnimatedImage, otherwise b), and then the two
     * are compared by identity.
     */
    public static boolean sameImage(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof AnimatedImage) {
            a = ((AnimatedImage) a).getDisplayImage();
        } else if (b instanceof AnimatedImage) {
            b = ((AnimatedImage) b).getDisplayImage();
        }
        return a == b;
    }

    public void putInt(String key, int value) {
        try {
            this.properties.put(key, value);
        } catch (AuthFailure authFailure) {
        }
    }

    public void putString(String key, String value) {
        try {
            this.properties.put(key, value);
        } catch (AuthFailure authFailure) {
        }
    }

    /**
     * Runs start with the default observer, so pending background jobs get queued.
     */
    public void refresh() {
        try {
            this.start(null);
        } catch (AuthFailure authFailure) {
        }
    }

    /**
     * The error image prefers "errorImage" and the loading image prefers "loadingImage"; both fall
     * back to "fallbackImage". The display image is then chosen again.
     */
    public void setPlaceholders(ClientContext ctx) {
        if (ctx == null) {
            return;
        }
        this.parent = this.resolveVariant("errorImage", ctx);
        if (this.parent == null) {
            this.parent = this.resolveVariant("fallbackImage", ctx);
        }
        this.fallback = this.resolveVariant("loadingImage", ctx);
        if (this.fallback == null) {
            this.fallback = this.resolveVariant("fallbackImage", ctx);
        }
        this.updateDisplayImage();
    }

    /**
     * Builds the variant name from the property value and, when this name has "..." after its
     * first character, copies the part from "..." up to the last dot into it. Example: name
     * "btn...x.png" with value "err.gif" gives "err...x.gif", then "pics/err...x.gif". Any
     * ".variant_" segment is cut up to the next unescaped dot. Relative names get the "pics/"
     * prefix before ClientContext loads them.
     */
    private final AnimatedImage resolveVariant(String variant, ClientContext ctx) {
        String bestName = this.getStringOrDefault(variant, null);
        if (bestName != null) {
            StringBuilder resolved = new StringBuilder(this.name.length());
            resolved.append(bestName);
            String imageRef = this.name;

            // Carry the part of this image's name from "..." up to its extension into the variant's name
            int len = imageRef.indexOf("...");
            if (len > 0) {
                int ext = bestName.lastIndexOf('.');
                if (ext > -1) {
                    resolved.insert(ext, this.name.substring(len, this.name.lastIndexOf('.')));
                    ext = resolved.indexOf("." + variant + "_");
                    if (ext > 0) {
                        char prev = ' ';
                        len = ext + 1;
                        // Scans for the first dot not preceded by a backslash; text up to it is
                        // removed together with the ".variant_" marker.
                        while (true) {
                            char c = resolved.charAt(len);
                            if (prev != '\\' && c == '.') {
                                resolved.delete(ext, len);
                                break;
                            }
                            prev = c;
                            ++len;
                            if (len >= resolved.length()) {
                                break;
                            }
                        }
                    }
                }
            }

            if (resolved.indexOf("http") == -1 && resolved.indexOf("pics/") == -1) {
                resolved.insert(0, "pics/");
            }
            return ctx.loadImage(resolved.toString(), null);
        }
        return null;
    }

    public String getSource() {
        return this.name;
    }

    /**
     * Adds the settings parsed from the name to the table; keys already present but absent from
     * the new name are kept.
     */
    public void setSource(String hint) {
        try {
            if (hint != null && !"null".equals(hint)) {
                this.name = hint;
                this.properties.putAll(AppletUtils.parseSettings(hint));
            } else {
                throw new NullPointerException();
            }
        } catch (AuthFailure authFailure) {
        }
    }

    /**
     * "a" marks an absolute value, otherwise the number is a percentage of limit. Example: "50"
     * with limit 200 gives 100.0, and "a30" gives 30.0.
     */
    private final double parseSize(String spec, int limit) {
        try {
            if (spec.startsWith("a")) {
                return Double.parseDouble(spec.substring(1));
            }
            return limit * Double.parseDouble(spec) / 100.0;
        } catch (AuthFailure authFailure) {
            return 0.0;
        }
    }

    /**
     * UNSET for the destination corners means "natural size", and the source starts at 0,0.
     */
    public boolean drawAt(Graphics g, int x, int y, ImageObserver handler) {
        try {
            int unset = RenderOptions.UNSET;
            int unsetSource = RenderOptions.UNSET;
            return this.drawWithColors(g, handler, x, y, unset, unset, 0, 0, unsetSource, unsetSource, null, null, null);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * The destination arguments are the right and bottom edges, x + w and y + h, not a width and
     * height.
     */
    public boolean drawScaled(Graphics g, int x, int y, int w, int h, ImageObserver handler) {
        try {
            int unset = RenderOptions.UNSET;
            return this.drawWithColors(g, handler, x, y, x + w, y + h, 0, 0, unset, unset, null, null, null);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    public boolean draw(Graphics g, int x, int y, ImageObserver handler) {
        return this.drawAt(g, x, y, handler);
    }

    public Image getImage() {
        return this.getDisplayImage();
    }

    public int getIntParam(String key, int defaultValue) {
        return this.getIntOrDefault(key, defaultValue);
    }

    public int getIntAttribute(String key, int defaultValue) {
        return this.getIntOrDefault(key, defaultValue);
    }

    /**
     * RenderOptions' source* fields fill drawWithColors' destination position and corners, and its
     * dest* fields fill the source rectangle.
     */
    public boolean drawWithParams(Graphics g, RenderOptions p) {
        try {
            return this.drawWithColors(g, p.observer, p.sourceX, p.sourceY, p.sourceWidth, p.sourceHeight, p.destX, p.destY, p.destWidth, p.destHeight, p.shadowColor, p.highlightColor, p.textColor);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }



  /**
   * x,y is the destination top-left and dw,dh its right and bottom edges; sx,sy is the source
   * top-left and sw,sh its right and bottom edges. UNSET means natural size. cc, ch and cv are
   * colors for recolor templates and colorize. It returns whether the image counts as drawn.
   */
  private final boolean drawWithColors(Graphics g, ImageObserver io, int x, int y, int dw, int dh, int sx, int sy, int sw, int sh, Color cc, Color ch, Color cv) {
    // Template names are resolved only when cc is set; the matching proxy image is drawn in place
    // of this one, and the result is false while the proxy cannot be loaded.
    if (cc != null) {
      // recolored variants are looked up under a name carrying the actual color code
      if (this.name.contains(".recolor_T.")) {
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_T.", ".recolor_" + AppletUtils.colorToRgb(cc) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }

      if (this.name.contains(".recolor_H.")) {
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_H.", ".recolor_" + AppletUtils.colorToRgb(ch) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }

      if (cv != null && this.name.contains(".recolor_V.")) {
        Color vColor = AppletUtils.contrastingColor(cv);
        AnimatedImage proxy = ImageLoader.getImage(this.name.replace(".recolor_V.", ".recolor_" + AppletUtils.colorToRgb(vColor) + "."));
        return proxy != null && proxy.drawWithColors(g, io, x, y, dw, dh, sx, sy, sw, sh, cc, ch, cv);
      }
    }

    // Pulls from the backing chain and picks the display image again before measuring, so a
    // placeholder is replaced as soon as real pixels exist.
    this.copyFromBacking();
    Graphics2D g2 = (Graphics2D) g;
    this.updateDisplayImage();
    ImageObserver observer = this.resolveObserver(io);
    Image img = this.displayImage;
    if (img == null) {
      return false;
    }
    int imgWidth = img.getWidth(observer);
    int imgHeight = img.getHeight(observer);
    // Unset corners default to the natural size. Example: drawAt(10, 20) on a 32x16 image gives
    // destination (10,20)-(42,36) and source (0,0)-(32,16).
    int targetDw = dw != RenderOptions.UNSET ? dw : x + imgWidth;
    int targetDh = dh != RenderOptions.UNSET ? dh : y + imgHeight;
    int targetSw = sw != RenderOptions.UNSET ? sw : imgWidth;
    int targetSh = sh != RenderOptions.UNSET ? sh : imgHeight;
    int width = targetDw - x;
    int height = targetDh - y;
    // An empty destination, such as while the size is still -1, draws nothing and returns false.
    if (width > 0 && height > 0) {
      // The stripe rectangle's x and y are cell indices and its width and height the cell size;
      // the source region is index times size.
      Rectangle stripes = this.parseStripes();
      long now = System.currentTimeMillis();
      if (stripes != null) {
        int frameWidth = stripes.width;
        int frameHeight = stripes.height;
        int frameX = stripes.x;
        int frameY = stripes.y;
        if (this.animated) {
          if (this.animationStart == 0L) {
            this.animationStart = now;
          }

          // Wrap the elapsed time into one animation cycle; totalDuration is used as the cycle
          // length in milliseconds here and must be non-zero, or the modulo throws.
          int elapsed = (int) (now - this.animationStart) % this.totalDuration;

          // Finds the first frame whose running sum is not below elapsed. Example: durations
          // 100,100,200 give thresholds 100,200,400; elapsed 150 gives idx 1, and elapsed 100
          // still gives idx 0 because the test is strict.
          int idx;
          for (idx = 0; idx < this.frameThresholds.length && elapsed > this.frameThresholds[idx]; ++idx) {
          }

          // Applies the offset and wraps into the frame count; frameCount must be positive here.
          int currentFrame = (idx + this.frameOffset) % this.frameCount;
          int i = 0;
          long frameEnd = 0L;
          // sum frame durations until the end of the frame that is showing now
          do {
            // Adds durations from frame 0 until the sum passes elapsed, cycling through the table;
            // it stops early if the sum is not positive. With the example above and elapsed 150,
            // frameEnd becomes 200, so the next frame is 50 ms away.
            frameEnd += this.frameTimes[i++ % Math.min(this.frameCount, this.frameTimes.length)];
          } while (frameEnd > 0L && frameEnd - elapsed < 0L);

          long untilNextFrame = frameEnd - elapsed;
          // Vertical strips advance the row, others the column.
          if (this.decoded) {
            frameY += currentFrame;
          } else {
            frameX += currentFrame;
          }

          // Schedules one FRAMEBITS callback for when the current frame ends; addObserver refuses
          // while one is already pending for this observer, so repeated paints don't stack timers.
          if (observer != null && untilNextFrame > 0L) {
            int targetWidth = width;
            int targetHeight = height;
            Image frameImage = img;
            ImageObserver frameObserver = observer;
            if (this.addObserver(observer)) {
              AppletUtils.scheduleDelayed(untilNextFrame, () -> {
                try {
                  notifyObserver(frameObserver, frameImage, ImageObserver.FRAMEBITS, 0, 0, targetWidth, targetHeight);
                } catch (LoadException4 e) {
                  // the next frame is simply not announced
                }
              });
            }
          }
        }

        // A cell is always drawn at the cell's own size from x,y, whatever destination size was
        // asked for.
        width = frameWidth;
        height = frameHeight;
        sx = frameX * frameWidth;
        sy = frameY * frameHeight;
        targetSw = sx + frameWidth;
        targetSh = sy + frameHeight;
        targetDw = x + frameWidth;
        targetDh = y + frameHeight;
      }

      // The first draw of the raw image with a known size marks it painted, which also runs start.
      if (img == this.image && !this.isPainted() && imgWidth > 0 && imgHeight > 0) {
        this.setPainted(true);
      }

      // Runs on every draw, queuing any background job the properties ask for and flushing waiting
      // observers.
      this.start(observer);
      // "T" and "H" use the caller's colors, any other code uses the parsed tint. The masked areas
      // are filled before the image is drawn, so the image paints over them.
      if (this.colorizeSpec != null && this.colorFilter != null) {
        if ("T".equalsIgnoreCase(this.colorizeSpec)) {
          g2.setColor(cc);
        } else if ("H".equalsIgnoreCase(this.colorizeSpec)) {
          g2.setColor(ch);
        } else {
          g2.setColor(this.tint);
        }

        this.paintStripes(g2, x, y, width, height);
      }

      // Translating by 2x + width and scaling by -1 maps x..x+width onto itself reversed. Example:
      // x 10 and width 30 translate by 50, so 10 goes to 40 and 40 to 10. The "mirrorh" key drives
      // the vertical flip below.
      boolean mirror = GraphicsUtil.nativeGraphicsEnabled && this.getBoolean("mirror");
      if (mirror) {
        g2.translate((x << 1) + width, 0);
        GraphicsUtil.scale(g2, -1.0F, 1.0F);
      }

      boolean mirrorV = GraphicsUtil.nativeGraphicsEnabled && this.getBoolean("mirrorh");
      if (mirrorV) {
        g2.translate(0, (y << 1) + height);
        GraphicsUtil.scale(g2, 1.0F, -1.0F);
      }

      if (this.currentImage != null) {
        img = this.currentImage;
      }

      // The antialias setting is changed only when it differs from the Graphics, and the finally
      // block puts it back.
      Boolean origAntialias = null;
      Boolean antialias = this.aaFlag;
      if (antialias != null) {
        origAntialias = GraphicsUtil.isAntialiasing(g2);
        if (antialias.booleanValue() == origAntialias.booleanValue()) {
          origAntialias = null;
        } else {
          GraphicsUtil.setAntialiasing(g2, antialias);
        }
      }

      try {
        String clippath = this.getStringOrDefault("clippath", null);
        boolean drawn = false;
        // Path coordinates are relative to x,y; the image is painted through the shape instead of
        // through the clip.
        if (clippath != null && GraphicsUtil.nativeGraphicsEnabled) {
          g2.translate(x, y);
          if (this.clipShape == null) {
            GeneralPath gp = new GeneralPath();
            if ("oval".equals(clippath)) {
              this.clipShape = new Ellipse2D.Double(0.0, 0.0, width, height);
            } else if ("circle".equals(clippath)) {
              int size = Math.min(width, height);
              this.clipShape = new Ellipse2D.Double((width - size) / 2, (height - size) / 2, size, size);
            } else if ("roundrect".equals(clippath)) {
              this.clipShape = new RoundRectangle2D.Double(0.0, 0.0, width, height, 25.0, 25.0);
            } else {
              // path segments are separated by '/', control points within a segment by '~'
              String[] args = clippath.split("/");

              for (int i = 0; i < args.length; ++i) {
                String[] pts = args[i].split("~");
                if (i == 0) {
                  String[] point1 = pts[0].split(",");
                  gp.moveTo(this.parseSize(point1[0], width), this.parseSize(point1[1], height));
                } else if (pts.length == 1) {
                  String[] point1 = pts[0].split(",");
                  gp.lineTo(this.parseSize(point1[0], width), this.parseSize(point1[1], height));
                } else if (pts.length == 2) {
                  String[] point1 = pts[0].split(",");
                  String[] point2 = pts[1].split(",");
                  gp.quadTo(this.parseSize(point1[0], width), this.parseSize(point1[1], height), this.parseSize(point2[0], width), this.parseSize(point2[1], height));
                } else if (pts.length == 3) {
                  String[] point1 = pts[0].split(",");
                  String[] point2 = pts[1].split(",");
                  String[] point3 = pts[2].split(",");
                  gp.curveTo(this.parseSize(point1[0], width), this.parseSize(point1[1], height), this.parseSize(point2[0], width), this.parseSize(point2[1], height),
                      this.parseSize(point3[0], width), this.parseSize(point3[1], height));
                }
              }

              gp.closePath();
              this.clipShape = gp;
            }
          }

          // Skips painting when the current clip and the shape do not overlap; a null intersection
          // still paints.
          Shape visible = AppletUtils.intersectShapes(g2.getClip(), this.clipShape);
          if (visible == null || !visible.getBounds().isEmpty()) {
            // In this branch drawn comes only from isFailed, not from drawImage's result.
            drawn = this.isFailed(width, height);
            // The source region is scaled into a width-by-height buffer, which becomes a texture
            // anchored at the shifted origin; filling the shape shows the texture only inside it.
            // The antialias hint set here stays on g2.
            BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D buffG = buffer.createGraphics();
            buffG.setComposite(AlphaComposite.Clear);
            buffG.fillRect(0, 0, width, height);
            buffG.setComposite(AlphaComposite.SrcOver);
            buffG.drawImage(img, 0, 0, width, height, sx, sy, targetSw, targetSh, observer);
            g2.setPaint(new TexturePaint(buffer, new Rectangle2D.Float(0.0F, 0.0F, width, height)));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fill(this.clipShape);
            g2.setPaint(null);
          }

          g2.translate(-x, -y);
        } else {
          // The non-short-circuit | makes drawImage run even when isFailed is already true.
          boolean failed = this.isFailed(targetDw - x, targetDh - y);
          drawn = failed | g2.drawImage(img, x, y, targetDw, targetDh, sx, sy, targetSw, targetSh, observer);
        }

        // countdown: total~color~type~x~y~width~height
        String countdown = this.getString("countdown");
        if (countdown != null) {
          String[] p = countdown.split("~");
          if (p.length == 7) {
            int idx = 0;
            this.countdownStart = now;
            this.countdownTotal = Integer.parseInt(p[idx++]);
            this.arcColor = AppletUtils.colorFromCode(p[idx++]);
            this.cacheKey = p[idx++];
            this.arcX = Integer.parseInt(p[idx++]);
            this.arcY = Integer.parseInt(p[idx++]);
            this.arcWidth = Integer.parseInt(p[idx++]);
            this.arcHeight = Integer.parseInt(p[idx++]);
            this.getProperties().remove("countdown");
          }
        }

        if (this.cacheKey != null) {
          // Example: total 3000 with 1500 ms remaining sweeps -180 degrees from the 12 o'clock
          // position, so the filled part shrinks clockwise as time runs out.
          int remaining = (int) (this.countdownStart + (long) this.countdownTotal - now);
          if (remaining > 0) {
            if ("arc".equals(this.cacheKey)) {
              g2.setColor(this.arcColor);
              g2.fillArc(x + this.arcX, y + this.arcY, this.arcWidth, this.arcHeight, 90, -(int) Math.round(360.0 * ((double) remaining / this.countdownTotal)));
            }

            // Each paint while time remains asks for a repaint 250 ms later, which keeps the arc
            // moving.
            this.scheduleNotify(observer);
          }
        }

        if (debug) {
          Color oldColor = g2.getColor();
          Stroke oldStroke = g2.getStroke();
          // The dash phase cycles with time, so the dashed cyan box and diagonals appear to move
          // between repaints.
          g2.setStroke(new BasicStroke(1.0F, 2, 1, 20.0F, new float[]{3.0F, 6.0F}, now / 67L % 9L));
          g2.setColor(Color.CYAN);
          g2.drawRect(x, y, targetDw - x - 1, targetDh - y - 1);
          g2.drawLine(x, y, targetDw - 1, targetDh - 1);
          g2.drawLine(targetDw, y, x - 1, targetDh - 1);
          g2.setColor(oldColor);
          g2.setStroke(oldStroke);
        }

        // Undoes the scale and then the translation, in the reverse of the order they were
        // applied.
        if (mirror) {
          GraphicsUtil.scale(g2, -1.0F, 1.0F);
          g2.translate(-((x << 1) + width), 0);
        }

        if (mirrorV) {
          GraphicsUtil.scale(g2, 1.0F, -1.0F);
          g2.translate(0, -((y << 1) + height));
        }

        String label = this.getString("label");
        // Only with both debug switches on, the label shows the "idx=..." part of the resolved
        // name, up to the next '&' or the end.
        if (AppletUtils.debugMode && debug && this.name != null && !this.name.contains("transparent")) {
          label = ImageLoader.resolveName(this.name).replaceAll(".*(idx=.+?)([&].*|$)", "$1");
        }

        if (label != null) {
          // The camelCase key wins, then the lowercase one, then the default (font size 11, border
          // on, border size 1).
          int fontSize = this.getIntOrDefault("labelFontSize", this.getIntOrDefault("labelfontsize", 11));
          boolean border = this.getBooleanOrDefault("labelBorder", this.getBooleanOrDefault("labelborder", true));
          String labelColor = this.getStringOrDefault("labelColor", this.getStringOrDefault("labelcolor", ""));
          Color borderColor = AppletUtils.colorFromCode(this.getStringOrDefault("labelBorderColor", "K"));
          int borderSize = this.getIntOrDefault("labelBorderSize", this.getIntOrDefault("labelbordersize", 1));
          Font oldFont = g2.getFont();
          Font font = AppletUtils.getDefaultFont(true, false, fontSize);
          g2.setFont(font);
          Color oldColor = null;
          Color textColor = g2.getColor();
          // An empty labelColor keeps the current color, or uses white when the text is outlined.
          if (!labelColor.isEmpty()) {
            textColor = AppletUtils.colorFromCode(labelColor);
            oldColor = g2.getColor();
            g2.setColor(textColor);
          } else if (border) {
            textColor = Color.WHITE;
          }

          String text = label.replace("[BR]", "\n");
          FontMetrics fm = TextUtils.getFontMetrics(font);
          int lineHeight = fm.getHeight();
          String[] lines = text.split("\n");

          // Lines are spread around the vertical middle. Example: three lines with line height 14
          // get offsets -14, 0 and 14, plus "lmy".
          for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            int lineWidth = fm.stringWidth(line);
            int offX = this.getIntOrDefault("lmx", 0);
            // lines are centered vertically around the middle of the image
            int offY = this.getIntOrDefault("lmy", 0) + (-((lines.length - 1) * lineHeight / 2) + i * lineHeight);
            if (border) {
              // The outlined path receives the centre point of the area, while the plain path
              // centres by subtracting the line width itself.
              GraphicsUtil.drawOutlinedText(g2, 1.0F, line, x + (width + 1) / 2 + offX, y + (height + 1) / 2 + 4 + offY, borderSize, fontSize,
                  false, false, textColor, borderColor);
            } else {
              // Baseline at about the vertical middle, moved down by half the font size.
              g2.drawString(line, x + (width + 1 - lineWidth) / 2 + offX, y + (height + fontSize) / 2 - 1 + offY);
            }
          }

          if (!labelColor.isEmpty()) {
            g2.setColor(oldColor);
          }

          g2.setFont(oldFont);
        }

        return drawn;
      } finally {
        if (origAntialias != null) {
          GraphicsUtil.setAntialiasing(g2, origAntialias);
        }
      }
    }
    // Reached only when the destination area is empty.
    return false;
  }


    /**
     * Returns true only when no callback is already pending for this observer, and marks one as
     * pending.
     */
    public boolean addObserver(ImageObserver imageObserver) {
        boolean isNew = this.observerFlags.get(imageObserver) != Boolean.TRUE;
        if (isNew) {
            this.observerFlags.put(imageObserver, Boolean.TRUE);
        }
        return isNew;
    }

    /**
     * An observer that answers false wants no more updates and is forgotten; otherwise its flag
     * goes back to FALSE so that another callback can be scheduled. Exceptions are printed and
     * leave the flag as it was.
     */
    private final void notifyObserver(ImageObserver observer, Image image, int state, int top, int left, int bottom, int right) {
        try {
            if (!observer.imageUpdate(image, state, top, left, bottom, right)) {
                this.observerFlags.remove(observer);
            } else {
                this.observerFlags.put(observer, false);
            }
        }
        catch (Exception ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * Asks for a FRAMEBITS (16) repaint 250 ms later, with the current size; the countdown arc
     * relies on this.
     */
    private final void scheduleNotify(ImageObserver observer) {
        try {
            AppletUtils.scheduleDelayed(250L, () -> {
                try {
                    AnimatedImage.this.notifyObserver(observer, AnimatedImage.this.getDisplayImage(), 16, 0, 0, AnimatedImage.this.getWidth(observer), AnimatedImage.this.getHeight(observer));
                }
                catch (AuthFailure authFailure) {
                }
            });
        }
        catch (AuthFailure authFailure) {
        }
    }

    /**
     * True only for animated or multi-frame images whose toolkit status includes FRAMEBITS or
     * ALLBITS (48) at the given size. isReady may count frames from the bytes on first use, which
     * takes the data lock.
     */
    private final boolean isFailed(int width, int height) {
        try {
            if (this.isReady()) {
                // 48 = FRAMEBITS | ALLBITS
                return (AppletUtils.getToolkit().checkImage(this.displayImage, width, height, AppletUtils.imageObserver) & 48) != 0;
            }
            return false;
        }
        catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * Scans the filter's pixels row by row; each run of masked pixels becomes one rectangle scaled
     * from the filter's grid onto w by h, and the end of each row closes any open run. The
     * translation is undone in the finally block.
     */
    private final void paintStripes(Graphics g, int ox, int oy, int w, int h) {
        g.translate(ox, oy);
        try {
            PixelAlphaImage filter = this.colorFilter;
            int x = 0;
            int y = 0;
            int limit = filter.getWidth();
            int start = -1;
            int count = filter.getPixelCount();
            for (int i = 0; i < count; ++i) {
                if (filter.isMasked(i)) {
                    if (start < 0) {
                        start = x;
                    }
                } else {
                    start = this.paintRow(g, x, y, start, w, h);
                }
                ++x;
                if (x >= limit) {
                    start = this.paintRow(g, x, y, start, w, h);
                    x = 0;
                    ++y;
                }
            }
        }
        finally {
            g.translate(-ox, -oy);
        }
    }

    /**
     * start is the first masked column and x the column just past the run. Example: a 10x5 filter
     * on a 100x50 area with a run of columns 2..4 in row 1 fills left 20, top 10, width 30, height
     * 10. It returns -1 to close the run, or start unchanged when none was open.
     */
    private final int paintRow(Graphics g, int x, int y, int start, int w, int h) {
        if (start >= 0) {
            int top = y * h / this.colorFilter.getHeight();
            int left = start * w / this.colorFilter.getWidth();
            int width = x * w / this.colorFilter.getWidth() - left;
            int height = (y + 1) * h / this.colorFilter.getHeight() - top;
            g.fillRect(left, top, width, height);
            start = -1;
        }
        return start;
    }

    public int resolveMaxWidth(int width, int max) {
        try {
            return this.parseDimension("mw", width, max);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    /**
     * "%" values are a share of maxValue ("50%" of 800 gives 400), and bad percentages keep the
     * default. Other values are plain ints; negatives count back from maxValue ("-100" with 800
     * gives 700), and anything still below zero becomes 0.
     */
    private final int parseDimension(String key, int defaultValue, int maxValue) {
        String value = this.getStringOrDefault(key, null);
        int result = defaultValue;
        if (value != null) {
            if (value.endsWith("%")) {
                try {
                    result = maxValue * Integer.parseInt(value.substring(0, value.length() - 1)) / 100;
                }
                catch (NumberFormatException ignored) {
                }
            } else {
                result = this.getIntOrDefault(key, result);
                if (result < 0) {
                    result += maxValue;
                }
                if (result < 0) {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * "mh" replaces the height outright, with no percent or negative handling.
     */
    public int resolveMaxHeight(int height) {
        try {
            return this.getIntOrDefault("mh", height);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    // Stripe spec: x,y,width,height[,frames,offset,duration...]
    private final Rectangle parseStripes() {
        try {
            String spec = this.getString("imgstripe");
            if (spec == null) {
                spec = this.getString("imgstripev");
                this.decoded = true;
            }
            if (spec == null) {
                this.decoded = false;
                return null;
            }
            if (spec.equals(this.baseUrl)) {
                return this.clipBounds;
            }
            String[] items = spec.split(",");
            if (items.length >= 4) {
                this.clipBounds = new Rectangle(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]), Integer.parseInt(items[3]));
                if (this.clipBounds.width <= 0 || this.clipBounds.height <= 0) {
                    return null;
                }
                if (items.length >= 7) {
                    this.animated = true;
                    this.frameCount = Integer.parseInt(items[4]);
                    if (this.frameCount <= 0) {
                        return null;
                    }
                    this.frameOffset = Math.max(0, Integer.parseInt(items[5]));
                    int[] durations = new int[this.frameCount];
                    for (int i = 0; i < this.frameCount; ++i) {
                        // Fewer durations than frames are repeated in turn. Example:
                        // "0,0,16,16,4,0,100,50" gives 100,50,100,50, thresholds 100,150,250,300
                        // and a total of 300.
                        durations[i] = Integer.parseInt(items[6 + i % (items.length - 6)]);
                    }
                    int[] thresholds = new int[this.frameCount];
                    int sum = 0;
                    for (int j = 0; j < this.frameCount; ++j) {
                        thresholds[j] = sum += durations[j % durations.length];
                    }
                    this.totalDuration = Arrays.stream(durations).sum();
                    this.frameTimes = durations;
                    this.frameThresholds = thresholds;
                }
            } else {
                this.clipBounds = null;
            }
            this.baseUrl = spec;
            return this.clipBounds;
        }
        catch (Exception ex) {
            if (AppletUtils.ready) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A stripe cell's width wins outright; otherwise the natural width is capped by "mw" and then
     * scaled by "scalew" percent (200 with scalew 50 gives 100).
     */
    public int getWidth(ImageObserver observer, int containerWidth) {
        Rectangle bounds = this.parseStripes();
        if (bounds != null) {
            return bounds.width;
        }
        int width = this.getWidth(observer);
        width = this.resolveMaxWidth(width, containerWidth);
        return this.applyScaleWidth(width);
    }

    private final int applyScaleWidth(int width) {
        try {
            int percent = this.getIntOrDefault("scalew", 100);
            return percent == 100 ? width : width * percent / 100;
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    /**
     * Same order as the width: stripe cell height, else natural height, then "mh", then "scaleh"
     * percent.
     */
    public int getScaledHeight(ImageObserver observer) {
        try {
            Rectangle bounds = this.parseStripes();
            if (bounds != null) {
                return bounds.height;
            }
            int height = this.getHeight(observer);
            height = this.resolveMaxHeight(height);
            return this.applyScaleHeight(height);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    private final int applyScaleHeight(int height) {
        int percent = this.getIntOrDefault("scaleh", 100);
        return percent == 100 ? height : height * percent / 100;
    }

    /**
     * A negative "w" trims the computed width (120 with w -20 gives 100). Otherwise "w" wins, then
     * "quadcut", then the computed width; a missing "w" reads as 0 and so takes the second path.
     */
    public int getCutWidth(ImageObserver observer, int containerWidth) {
        Dimension dimension = this.computeSize(observer, containerWidth);
        int width = dimension.width;
        int cutWidth = this.getInt("w");
        if (cutWidth < 0) {
            return width + cutWidth;
        }
        cutWidth = this.getIntOrDefault("quadcut", width);
        return this.getIntOrDefault("w", cutWidth);
    }

    /**
     * Uses a container width of 10000 for percentage rules such as "fit".
     */
    public int getFullHeight(ImageObserver observer) {
        try {
            return this.getCutHeight(observer, 10000);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    public int getCutHeight(ImageObserver observer, int containerWidth) {
        Dimension dimension = this.computeSize(observer, containerWidth);
        int height = dimension.height;
        int cutHeight = this.getInt("h");
        if (cutHeight < 0) {
            return height + cutHeight;
        }
        cutHeight = this.getIntOrDefault("quadcut", height);
        return this.getIntOrDefault("h", cutHeight);
    }

    /**
     * A negative "mousew" counts back from the container width; without it the cut width is used,
     * capped by the "mw" rule.
     */
    public int getMouseWidth(ImageObserver observer, int containerWidth) {
        try {
            if (this.properties.containsKey("mousew")) {
                int mouseWidth = this.getInt("mousew");
                if (mouseWidth < 0) {
                    return containerWidth + mouseWidth;
                }
                return mouseWidth;
            }
            int width = this.getCutWidth(observer, containerWidth);
            width = this.resolveMaxWidth(width, containerWidth);
            return width;
        }
        catch (AuthFailure af) {
            return 0;
        }
    }


    public int getMouseHeight(ImageObserver observer) {
        try {
            int height = this.getFullHeight(observer);
            height = this.resolveMaxHeight(height);
            return this.getIntOrDefault("mouseh", height);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    /**
     * Returns the cut size and may write "mx" as a side effect. "center" gives a target width (1
     * means the cut width), and mx becomes half the difference to the computed width. Example:
     * center 100 and width 60 give mx 20 and width 100, while center 40 gives mx -10 and width 30.
     * "right" sets mx to the full difference.
     */
    public Dimension getPosition(ImageObserver observer, int containerWidth) {
        int offset;
        Dimension dimension = new Dimension();
        Dimension computed = this.computeSize(observer, containerWidth);
        int width = computed.width;
        dimension.width = this.getCutWidth(observer, containerWidth);
        dimension.height = this.getCutHeight(observer, containerWidth);
        int center = this.getIntOrDefault("center", Integer.MIN_VALUE);
        if (center != Integer.MIN_VALUE) {
            if (center == 1) {
                center = dimension.width;
            }
            int difference = center - width;
            offset = difference / 2;
            if (this.getInt("mx") != offset) {
                this.putInt("mx", offset);
            }
            dimension.width = offset > 0 ? center : center + offset;
        }
        if (this.getBooleanOrDefault("right", false)) {
            this.putInt("mx", dimension.width - width);
        }
        return dimension;
    }

    /**
     * "quadcut" forces a square before scaling.
     */
    public Dimension computeSize(ImageObserver observer, int containerWidth) {
        Dimension dimension = new Dimension();
        dimension.width = this.getWidth(observer, containerWidth);
        dimension.height = this.getScaledHeight(observer);
        int quadcut = this.getIntOrDefault("quadcut", -1);
        if (quadcut >= 0) {
            dimension.width = quadcut;
            dimension.height = quadcut;
        }
        float scale = 1.0f;
        // "fit" scales the longer side to bound, and "rmw"/"rmh" cap the scale further. Example:
        // 200x100 with fit 100 gives scale 0.5, so the result is 100x50.
        int bound = this.parseDimension("fit", -1, containerWidth);
        if (bound > 0 && dimension.width > 0 && dimension.height > 0) {
            scale = (float)bound / (float)Math.max(dimension.width, dimension.height);
        }
        // A zero width or height here divides to Infinity (or NaN when bound is also 0) in float,
        // rather than throwing.
        if ((bound = this.getIntOrDefault("rmw", -1)) >= 0 && dimension.width >= 0) {
            // "rmw" and "rmh" can only lower the scale. Example: fit 400 on 200x100 gives scale 2,
            // and rmw 300 lowers it to 1.5, so the result is 300x150.
            scale = Math.min(scale, (float)bound / (float)dimension.width);
        }
        if ((bound = this.getIntOrDefault("rmh", -1)) >= 0 && dimension.height >= 0) {
            scale = Math.min(scale, (float)bound / (float)dimension.height);
        }
        if (scale != 1.0f) {
            dimension.width = Math.round((float)dimension.width * scale);
            dimension.height = Math.round((float)dimension.height * scale);
        }
        return dimension;
    }

    /**
     * Null data is stored and nothing else happens. New bytes cut the link to the backing and are
     * decoded only if no real raw image exists yet. Every observer known to observerFlags is then
     * told the width and height (flags 3 = WIDTH|HEIGHT).
     */
    public void setData(final byte[] newData) {
        ThreadKiller.recordHash(newData, this.getSource());
        this.data = newData;
        if (this.data != null) {
            this.backing = null;
            if (!this.checkRawImage()) {
                this.setImage(AppletUtils.getToolkit().createImage(this.data));
            }
            int width = this.getWidth(null);
            int height = this.getHeight(null);
            ImageObserver[] array = this.observerFlags.keySet().toArray(new ImageObserver[0]);
            for (ImageObserver element : array) {
                this.notifyObserver(element, this.getDisplayImage(), 3, 0, 0, width, height);
            }
        }
    }


    // Pulls pixels from the backing image, the raw data or the fallback, whichever applies
    private final void copyFromBacking() {
        // Copies only while this instance has no real raw image and is not dirty: a dirty backing
        // makes this one dirty, and a backing with a real image is adopted once. The backing is
        // refreshed first so that a whole chain resolves in one call.
        if (!checkRawImage() && !dirty) {
            AnimatedImage backing = this.backing;
            if (backing != null) {
                backing.copyFromBacking();
                if (backing.isReady3()) {
                    setReady(true);
                } else if (backing.checkRawImage()) {
                    if (debug)
                        System.out.println("copyFromBackingKImage: " + this + " from " + backing);
                    assignFrom(backing);
                }
            }
        }
        // When dirty, the error image is refreshed; otherwise, still lacking an image, its own
        // bytes are decoded or the loading image is refreshed.
        if (dirty) {
            if (parent != null)
                parent.copyFromBacking();
        } else if (!checkRawImage()) {
            if (data != null)
                setData(data);
            else if (fallback != null)
                fallback.copyFromBacking();
        }
    }


    /**
     * Returns the stored array itself.
     */
    public byte[] getData() {
        return data;
    }


    /**
     * True for animated stripes or for data with more than one frame; a failed count of -1 gives
     * false.
     */
    public boolean isReady() {
        try {
            return animated || getFrameCount() > 1;
        } catch (AuthFailure e) {
            return false;
        }
    }

    public int getFrameCount() {
        return readFrameCount();
    }


    /**
     * parseStripes runs first so that a stripe frame count takes precedence over the bytes. The
     * check is repeated under the data lock so that concurrent callers decode only once; a failed
     * count of -1 is stored and not retried.
     */
    public int readFrameCount() {
        long start = System.currentTimeMillis();
        parseStripes();

        // Read frames
        byte[] bytes = data;
        if (frameCount == 0 && bytes != null)
            synchronized(bytes) { // can be long, sync
                if (frameCount == 0) {

                    frameCount = countFrames(bytes);

                    if (debug) {
                        long time = System.currentTimeMillis() - start;
                        System.out.println("Reading frames: " + name + " --> " + (frameCount) + " (" + time + "ms)");
                    }
                }
            }

        return frameCount;
    }


    // Number of images in the encoded data, or -1 if no reader fits or reading fails
    public static int countFrames(byte[] bytes) {
        // getNumImages(true) may scan the whole stream to find the count.
        try {
            ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext())
                return -1;
            ImageReader reader = readers.next();
            reader.setInput(stream);
            int count = reader.getNumImages(true);
            reader.dispose();
            return count;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Does nothing until the image is painted. It steps director/reverse playback, queues each
     * one-shot job whose property is present and whose "...Done" marker is missing, loads the
     * colorize filter once, and finally flushes or records the observer. Each job sets its
     * volatile flag before being queued and clears it when done.
     */
    public void start(ImageObserver obs) {
        obs = resolveObserver(obs);
        if (!isPainted())
            return;

        if (aaFlag == null && hasProperty("aa"))
            aaFlag = getBoolean("aa");

        // Check first for frames
        if (currentFrame != -1 && (hasProperty("director") || hasProperty("reverse"))) {
            if (animating)
                pendingObservers.add(obs);
            else {
                animating = true;

                if (hasProperty("reverse")) {
                    currentFrame -= 1;
                    if (currentFrame < firstFrame) // too far back
                        currentFrame = endFrame;
                } else {
                    currentFrame += 1;
                    if (currentFrame > endFrame) // beyond range
                        currentFrame = firstFrame;
                }

                pendingObservers.add(obs);
                DEFAULTS.schedule(new DelayedTask(deadline, new ObserverNotifier()));
            }
        } else if (currentFrame == -1 && (hasProperty("director") || hasProperty("reverse"))) {

            // The first call creates the waiting set and decodes at once; decodeCurrentFrame then
            // sets up the range and the first frame.
            pendingObservers = new HashSet<ImageObserver>();
            pendingObservers.add(obs);
            animating = true;
            DEFAULTS.schedule(new DelayedTask(0, new ObserverNotifier()));
        }

        // Freezing applies only to byte-backed images not yet known to be single-frame; the job
        // decodes one frame into the raw image.
        if (!frozen && frameCount != 1 && data != null && hasProperty("freeze")) {
            if (debug)
                System.out.println("Adding for freeze: " + name);
            frozen = true;
            DEFAULTS.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    resetState(AnimatedImage.this);
                    setLoaded(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        // The gray job is guarded by the field named failed; toGrayscale sets "grayDone".
        if (!failed && hasProperty("gray") && !hasProperty("grayDone") && checkRawImage()) {
            if (debug)
                System.out.println("Adding for makeGray: " + name);
            failed = true;
            DEFAULTS.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    finishLoad(AnimatedImage.this);
                    setFailed(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        // The saturation job is guarded by abortRequested; saturate sets "saturationDone".
        if (!abortRequested && (hasProperty("saturation") && !hasProperty("saturationDone") && checkRawImage())) {
            if (debug) System.out.println("Adding for applySaturation: " + name);
            abortRequested = true;
            DEFAULTS.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    clearCache(AnimatedImage.this);
                    setAnimated(AnimatedImage.this, false);
                    notifyObserver(AnimatedImage.this, null);
                }
            }));
        }

        // The recolor job is guarded by complete; tintImage or applyRecolor set "recolorDone".
        if (!complete && hasProperty("recolor") && !hasProperty("recolorDone") && checkRawImage()) {
            if (debug) System.out.println("Adding for recolor: " + name);
            complete = true;
            DEFAULTS.schedule(new DelayedTask(0, new Runnable() {
                @Override
                public void run() {
                    try {
                        stopAnimation(AnimatedImage.this);
                        setComplete(AnimatedImage.this, false);
                        notifyObserver(AnimatedImage.this, null);
                    } catch (AuthFailure ignore) {
                    }
                }
            }));
        }

        // Looked up again on every call while ImageCache2 returns null.
        if (colorFilter == null) {
            String color = getStringOrDefault("colorize", null);
            if (color != null) {
                colorizeSpec = color;
                tint = AppletUtils.colorFromCode(color);
                colorFilter = ImageCache2.getCachedImage(this);
            }
        }


        updateObservers(obs);
    }


    /**
     * After the one flush, observers is null and this returns at once. The flush happens when the
     * dirty flag is set, or when the image is painted and real with no job pending; otherwise the
     * observer is remembered, except the shared default one.
     */
    private final void updateObservers(ImageObserver obs) {
        if (observers == null)
            return;
        if (isReady3()) {
            sendImageUpdate();
            observers = null;
        } else if (isPainted() && checkRawImage() && !failed && !complete && !abortRequested && !frozen) {

            sendImageUpdate();
            observers = null;
        } else if (obs != null && obs != AppletUtils.imageObserver) {
            observers.add(obs);
        }
    }


    /**
     * Notifies from an array snapshot, so observers added meanwhile cannot disturb the loop.
     */
    private final void sendImageUpdate() {
        Set<ImageObserver> copyFrom = observers;
        if (copyFrom != null && !copyFrom.isEmpty())
            for (ImageObserver imageObserver : copyFrom.toArray(new ImageObserver[0]))
                if (imageObserver != null)
                    imageObserver.imageUpdate(getDisplayImage(), ImageObserver.FRAMEBITS, 0, 0, getWidth(imageObserver), getHeight(imageObserver));
    }


    /**
     * Decodes the current director/reverse frame into currentImage. "director" gives a
     * "first:last" range clamped to the frames present; "2:10" with 6 frames gives 2..5. Full-size
     * frames are read directly; partial "doNotDispose" frames are drawn from frame 0 up to the
     * current one on a fresh canvas. Any read error drops the reader, so the next call reopens it.
     */
    public void decodeCurrentFrame() {
        if (frameCount == 1) return;
        if (data == null) {
            return;
        }
        synchronized (data) {
            if (frameCount != 1) {
                try {
                    if (currentFrame == -1) {
                        getFrameCount();
                        if (hasProperty("director")) {
                            // "first:last" frame range
                            String[] direction = getStringOrDefault("director", "0:" + frameCount).split(":");
                            firstFrame = Integer.parseInt(direction[0]);
                            endFrame = Integer.parseInt(direction[1]);
                        }
                        else {
                            firstFrame = 0;
                            endFrame = frameCount;
                        }
                        if (firstFrame < 0) {
                            firstFrame = 0;
                        }
                        if (endFrame >= frameCount) {
                            endFrame = frameCount - 1;
                        }
                        currentFrame = firstFrame;
                    }
                    if (reader == null) {
                        ByteArrayInputStream is = new ByteArrayInputStream(data);
                        ImageInputStream iis  = ImageIO.createImageInputStream(is);
                        Iterator iter = ImageIO.getImageReaders(iis);
                        if (iter.hasNext()) {
                            reader = (ImageReader) iter.next();
                            reader.setInput(iis);
                        }
                    }
                    if (reader != null) {
                        try {
                            frameCount = reader.getNumImages(true);
                            if (frameCount > 1) {
                                int fullWidth = reader.getWidth(0);
                                int fullHeight = reader.getHeight(0);
                                int width = reader.getWidth(currentFrame);
                                int height = reader.getHeight(currentFrame);
                                IIOMetadata metadata = reader.getImageMetadata(currentFrame);
                                FrameInfo frameInfo = readFrameInfo(metadata);
                                // GIF delays are in hundredths of a second, so times 10 gives
                                // milliseconds for the next step.
                                deadline = frameInfo.delay * 10L;
                                if (fullHeight == height && fullWidth == width) {
                                    currentImage = reader.read(currentFrame);
                                }
                                else if ("doNotDispose".equals(frameInfo.label)) {
                                    // compose all frames up to the current one
                                    BufferedImage canvas = new BufferedImage(fullWidth, fullHeight, BufferedImage.TYPE_INT_ARGB);
                                    currentImage = canvas;
                                    Graphics2D gc = (Graphics2D) canvas.getGraphics();
                                    for (int cursor = 0; cursor <= currentFrame; ++cursor) {
                                        metadata = reader.getImageMetadata(cursor);
                                        frameInfo = readFrameInfo(metadata);
                                        String delayedName = "doNotDispose";
                                        if (delayedName.equals(frameInfo.label)) {
                                            gc.drawImage(reader.read(cursor), null, frameInfo.count, frameInfo.top);
                                        }
                                        else {
                                            ImageLoader.log("Unimplemented disposalMethod ("
                                            + getSource() + "): " + frameInfo.label);
                                        }
                                    }
                                    gc.dispose();
                                }
                                else {
                                    currentImage = reader.read(currentFrame);
                                    ImageLoader.log("Unimplemented disposalMethod (" + getSource() + "): " + frameInfo.label);
                                }
                                if (currentImage == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                        catch (Exception ex) {
                            reader.dispose();
                            reader = null;
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (hasProperty("gray")) {
                currentImage = toGrayscale(currentImage);
            }
        }
    }


    /**
     * Replaces the raw field without setImage; drawWithColors picks the change up when it next
     * refreshes the display image.
     */
    private final synchronized void applyGrayscaleIfRequested() {
        if (checkRawImage()) {
            if (hasProperty("gray") && !hasProperty("grayDone")) {
                image = toGrayscale(image);
            }
        }
    }

    /**
     * Only single-frame images larger than 1x1 are converted, and "grayDone" is set before the
     * conversion. The pixels are drawn into a translucent screen-compatible image and then run
     * through a ColorConvertOp to CS_GRAY. getDefaultScreenDevice throws HeadlessException in a
     * headless environment.
     */
    private final Image toGrayscale(Image image) {
        if (getFrameCount() != 1) {
            return image;
        }
        int sourceWidth = image.getWidth(null);
        int sourceHeight = image.getHeight(null);
        if (sourceWidth > 1 && sourceHeight > 1) {
            properties.put("grayDone", 1);
            GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device = environment.getDefaultScreenDevice();
            GraphicsConfiguration configuration = device.getDefaultConfiguration();
            BufferedImage pixels = configuration.createCompatibleImage(sourceWidth, sourceHeight, Transparency.TRANSLUCENT);
            Graphics graphics = pixels.createGraphics();
            Image source = image;
            graphics.drawImage(source, 0, 0, null);
            graphics.dispose();
            final ColorSpace gray = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp colorConvert = new ColorConvertOp(gray, null);
            return colorConvert.filter(pixels, null);
        }
        return image;
    }

    /**
     * "T" and "H" are recolored per draw through the name templates in drawWithColors, so they are
     * only marked done here. Any other code tints the raw image through setImage, which also
     * notifies observers.
     */
    private final synchronized void applyRecolor() {
        if (checkRawImage()) {
            if (hasProperty("recolor") && !hasProperty("recolorDone")) {
                String code = getString("recolor");
                if ("T".equals(code) || "H".equals(code)) {
                    properties.put("recolorDone", 1);
                    return;
                }
                Color color = AppletUtils.colorFromCode(code);
                setImage(tintImage(image, color));
            }
        }
    }

    private final Image tintImage(Image image, Color color) {
        // only for single-frame images
        if (color == null) {
            AppletUtils.logThrottled("Warn: color is null: " + this);
            return image;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // Each early return leaves "recolorDone" unset, so start queues the recolor job again on a
        // later call.
        if (width <= 1 || height <= 1) {
            AppletUtils.logThrottled("Warn: source image is too small: " + this);
            return image;
        }
        int parts = getFrameCount();
        if (parts != 1) {
            AppletUtils.logThrottled("Warn: source image has unsupported number of frames: " + parts + ": " + this);
            return image;
        }
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = pixels.createGraphics();
        boolean paint = graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        if (!paint) {
            AppletUtils.logThrottled("Warn: source image not painted completely: " + this);
            return image;
        }
        WritableRaster raster = pixels.getRaster();
        DataBuffer buffer = raster.getDataBuffer();
        // Keeps each pixel's alpha and replaces its RGB: 0x80123456 tinted pure red becomes
        // 0x80FF0000.
        int rgbToUse = color.getRGB() & 0x00ffffff;
        int pixel;
        // keep alpha, replace color
        for (int index = 0; index < buffer.getSize(); ++index) {
            pixel = buffer.getElem(index);
            buffer.setElem(index, (pixel & 0xff000000) | rgbToUse);
        }
        // A zero alpha sum means every pixel is transparent, and the original image is kept.
        long sum = 0;
        int row, column;
        int[] pixelValues = new int[4];
        WritableRaster alphaRaster = pixels.getRaster();
        for (row = 0; row < alphaRaster.getHeight(); ++row) {
            for (column = 0; column < alphaRaster.getWidth(); ++column) {
                pixelValues = alphaRaster.getPixel(column, row, pixelValues);
                sum += pixelValues[3];
            }
        }
        if (sum == 0) {
            AppletUtils.logThrottled("Warn: source image is fully transparent: " + this);
            return image;
        }
        properties.put("recolorDone", 1);
        return pixels;
    }



  public boolean isPainted() { return ready; }


  /**
   * Unlike the gray path there is no raw-image check here; start checks for one before queuing the
   * job.
   */
  private final synchronized void applySaturation () {
    if      (hasProperty("saturation")
             /* not already done */&&(!hasProperty("saturationDone"))) {
      image = saturate(image); }}


  // Scales the saturation of every pixel by the "saturation" percentage, keeping alpha.
  private final Image saturate (Image image) {
    if (getFrameCount() != 1) { return image; }
    final int w = image.getWidth(null);
    final int h = image.getHeight(null);
    if ((w > 1)&&(h > 1)) {
      properties.put("saturationDone", 1);
      GraphicsConfiguration config = GraphicsEnvironment
        .getLocalGraphicsEnvironment().getDefaultScreenDevice()
        .getDefaultConfiguration();
      BufferedImage imgBuffer = config.createCompatibleImage
        (w, h, Transparency.TRANSLUCENT);
      final Graphics graphics = imgBuffer.createGraphics();
      graphics.drawImage(image, 0, 0, null);
      graphics.dispose();

      // A missing value reads as 0 and removes all color. Example: 50 turns an HSB saturation of
      // 0.8 into 0.4.
      int saturation = getInt("saturation");
      float[] hsb = new float[3];

      for (int x = 0; x < imgBuffer.getWidth(); ++x) {
        for (int y = 0; y < imgBuffer.getHeight(); ++y) {
          final int rgb = imgBuffer.getRGB(x, y);
          final int alpha = rgb & 0xFF000000;
          final int red = (rgb >> 16) & 0xFF;
          final int green = (rgb >> 8) & 0xFF;
          final int blue = rgb & 0xFF;
          hsb = Color.RGBtoHSB(red, green, blue, hsb);
          hsb[1] = hsb[1] * saturation / 100.0F;
          imgBuffer.setRGB(x, y,
            alpha | Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0xffffff); }}
      return imgBuffer; }
    return image; }


  /**
   * Freeze job: replaces the raw image with one chosen frame and sets frameCount to 1 so later
   * calls skip the work. Each reader found is tried in turn and disposed in the finally block.
   * "freeze" as a percentage picks that share of the frames (10 frames at "25%" gives 2);
   * otherwise it is an index clamped to the range that exists.
   */
  private final void decodeFrames() {
    if ((this.frameCount != 1)&&(data != null)) synchronized (data) {
      if (this.frameCount != 1) {
        try {
          final ImageInputStream stream = ImageIO
            .createImageInputStream(new ByteArrayInputStream(data));
          Iterator readers = ImageIO.getImageReaders(stream);

          while (readers.hasNext()) {
            var reader = (ImageReader) readers.next();
            try {
              reader.setInput(stream);
              this.frameCount = reader.getNumImages(true);

              if (this.frameCount > 1) {
                final String frozen = getString("freeze");
                final int frame = (frozen.matches("[0-9]+%"))
                ? ((int) (this.frameCount
                * Integer.parseInt(frozen.substring(0,frozen.length()-1))
                / 100f)): getIntOrDefault("freeze", 0);

                final int frameIndex = (frame >= frameCount)
                ? frameCount - 1: ((frame < 0)? 0: frame);

                final int w = reader.getWidth(0);
                final int h = reader.getHeight(0);

                if ((w == reader.getWidth(frameIndex))&&
                    (h == reader.getHeight(frameIndex))) {
                  image = reader.read(frameIndex); }
                else {
                  final IIOMetadata metaData = reader.getImageMetadata(frameIndex);
                  final FrameInfo info = readFrameInfo(metaData);

                  if (/*disposalMethod="doNotDispose"*/"doNotDispose"
                    .equals(info.label)) {
                    image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    final var g = (Graphics2D) image.getGraphics();

                    for (int i = 0; i <= frameIndex; ++i) {
                      final IIOMetadata temp = reader.getImageMetadata(i);
                      final var tempInfo = readFrameInfo(temp);

                      if (/*disposalMethod="doNotDispose"*/"doNotDispose"
                        .equals(tempInfo.label)) {
                        g.drawImage(reader.read(i), null,
                          tempInfo.count, tempInfo.top); }
                      else { ImageLoader.log("Unimplemented disposalMethod ("
                           + getSource() + "): " + tempInfo.label); }}
                           g.dispose(); }
                           else { image = reader.read(frameIndex);
                           ImageLoader.log("Unimplemented disposalMethod ("
                           + getSource() + "): " + info.label); }
                }
                if (image == null) { throw new NullPointerException(); }
                frameCount = 1; }
              }
              finally { reader.dispose(); } }
        } catch (IOException ex) { ex.printStackTrace(); }
      }

      if (hasProperty("gray")) image = toGrayscale(image); }}


  /**
   * Reads the GIF-specific metadata tree; getAsTree throws IllegalArgumentException for formats
   * that don't support that format name, and the frame decoders' catch blocks deal with it.
   */
  private final FrameInfo readFrameInfo (IIOMetadata meta) {
    final FrameInfo info = new FrameInfo();
    final var r = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
    final var childNodes = r.getChildNodes();

    for (int j = 0; j < childNodes.getLength(); ++j) {
      final var nodeItem = (IIOMetadataNode) childNodes.item(j);

      if (nodeItem.getNodeName().equals("GraphicControlExtension")) {
        info.label = nodeItem.getAttribute("disposalMethod");
        info.delay = Integer.parseInt(nodeItem.getAttribute("delayTime")); }
      else if (nodeItem.getNodeName().equals("ImageDescriptor")) {
        info.count = Integer.parseInt(nodeItem.getAttribute("imageLeftPosition"));
        info.top = Integer.parseInt(nodeItem.getAttribute("imageTopPosition")); }}
      return info; }


  /**
   * With "alwayscopy" and bytes present, the image is decoded again from the shared bytes;
   * otherwise both the data array and the Image object are shared.
   */
  public void assignFrom(final AnimatedImage image) {
    try { this.backing = null;

    if (getBoolean("alwayscopy") && image.data != null) {
      this.image = null;
      this.setData(image.data); }
    else { this.data = image.data;
      this.setImage(image.image); }} catch (LoadException4 e) { return; }}


  /**
   * Also swaps the default display image between the blank pixel and the error image, which makes
   * images that never loaded visible.
   */
  public static boolean toggleBlank() {
    try { AnimatedImage.debug = !AnimatedImage.debug;

    AnimatedImage.DEFAULT_IMAGE = ((AnimatedImage.debug)
      ?AnimatedImage.ERROR_IMAGE:AnimatedImage.BLANK_IMAGE);
    return AnimatedImage.debug; } catch (LoadException4 e) { return false; }}


    @Override
public String toString() {
  String hide = "";
  return new StringBuilder().append("KImage[").append(name).append("](")
    .append(measureWidth(null)).append("x")
    .append(measureHeight(null)).append("; data:")
    .append((data != null)   ? (data.length + "b") : "-")
    .append("; ready:").append(isReady()).append(hide).append(")").toString();
}


  public long getCreatedAt() { return createdAt; }


	/**
	 * Images without real pixels are skipped; Toolkit.prepareImage starts loading at natural size
	 * for each observer.
	 */
	public void prepareImages(ImageObserver... observers) {
		for (ImageObserver observer : observers) {
			if (!this.hasRealImage()) {
				continue;
			}
			observer = this.resolveObserver(observer);
			if (AnimatedImage.debug) {
				System.out.println("Prepare Image: " + this + " for " + observer);
			}
			AppletUtils.getToolkit().prepareImage(this.displayImage, -1, -1, observer);

		}
	}


	/**
	 * A "freeze" property or a missing "alwayscopy" returns this same instance; otherwise it
	 * returns a fresh copy already preparing its pixels.
	 */
	@Nonnull
	public AnimatedImage copyIfAlwaysCopy(final ImageObserver... observers) {
		try {
			if (this.hasProperty("freeze") || !this.getBoolean("alwayscopy")) {
				return this;
			} else {
				final AnimatedImage copy = this.copy();
				copy.prepareImages(observers);
				if (AnimatedImage.debug) {
					System.out.println("copyForAlwaysCopy(): " + copy);
				}
				return copy;
			}
		} catch (final LoadException4 e) {
			return null;
		}
	}


	/**
	 * Sets the dirty flag read by isReady3. A true value shows the error image, resets the freeze
	 * and always-copy flags and flushes waiting observers.
	 */
	public void setReady(final boolean b) {
		this.dirty = b;
		if (b) {
			this.setFrozen(false);
			this.setAlwaysCopy(false);
			this.updateObservers(null);
		}
		this.updateDisplayImage();
	}


	/**
	 * Undecoded data is decoded first. Priority: error image when dirty, loading image while the
	 * raw image is missing, otherwise the raw image, which may still be null.
	 */
	private final synchronized void updateDisplayImage() {
		if (!this.checkRawImage() && this.data != null) {
			this.setData(this.data);
		}
		if (this.parent != null && this.isReady3()) {
			this.displayImage = this.parent.getDisplayImage();
		} else if (this.fallback != null && !this.checkRawImage()) {
			this.displayImage = this.fallback.getDisplayImage();
		} else {
			this.displayImage = this.image;
		}
	}


	public boolean isReady3() {
		try {
			this.copyFromBacking();
			return this.dirty;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	/**
	 * Becoming painted immediately runs start with the default observer.
	 */
	private final void setPainted(final boolean ready) {
		this.ready = ready;
		this.updateDisplayImage();
		if (ready) {
			this.start(null);
		}
	}


	/**
	 * Both images may be the same object; the set decides duplicates.
	 */
	@Override
	public void collectImages(final Set set) {
		if (this.displayImage != null) {
			set.add(this.displayImage);
		}
		if (this.checkRawImage()) {
			set.add(this.image);
		}
	}


	/**
	 * compareAndSet returns true only when the state changes: setFrozen(true) on an already frozen
	 * instance returns false.
	 */
	public boolean setFrozen(final boolean frozen) {
		try {
			return this.busy.compareAndSet(!frozen, frozen);
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public boolean isFrozen() {
		try {
			return this.busy.get();
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public boolean setAlwaysCopy(final boolean b) {
		try {
			return this.alwaysCopy.compareAndSet(!b, b);
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public boolean isAlwaysCopy() {
		try {
			return this.alwaysCopy.get();
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public boolean hasData() {
		try {
			this.copyFromBacking();
			return this.data != null;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public AnimatedImage getCachedCopy() {
		return this.backing;
	}


	/**
	 * The component's width is the container width for the percentage rules; drawScaled receives
	 * the computed width and height.
	 */
	@Override
	public void paintIcon(final Component component, final Graphics graphics,
			final int x, final int y) {
		try {
			this.drawScaled(graphics, x, y, this.getWidth(component,
					component.getWidth()), this.getScaledHeight(component),
					component);
		} catch (final LoadException4 e) {
		}
	}


	@Override
	public int getIconWidth() {
		try {
			// A container width of 0 makes percentage and negative "mw" values yield 0.
			return this.getWidth(null, 0);
		} catch (final LoadException4 e) {
			return 0;
		}
	}


	@Override
	public int getIconHeight() {
		try {
			return this.getScaledHeight(null);
		} catch (final LoadException4 e) {
			return 0;
		}
	}


	public static Image getSourceImage(final AnimatedImage animatedImage) {
		return animatedImage.image;
	}


	/**
	 * Static helpers used by the inner classes and the queued jobs; each setter stores its
	 * argument into one field and returns it.
	 */
	public static void markPainted(final AnimatedImage animatedImage,
			final boolean b) {
		try {
			animatedImage.setPainted(b);
		} catch (final LoadException4 e) {
		}
	}


	public static String getName3(final AnimatedImage animatedImage) {
		return animatedImage.name;
	}


	public static RateLimiter getLogger() {
		return AnimatedImage.expiryCache;
	}


	public static boolean setUpdating(final AnimatedImage animatedImage,
			final boolean animating) {
		try {
			animatedImage.animating = animating;
			return animating;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public static Set getObservers(final AnimatedImage animatedImage) {
		return animatedImage.pendingObservers;
	}


	public static Set setObservers(final AnimatedImage animatedImage,
			final Set pendingObservers) {
		try {
			animatedImage.pendingObservers = pendingObservers;
			return pendingObservers;
		} catch (final LoadException4 e) {
			return null;
		}
	}


	public static void resetState(final AnimatedImage animatedImage) {
		animatedImage.decodeFrames();
	}


	/**
	 * Writes the freeze job's guard field.
	 */
	public static boolean setLoaded(final AnimatedImage animatedImage,
			final boolean frozen) {
		try {
			animatedImage.frozen = frozen;
			return frozen;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	public static void notifyObserver(final AnimatedImage animatedImage,
			final ImageObserver imageObserver) {
		try {
			animatedImage.updateObservers(imageObserver);
		} catch (final LoadException4 e) {
		}
	}


	/**
	 * Runs the grayscale job body.
	 */
	public static void finishLoad(final AnimatedImage animatedImage) {
		animatedImage.applyGrayscaleIfRequested();
	}


	/**
	 * Writes the gray job's guard field.
	 */
	public static boolean setFailed(final AnimatedImage animatedImage,
			final boolean failed) {
		try {
			animatedImage.failed = failed;
			return failed;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	/**
	 * Runs the saturation job body.
	 */
	public static void clearCache(final AnimatedImage animatedImage) {
		animatedImage.applySaturation();
	}


	/**
	 * Writes the saturation job's guard field.
	 */
	public static boolean setAnimated(final AnimatedImage animatedImage,
			final boolean abortRequested) {
		try {
			animatedImage.abortRequested = abortRequested;
			return abortRequested;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	/**
	 * Runs the recolor job body.
	 */
	public static void stopAnimation(final AnimatedImage animatedImage) {
		animatedImage.applyRecolor();
	}


	/**
	 * Writes the recolor job's guard field.
	 */
	public static boolean setComplete(final AnimatedImage animatedImage,
			final boolean complete) {
		try {
			animatedImage.complete = complete;
			return complete;
		} catch (final LoadException4 e) {
			return false;
		}
	}


	/**
	 * Carries draw arguments for drawWithParams; UNSET (Integer.MIN_VALUE) tells drawWithColors to
	 * use the image's natural size.
	 */
	public static class RenderOptions {
		public static int UNSET;
		public ImageObserver observer;
		public Color shadowColor;
		public Color highlightColor;
		public Color textColor;
		public int sourceX;
		public int sourceY;
		public int sourceWidth;
		public int sourceHeight;
		public int destX;
		public int destY;
		public int destWidth;
		public int destHeight;

		static {
			try {
				RenderOptions.UNSET = Integer.MIN_VALUE;
			} catch (final LoadException4 e) {
			}
		}

		public RenderOptions(final ImageObserver observer) {
			this.shadowColor = null;
			this.highlightColor = null;
			this.observer = observer;
		}

		/**
		 * Sets the position and marks every size as UNSET, with the other pair at 0,0, so the
		 * image draws at natural size from that point.
		 */
		public RenderOptions setSourceSize(final int sourceX,
				final int sourceY) {
			try {
				this.sourceX = sourceX;
				this.sourceWidth = RenderOptions.UNSET;
				this.sourceY = sourceY;
				this.sourceHeight = RenderOptions.UNSET;
				this.destX = 0;
				this.destY = 0;
				this.destWidth = RenderOptions.UNSET;
				this.destHeight = RenderOptions.UNSET;
				return this;
			} catch (final LoadException4 e) {
				return null;
			}
		}

		public RenderOptions setSourceBounds(final int sourceX,
				final int sourceY, final int width, final int height) {
			// the width and height fields receive the right and bottom edges here
			this.sourceX = sourceX;
			this.sourceWidth = sourceX + width;
			this.sourceY = sourceY;
			this.sourceHeight = sourceY + height;
			this.destX = 0;
			this.destY = 0;
			this.destWidth = RenderOptions.UNSET;
			this.destHeight = RenderOptions.UNSET;
			return this;
		}

		public RenderOptions setRegion(final int sourceX,
				final int sourceY, final int sourceWidth, final int sourceHeight,
				final int destX, final int destY, final int destWidth,
				final int destHeight) {
			this.sourceX = sourceX;
			this.sourceY = sourceY;
			this.sourceWidth = sourceWidth;
			this.sourceHeight = sourceHeight;
			this.destX = destX;
			this.destY = destY;
			this.destWidth = destWidth;
			this.destHeight = destHeight;
			return this;
		}

		public RenderOptions setShadowColor(final Color shadowColor) {
			try {
				this.shadowColor = shadowColor;
				return this;
			} catch (final LoadException4 e) {
				return null;
			}
		}

		public RenderOptions setHighlightColor(final Color highlightColor) {
			try {
				this.highlightColor = highlightColor;
				return this;
			} catch (final LoadException4 e) {
				return null;
			}
		}

		public RenderOptions setTextColor(final Color textColor) {
			try {
				this.textColor = textColor;
				return this;
			} catch (final LoadException4 e) {
				return null;
			}
		}

		public RenderOptions setObserver(final ImageObserver observer) {
			try {
				this.observer = observer;
				return this;
			} catch (final LoadException4 e) {
				return null;
			}
		}
	}


	/**
	 * Registered by setImage. Updates for any image other than the current raw one return false,
	 * which stops them. FRAMEBITS or ALLBITS mark the image painted, and ERROR or ABORT set it
	 * ready so that the error image is shown. Animator threads are renamed after this image.
	 */
	private final class AnimatorObserver implements ImageObserver {
		private AnimatorObserver() {
		}

		@Override
		public boolean imageUpdate(final Image image, final int infoflags, final int x,
				final int y, final int width, final int height) {
			ImageLogger.registerImage(image, this.getClass().getName());
			if (image != AnimatedImage.getSourceImage(AnimatedImage.this)) {
				return false;
			}
			// FRAMEBITS or ALLBITS
			if ((infoflags & 0x30) != 0x0) {
				AnimatedImage.markPainted(AnimatedImage.this, true);
			}
			// ERROR or ABORT
			if ((infoflags & 0xC0) != 0x0) {
				AnimatedImage.this.setReady(true);
			}
			try {
				final Thread currentThread = Thread.currentThread();
				final String threadName = currentThread.getName();
				if (threadName.startsWith("Image Animator ")) {
					final String animatorName = "Image Animator "
							+ AnimatedImage.getName3(AnimatedImage.this);
					if (!animatorName.equals(threadName)) {
						currentThread.setName(animatorName);
					}
				}
			} catch (final Exception ex) {
				if (AnimatedImage.getLogger().tryAcquire()) {
					ex.printStackTrace();
				}
			}
			// Keeps listening until any of FRAMEBITS, ALLBITS, ERROR or ABORT (0xF0) has arrived.
			return (infoflags & 0xF0) == 0x0;
		}
	}


	/**
	 * Queued on DEFAULTS by start: it decodes the current frame, clears the stepping flag, then
	 * swaps in a fresh set before notifying, so observers added meanwhile wait for the next step.
	 * The FRAMEBITS (16) update makes observers repaint, and the repaint calls start, which queues
	 * the next step.
	 */
	private class ObserverNotifier implements Runnable {
		private ObserverNotifier() {
		}

		@Override
		public void run() {
			AnimatedImage.this.decodeCurrentFrame();
			AnimatedImage.setUpdating(AnimatedImage.this, false);
			final Set<ImageObserver> observers = AnimatedImage
					.getObservers(AnimatedImage.this);
			if (!observers.isEmpty()) {
				AnimatedImage.setObservers(AnimatedImage.this,
						new CopyOnWriteArraySet<ImageObserver>());
				for (final ImageObserver imageObserver : observers) {
					if (imageObserver != null) {
						imageObserver.imageUpdate(
								AnimatedImage.this.getDisplayImage(), 16, 0, 0,
								AnimatedImage.this.getWidth(imageObserver),
								AnimatedImage.this.getHeight(imageObserver));
					}
				}
			}
		}
	}
}
