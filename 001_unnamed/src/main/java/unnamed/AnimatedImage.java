package unnamed;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.imageio.ImageReader;
import javax.swing.Icon;

/**
 * Image wrapper that can mirror a backing AnimatedImage, carries a property table parsed from its
 * name, and picks fallback and error variants. It serves as both a ResultConsumer and a Swing
 * Icon.
 */
public class AnimatedImage implements ResultConsumer, Icon {

    @Nonnull
    public static AnimatedImage NULL_IMAGE;
    public static BufferedImage BLANK_IMAGE;
    public static BufferedImage ERROR_IMAGE;
    // Returned by getDisplayImage while no display image is set.
    private static BufferedImage DEFAULT_IMAGE;
    public static AnimatedImage GRAY_PIXEL;
    public static AnimatedImage EMPTY2;
    private static TaskQueue DEFAULTS;
    public static boolean debug;
    private Image image;
    private Image displayImage;
    private final Hashtable<String, Object> properties = new Hashtable<>(1);
    private String colorizeSpec;
    private Color tint;
    private PixelAlphaImage colorFilter;
    private volatile int frameCount = 0;
    private boolean ready = false;
    private byte[] data;
    private String name;
    private final long createdAt = System.currentTimeMillis();
    private Shape clipShape;
    private AnimatedImage fallback;
    private AnimatedImage parent;
    private Boolean aaFlag;
    private final AtomicBoolean busy = new AtomicBoolean();
    private final AtomicBoolean alwaysCopy = new AtomicBoolean();
    private AnimatedImage backing;
    private String cacheKey;
    private long countdownStart;
    private int countdownTotal;
    private int arcX;
    private int arcY;
    private int arcWidth;
    private int arcHeight;
    private Color arcColor;
    private volatile Set<ImageObserver> observers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private Map<ImageObserver, Boolean> observerFlags = Collections.synchronizedMap(new WeakHashMap<>());
    private volatile Set<ImageObserver> pendingObservers;
    private static RateLimiter expiryCache;
    private String baseUrl;
    private Rectangle clipBounds;
    private boolean animated = false;
    private boolean decoded = false;
    private long animationStart = 0L;
    private int frameCount2;
    private int[] frameTimes = {0};
    private int[] frameThresholds = {0};
    private int frameOffset = 0;
    private volatile boolean frozen = false;
    private volatile boolean failed = false;
    private volatile boolean abortRequested = false;
    private volatile boolean animating = false;
    private volatile boolean complete = false;
    private int currentFrame = -1;
    private int firstFrame = -1;
    private int endFrame = -1;
    private long deadline = 0L;
    private ImageReader reader = null;
    private volatile Image currentImage = null;
    private boolean marked;
    private static final class FrameInfo {
        public String label = "none";
        public int count = 0;
        public int top = 0;
        public int delay = 0;
    }

    static {
        try {
            // Created first, before BLANK_IMAGE and DEFAULT_IMAGE exist, so the constructor's
            // setImage(null) runs with those statics still null.
            NULL_IMAGE = new AnimatedImage((Image) null, "NULLIMAGE");
            BLANK_IMAGE = new BufferedImage(1, 1, 6);
            ERROR_IMAGE = new BufferedImage(20, 20, 6);
            Graphics2D g = (Graphics2D) ERROR_IMAGE.getGraphics();
            g.setColor(Color.WHITE);
            // Inset by one because drawRect covers width+1 by height+1 pixels, so a 19 by 19
            // rectangle fills the 20 by 20 image exactly.
            int a = 20 - 1;
            g.fillRect(0, 0, a, a);
            g.setColor(Color.RED);
            g.drawRect(0, 0, a, a);
            g.drawLine(0, 0, a, a);
            g.drawLine(0, a, a, 0);
            // Until this line DEFAULT_IMAGE is null, so getDisplayImage calls made during the
            // static setup above return null, not the blank image.
            DEFAULT_IMAGE = BLANK_IMAGE;
            BufferedImage gray = new BufferedImage(1, 1, 2);
            Graphics gg = gray.getGraphics();
            gg.setColor(Color.GRAY);
            gg.drawRect(0, 0, 1, 1);
            GRAY_PIXEL = createFromImage(gray, "GRAY_PIXEL");
            gray = new BufferedImage(1, 1, 2);
            gg = gray.getGraphics();
            gg.setColor(Color.LIGHT_GRAY);
            gg.drawRect(0, 0, 1, 1);
            // Shares the "GRAY_PIXEL" hint with GRAY_PIXEL, so both parse to the same properties
            // and name and differ only in colour.
            EMPTY2 = createFromImage(gray, "GRAY_PIXEL");
            DEFAULTS = new TaskQueue();
            debug = false;
            expiryCache = new RateLimiter(10000L);
        } catch (AuthFailure authFailure) {
        }
    }

