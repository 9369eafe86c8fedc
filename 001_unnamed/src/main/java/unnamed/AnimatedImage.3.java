package unnamed;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.swing.Icon;

public class AnimatedImage
implements ResultConsumer,
Icon {
    @Nonnull
    public static final AnimatedImage EMPTY;
    public static final BufferedImage BLANK_IMAGE;
    private static BufferedImage DEFAULT_IMAGE;
    public static final AnimatedImage BLANK;
    private static final TaskQueue DEFAULTS;
    public static boolean debug;
    private Image displayImage;
    private final Hashtable<String, Object> properties = new Hashtable<>(1);
    private PixelAlphaImage colorFilter;
    private volatile int frameCount = 0;
    private byte[] data;
    private String name;
    private AnimatedImage parent;
    private final AtomicBoolean alwaysCopy = new AtomicBoolean();
    private AnimatedImage backing;
    private Map<ImageObserver, Boolean> observerFlags = Collections.synchronizedMap(new WeakHashMap<ImageObserver, Boolean>());
    private String baseUrl;
    private Rectangle clipBounds;
    private boolean animated = false;
    private boolean decoded = false;
    private int totalDuration;
    private int[] frameTimes = new int[]{0};
    private int[] frameThresholds = new int[]{0};
    private int frameOffset = 0;

    public boolean addObserver(ImageObserver imageObserver) {
        // Returns true only when the observer is not already flagged as pending. A notified
        // observer is stored as false, so it can be added again.
        boolean bl = this.observerFlags.get(imageObserver) != Boolean.TRUE;
        if (bl) {
            this.observerFlags.put(imageObserver, Boolean.TRUE);
        }
        return bl;
    }
    private final void notifyObserver(ImageObserver observer, Image image, int state, int top, int left, int bottom, int right) {
        try {
            // An observer that returns false from imageUpdate no longer wants updates and is
            // dropped. Otherwise it stays registered, but is marked as already notified.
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
    private final void scheduleNotify(ImageObserver observer) {
        try {
            AppletUtils.scheduleAfter(250L, () -> {
                try {
                    // State 16 is ImageObserver.FRAMEBITS. It is sent after a 250 ms delay with
                    // the current size.
                    AnimatedImage.this.notifyObserver(observer, AnimatedImage.this.getDisplayImage(), 16, 0, 0, AnimatedImage.this.getWidth(observer), AnimatedImage.this.getHeight(observer));
                }
                catch (AuthFailure authFailure) {
                }
            });
        }
        catch (AuthFailure authFailure) {
        }
    }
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
    private final void paintStripes(Graphics g, int ox, int oy, int w, int h) {
        g.translate(ox, oy);
        try {
            PixelAlphaImage ima = this.colorFilter;
            int x = 0;
            int y = 0;
            int limit = ima.getColumns();
            int start = -1;
            int count = ima.getCellCount();
            // Walks the cells row by row. A run of set cells in one row is drawn as a single
            // rectangle, ending at the first unset cell or at the end of the row.
            for (int i = 0; i < count; ++i) {
                if (ima.isCellSet(i)) {
                    if (start < 0) {
                        start = x;
                    }
                } else {
                    start = this.paintRow(g, x, y, start, w, h);
                }
                ++x;
                if (x >= limit) {
                    // A run is always flushed at the end of a row, so no rectangle spans two rows.
                    start = this.paintRow(g, x, y, start, w, h);
                    x = 0;
                    ++y;
                }
            }
        }
        finally {
            // Undoes the translate even if painting throws, so the caller's Graphics origin is
            // left unchanged.
            g.translate(-ox, -oy);
        }
    }
    private final int paintRow(Graphics g, int x, int y, int start, int w, int h) {
        if (start >= 0) {
            // Edges are scaled by integer division from cell indices, so neighbouring rectangles
            // share edges and leave no gaps. Example: 3 rows over h=100 give tops 0, 33 and 66.
            int top = y * h / this.colorFilter.getRows();
            int left = start * w / this.colorFilter.getColumns();
            int width = x * w / this.colorFilter.getColumns() - left;
            int height = (y + 1) * h / this.colorFilter.getRows() - top;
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
    private final int parseDimension(String n, int defaultValue, int maxValue) {
        String ss = this.getStringOrDefault(n, null);
        int i = defaultValue;
        if (ss != null) {
            if (ss.endsWith("%")) {
                try {
                    // A value such as "50%" is a share of maxValue. Example: maxValue 800 gives
                    // 400. If the number does not parse, the default is kept.
                    i = maxValue * Integer.parseInt(ss.substring(0, ss.length() - 1)) / 100;
                }
                catch (NumberFormatException ignored) {
                }
            } else {
                i = this.getIntOrDefault(n, i);
                // A negative value counts back from maxValue and is clamped to 0. Example: -100
                // with maxValue 800 gives 700, and -900 gives 0.
                if (i < 0) {
                    i += maxValue;
                }
                if (i < 0) {
                    i = 0;
                }
            }
        }
        return i;
    }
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
            String sss = this.getString("imgstripe");
            // If "imgstripe" is missing, "imgstripev" is tried and decoded is set. If neither
            // exists, decoded is reset and there are no stripe bounds.
            if (sss == null) {
                sss = this.getString("imgstripev");
                this.decoded = true;
            }
            if (sss == null) {
                this.decoded = false;
                return null;
            }
            // The parsed spec string is cached in baseUrl, so an unchanged spec returns the
            // previous bounds without parsing again. baseUrl is only updated after a successful
            // parse.
            if (sss.equals(this.baseUrl)) {
                return this.clipBounds;
            }
            String[] items = sss.split(",");
            if (items.length >= 4) {
                this.clipBounds = new Rectangle(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]), Integer.parseInt(items[3]));
                // A stripe with zero or negative size yields no bounds. clipBounds keeps that
                // rectangle, but baseUrl is not updated, so the spec is parsed again on the next
                // call.
                if (this.clipBounds.width <= 0 || this.clipBounds.height <= 0) {
                    return null;
                }
                if (items.length >= 7) {
                    this.animated = true;
                    // Each frame's duration is read from items[6...], wrapping around when fewer
                    // durations than frames are given. Example: "0,0,10,10,3,0,100" gives three
                    // frames of 100 each.
                    this.frameCount = Integer.parseInt(items[4]);
                    if (this.frameCount <= 0) {
                        return null;
                    }
                    // A negative frame offset is clamped to 0.
                    this.frameOffset = Math.max(0, Integer.parseInt(items[5]));
                    int[] durations = new int[this.frameCount];
                    for (int i = 0; i < this.frameCount; ++i) {
                        durations[i] = Integer.parseInt(items[6 + i % (items.length - 6)]);
                    }
                    int[] thresholds = new int[this.frameCount];
                    int sum = 0;
                    for (int j = 0; j < this.frameCount; ++j) {
                        // Thresholds are running sums, so frame j ends at thresholds[j]. Example:
                        // durations 100,50,100 give thresholds 100,150,250, and totalDuration is
                        // 250.
                        thresholds[j] = sum += durations[j % durations.length];
                    }
                    this.totalDuration = Arrays.stream(durations).sum();
                    this.frameTimes = durations;
                    this.frameThresholds = thresholds;
                }
            } else {
                this.clipBounds = null;
            }
            this.baseUrl = sss;
            return this.clipBounds;
        }
        catch (Exception ex) {
            if (AppletUtils.ready) {
                ex.printStackTrace();
            }
            return null;
        }
    }
    public int getWidth(ImageObserver observer, int containerWidth) {
        Rectangle bounds = this.parseStripes();
        if (bounds != null) {
            return bounds.width;
        }
        int n = this.getWidth(observer);
        n = this.resolveMaxWidth(n, containerWidth);
        return this.applyScaleWidth(n);
    }
    private final int applyScaleWidth(int width) {
        try {
            int intValue = this.getIntOrDefault("scalew", 100);
            // 100 means unscaled. Other values are percentages, applied with integer division.
            return intValue == 100 ? width : width * intValue / 100;
        }
        catch (AuthFailure af) {
            return 0;
        }
    }
    public int getScaledHeight(ImageObserver observer) {
        try {
            Rectangle bounds = this.parseStripes();
            if (bounds != null) {
                return bounds.height;
            }
            int n = this.getHeight(observer);
            n = this.resolveMaxHeight(n);
            return this.applyScaleHeight(n);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }
    private final int applyScaleHeight(int height) {
        int intValue = this.getIntOrDefault("scaleh", 100);
        return intValue == 100 ? height : height * intValue / 100;
    }
    public int getCutWidth(ImageObserver observer, int containerWidth) {
        Dimension dimension = this.computeSize(observer, containerWidth);
        int width = dimension.width;
        int n = this.getInt("w");
        // A negative "w" means full width minus that amount. Otherwise "w" overrides "quadcut",
        // which overrides the computed width.
        if (n < 0) {
            return width + n;
        }
        n = this.getIntOrDefault("quadcut", width);
        return this.getIntOrDefault("w", n);
    }
    public int getFullHeight(ImageObserver observer) {
        try {
            // A container width of 10000 serves as a large bound when no real width is known.
            return this.getCutHeight(observer, 10000);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }
    public int getCutHeight(ImageObserver observer, int containerWidth) {
        Dimension dimension = this.computeSize(observer, containerWidth);
        int height = dimension.height;
        int n = this.getInt("h");
        // Same rule as width: a negative "h" counts back from the computed height.
        if (n < 0) {
            return height + n;
        }
        n = this.getIntOrDefault("quadcut", height);
        return this.getIntOrDefault("h", n);
    }
    public int getMouseWidth(ImageObserver observer, int containerWidth) {
        try {
            if (this.properties.containsKey("mousew")) {
                int n = this.getInt("mousew");
                // A negative "mousew" counts back from the container width.
                if (n < 0) {
                    return containerWidth + n;
                }
                return n;
            }
            int n = this.getCutWidth(observer, containerWidth);
            n = this.resolveMaxWidth(n, containerWidth);
            return n;
        }
        catch (AuthFailure af) {
            return 0;
        }
    }

    public int getMouseHeight(ImageObserver observer) {
        try {
            int n = this.getFullHeight(observer);
            n = this.resolveMaxHeight(n);
            return this.getIntOrDefault("mouseh", n);
        }
        catch (AuthFailure af) {
            return 0;
        }
    }
    public Dimension getPosition(ImageObserver observer, int containerWidth) {
        int n;
        Dimension dimension = new Dimension();
        Dimension computed = this.computeSize(observer, containerWidth);
        int width = computed.width;
        dimension.width = this.getCutWidth(observer, containerWidth);
        dimension.height = this.getCutHeight(observer, containerWidth);
        int center = this.getIntOrDefault("center", Integer.MIN_VALUE);
        if (center != Integer.MIN_VALUE) {
            // center == 1 means centre within the cut width. mx becomes half of the difference,
            // and it is written only when it changes.
            if (center == 1) {
                center = dimension.width;
            }
            int n2 = center - width;
            n = n2 / 2;
            if (this.getInt("mx") != n) {
                this.putInt("mx", n);
            }
            dimension.width = n > 0 ? center : center + n;
        }
        // "right" aligns the image to the right edge by setting mx to the leftover width.
        if (this.getBooleanOrDefault("right", false)) {
            this.putInt("mx", dimension.width - width);
        }
        return dimension;
    }
    public Dimension computeSize(ImageObserver observer, int containerWidth) {
        Dimension dimension = new Dimension();
        dimension.width = this.getWidth(observer, containerWidth);
        dimension.height = this.getScaledHeight(observer);
        int quadcut = this.getIntOrDefault("quadcut", -1);
        // "quadcut" forces a square of that size before any scaling.
        if (quadcut >= 0) {
            dimension.width = quadcut;
            dimension.height = quadcut;
        }
        float scale = 1.0f;
        // "fit" scales the longer side to n, and "rmw"/"rmh" cap the scale further. Example:
        // 200x100 with fit 100 gives scale 0.5, so the result is 100x50.
        int n = this.parseDimension("fit", -1, containerWidth);
        if (n > 0 && dimension.width > 0 && dimension.height > 0) {
            scale = (float)n / (float)Math.max(dimension.width, dimension.height);
        }
        // A zero width or height here divides to Infinity (or NaN when n is also 0) in float,
        // rather than throwing.
        if ((n = this.getIntOrDefault("rmw", -1)) >= 0 && dimension.width >= 0) {
            scale = Math.min(scale, (float)n / (float)dimension.width);
        }
        if ((n = this.getIntOrDefault("rmh", -1)) >= 0 && dimension.height >= 0) {
            scale = Math.min(scale, (float)n / (float)dimension.height);
        }
        if (scale != 1.0f) {
            dimension.width = Math.round((float)dimension.width * scale);
            dimension.height = Math.round((float)dimension.height * scale);
        }
        return dimension;
    }
    public void setData(final byte[] newData) {
        ThreadKiller.recordHash(newData, this.getSource());
        this.data = newData;
        if (this.data != null) {
            // New data clears the backing image. The toolkit image is created only when
            // checkRawImage reports false.
            this.backing = null;
            if (!this.checkRawImage()) {
                this.setImage(AppletUtils.getToolkit().createImage(this.data));
            }
            int width = this.getWidth(null);
            int height = this.getHeight(null);
            ImageObserver[] array = this.observerFlags.keySet().toArray(new ImageObserver[0]);
            for (ImageObserver element : array) {
                // State 3 is WIDTH | HEIGHT. Observers are copied to an array first, because
                // notifyObserver changes the map while iterating.
                this.notifyObserver(element, this.getDisplayImage(), 3, 0, 0, width, height);
            }
        }
    }

}