    public AnimatedImage(Image image, String hint) {
        // The literal text "null" is rejected the same way as a null reference.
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

    public AnimatedImage(AnimatedImage backing, String hint) {
        if (hint != null && !"null".equals(hint)) {
            this.setSource(hint);
            this.backing = backing;
            // Copies from the backing right away so the new object is usable before any getter
            // runs.
            this.copyFromBacking();
            if (debug) {
                System.out.println("new KImage2: \"" + hint + "\" backed by " + backing);
            }
        } else {
            throw new NullPointerException();
        }
    }

    public synchronized void setImage(Image image) {
        // Setting the same image again skips the notifications. The unfreeze and always-copy reset
        // below still run for any non-null image.
        if (this.image != image) {
            boolean ready = false;
            this.image = image;
            if (image != null) {
                int flags = AppletUtils.getToolkit().checkImage(image, -1, -1, new ObserverNotifier());
                // 48 is ImageObserver.ALLBITS (32) | FRAMEBITS (16): the image counts as ready
                // once a complete image or a full frame is loaded.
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

    public boolean isFullyLoaded() {
        try {
            // Passing -1, -1 checks the image at its own unscaled size.
            return this.isReadyAt(-1, -1);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    public boolean isReadyAt(int x, int y) {
        return this.hasRealImage() && (AppletUtils.getToolkit().checkImage(this.getDisplayImage(), x, y, AppletUtils.imageObserver) & 48) != 0;
    }

    public Image getDisplayImage() {
        try {
            this.copyFromBacking();
            // While no display image is set, callers get DEFAULT_IMAGE, not null. It becomes
            // non-null only after static initialisation is done.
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

    public Image getCurrentImage() {
        return this.displayImage;
    }

    public boolean hasValidSize() {
        try {
            // A 1x1 image does not count as valid, so placeholder-sized images are excluded.
            return this.hasRealImage() && this.displayImage.getWidth(null) > 1 && this.displayImage.getHeight(null) > 1;
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    /**
     * The blank and error sentinels are compared by identity, so copies of them count as real
     * images.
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

    public Hashtable<String, Object> getProperties() {
        return this.properties;
    }

    public static AnimatedImage create(Image i, String hint) {
        try {
            // Unlike createFromImage, a null image gives null here instead of a wrapper with no
            // image.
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

    public static AnimatedImage fromBytes(byte[] b, String hint) {
        try {
            // Starts with no image. The picture comes only from the bytes passed to setData.
            AnimatedImage image = new AnimatedImage((Image) null, hint);
            image.setData(b);
            return image;
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    public AnimatedImage copy() {
        try {
            return this.copyWithOptions(true, true);
        } catch (AuthFailure authFailure) {
            return null;
        }
    }

    /**
     * With data, the copy decodes the same bytes itself; newOnly leaves out the current image so
     * the copy does not share it. With no data, the copy is backed by this object. includeData
     * controls only the property table.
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

    public String getStringOrDefault(String key, String defaultValue) {
        try {
            // A non-String value is converted once and stored back under the raw key, so later
            // reads skip the conversion. If normalizeKey changes keys, the write goes to a
            // different entry than the read.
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

    public int getIntOrDefault(String key, int defaultValue) {
        Object v = this.properties.get(this.normalizeKey(key));
        if (v != null) {
            try {
                if (!(v instanceof Number)) {
                    // A value that cannot be parsed returns the default and leaves the stored
                    // value as it was, so it is parsed again on every read.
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

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object v = this.properties.get(this.normalizeKey(key));
        if (v != null) {
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            if (v instanceof Number) {
                // Numbers are true only when positive: 0 and negatives are false.
                return ((Number) v).intValue() > 0;
            }
            if (v instanceof String) {
                // Any string other than "true" (in any case) is false; it does not fall through to
                // the numeric parse below.
                return "true".equalsIgnoreCase((String) v);
            }
            // Integer.MIN_VALUE marks "not a number". As a result a value that parses to exactly
            // MIN_VALUE falls back to the default.
            int x = this.getIntOrDefault(key, Integer.MIN_VALUE);
            if (x != Integer.MIN_VALUE) {
                return x > 0;
            }
        }
        return defaultValue;
    }

    private final ImageObserver resolveObserver(ImageObserver observer) {
        // Names starting with "::" always use the shared applet observer and never record the
        // caller's observer.
        if (this.name != null && this.name.startsWith("::")) {
            return AppletUtils.imageObserver;
        }
        if (observer instanceof ComponentHost2) {
            observer = ((ComponentHost2) observer).getImageObserver(this.getDisplayImage());
        }
        if (observer == null) {
            observer = AppletUtils.imageObserver;
        } else {
            // The observer map holds observers weakly, so recording one here does not keep a
            // component alive.
            this.observerFlags.putIfAbsent(observer, Boolean.FALSE);
        }
        return observer;
    }

    public int getWidth(ImageObserver observer) {
        try {
            this.copyFromBacking();
            return this.measureWidth(this.resolveObserver(observer));
        } catch (AuthFailure authFailure) {
            return 0;
        }
    }

    private final int measureWidth(ImageObserver observer) {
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

    private final int measureHeight(ImageObserver observer) {
        return this.displayImage == null ? 0 : this.displayImage.getHeight(observer);
    }

    public static boolean sameImage(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Only one side is unwrapped. Two different AnimatedImage objects compare by identity,
        // even when they share a display image.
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

    public void refresh() {
        try {
            this.start(null);
        } catch (AuthFailure authFailure) {
        }
    }

    public void setPlaceholders(ClientContext ctx) {
        if (ctx == null) {
            return;
        }
        // errorImage takes priority over fallbackImage, and loadingImage does the same for the
        // loading slot. The display image is recomputed afterwards so the new placeholders are
        // used.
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
                    // Assumes this.name contains a '.' after the "..."; without one, lastIndexOf
                    // returns a smaller index and substring throws.
                    resolved.insert(ext, this.name.substring(len, this.name.lastIndexOf('.')));
                    // Removes a ".<variant>_..." segment up to the next unescaped '.', so a
                    // variant tag copied from this image's name does not repeat.
                    ext = resolved.indexOf("." + variant + "_");
                    if (ext > 0) {
                        char prev = ' ';
                        len = ext + 1;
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

            // Relative names with no "http" or "pics/" anywhere are placed under "pics/".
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

    public void setSource(String hint) {
        try {
            // A null or "null" hint throws, and the constructors rely on that throw.
            if (hint != null && !"null".equals(hint)) {
                this.name = hint;
                this.properties.putAll(AppletUtils.parseSettings(hint));
            } else {
                throw new NullPointerException();
            }
        } catch (AuthFailure authFailure) {
        }
    }

    private final double parseSize(String spec, int limit) {
        try {
            // A leading "a" marks an absolute value. Otherwise spec is a percentage of limit: "50"
            // with limit 200 gives 100.0.
            if (spec.startsWith("a")) {
                return Double.parseDouble(spec.substring(1));
            }
            return limit * Double.parseDouble(spec) / 100.0;
        } catch (AuthFailure authFailure) {
            return 0.0;
        }
    }

    public boolean drawAt(Graphics g, int x, int y, ImageObserver handler) {
        try {
            int unset = RenderOptions.UNSET;
            int unset1 = RenderOptions.UNSET;
            return this.drawWithColors(g, handler, x, y, unset, unset, 0, 0, unset1, unset1, null, null, null);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    public boolean drawScaled(Graphics g, int x, int y, int w, int h, ImageObserver handler) {
        try {
            int unset = RenderOptions.UNSET;
            // Width and height become right and bottom edges here: x=10, w=30 passes 40.
            return this.drawWithColors(g, handler, x, y, x + w, y + h, 0, 0, unset, unset, null, null, null);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }

    public boolean drawWithParams(Graphics g, RenderOptions p) {
        try {
            return this.drawWithColors(g, p.observer, p.sourceX, p.sourceY, p.sourceWidth, p.sourceHeight, p.destX, p.destY, p.destWidth, p.destHeight, p.shadowColor, p.highlightColor, p.textColor);
        } catch (AuthFailure authFailure) {
            return false;
        }
    }
}
