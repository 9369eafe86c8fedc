package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.Buffer;
import java.security.AccessControlException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AppletUtils {

    public static final String[] FRAME_ICONS = {"pics/frame_icon_knuddel1.png", "pics/frame_icon_knuddel2.png"};
    public static final String BUBBLE_ICON   = "pics/frame_icon_bubble.png";

    public static final String DEFAULT_APPLET_NAME = "defaultApplet";

    private static final int LONG_NAME_LIMIT   = 200;
    private static final int SHORT_NAME_LIMIT  = 64;

    public static Random random = new Random();
    public static String pendingStatus;

    public static final Color PALE_YELLOW = new Color(255, 240, 150);
    public static final Color BROWN = new Color(155, 111, 0);

    public static final int COPY_BUFFER_SIZE = 2048;

    public static final TaskScheduler scheduler = new TaskScheduler();
    public static final String DEFAULT_FONT_NAME = "arial";

    public static Hashtable<String, Color> colorCache = new Hashtable<>();
    public static volatile boolean ready = false;
    public static volatile boolean debugMode = AppletConfig.isEnabled("appletDebugMode");
    public static volatile boolean busy;
    public static volatile boolean legacyJvm = false;
    public static volatile boolean vmCheckFailed = false;
    public static volatile boolean osCheckFailed = false;
    public static volatile boolean pendingRepaint = false;
    public static String javaVersion = "unknown";
    public static String dataModel = "unknown";
    public static String platformDescription = "unknown";
    public static String vmVendor = "unknown";
    public static String vmName = "unknown";
    public static String osName = "unknown";
    public static String extraInfo = "unknown";
    public static int javaMajorVersion = -1;
    public static int javaUpdateVersion = -1;
    public static final boolean isMac;
    public static String osLabel = "unknown";
    public static String archLabel = "unknown";
    public static int layoutWidth = 801;
    private static Map<String, Long> throttledLogTimes = new ConcurrentHashMap<>();
    private static Insets cachedInsets;

    public static final ThreadGroup threadGroup;
    private static final int EXECUTOR_THREADS = 8;
    public static final DaemonExecutor generalExecutor;
    public static final ExecutorService imageExecutor;
    public static final ExecutorService singleExecutor;

    public static final ImageObserver imageObserver;
    public static Hashtable<String, FontDeriver> fontCache;
    private static final ExpiringSet<Object> focusRequests;
    private static final int PID_UNSET = -2;
    private static int cachedPid;
    private static Toolkit toolkit;
    private static volatile long lastTickMillis;

    public static boolean staticInitDone;

    static {
        threadGroup = Thread.currentThread().getThreadGroup();
        generalExecutor = new DaemonExecutor(Executors.newFixedThreadPool(EXECUTOR_THREADS, new ThreadFactory() {
            private volatile long counter = 0L;

            @Override
            public Thread newThread(Runnable runnable) {
                try {
                    Thread thread = new Thread(AppletUtils.threadGroup, runnable, "executor" + counter++);
                    thread.setDaemon(true);
                    return thread;
                } catch (ParseException5 exception) {
                    return null;
                }
            }
        }));
        imageExecutor = Executors.newFixedThreadPool(EXECUTOR_THREADS, new ThreadFactory() {
            private volatile long counter = 0L;

            @Override
            public Thread newThread(Runnable runnable) {
                try {
                    Thread thread = new Thread(AppletUtils.threadGroup, runnable, "imageLoadExecutor" + counter++);
                    thread.setDaemon(true);
                    return thread;
                } catch (ParseException5 exception) {
                    return null;
                }
            }
        });
        singleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            private volatile long counter = 0L;

            @Override
            public Thread newThread(Runnable runnable) {
                try {
                    Thread thread = new Thread(AppletUtils.threadGroup, runnable, "singleExecutor" + counter++);
                    thread.setDaemon(true);
                    return thread;
                } catch (ParseException5 exception) {
                    return null;
                }
            }
        });
        try {
            vmVendor = System.getProperty("java.vm.vendor");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            javaVersion = System.getProperty("java.version");
            if (javaVersion.indexOf("1.3.1") >= 0) {
                vmVendor = "";
            }
            parseJavaVersion();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            String property = System.getProperty("sun.arch.data.model");
            if (!TextUtils.isNullOrEmpty(property)) {
                dataModel = property + "bit";
            }
        } catch (AccessControlException exception) {
            System.err.println("Can not access property: sun.arch.data.model");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        platformDescription = javaVersion + " (" + dataModel + ")";
        try {
            vmName = System.getProperty("java.vm.name");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            osName = System.getProperty("os.name") + (is64BitOs() ? " (64bit)" : " (32bit)");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        isMac = vmVendor != null && vmVendor.toLowerCase().contains("apple") || osName != null && osName.contains("Mac");
        try {
            legacyJvm = System.getProperty("java.version", "unknown").indexOf("1.1.4") >= 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        imageObserver = new ImageObserver() {
            @Override
            public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
                try {
                    ThreadKiller.registerImage(image, getClass().getName());
                    return false;
                } catch (ParseException5 exception) {
                    return false;
                }
            }
        };
        focusRequests = new ExpiringSet<>(100L);
        cachedPid = PID_UNSET;
        lastTickMillis = 0L;
        staticInitDone = true;
    }

    public static Frame getEnclosingFrame(Component component) {
        try {
            while (component != null && !(component instanceof Frame)) {
                component = component.getParent();
            }
            return (Frame) component;
        } catch (ParseException5 ex) {
            return null;
        }
    }

    public static Color contrastingColor(final Color color) {
        return colorDistance(color, PALE_YELLOW) > colorDistance(color, BROWN) ? PALE_YELLOW : BROWN;
    }

    public static int brightness(Color color) {
        if (color == null) {
            return 0;
        }
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        return (int) Math.round(Color.RGBtoHSB(red, green, blue, null)[2] * 255.0);
    }

    public static int rgbSum(Color color) {
        return color.getRed() + color.getGreen() + color.getBlue();
    }

    public static int colorDistance(Color color, Color other) {
        int redDiff = color.getRed() - other.getRed();
        return (int) (Math.sqrt(Math.pow(redDiff, 2.0)) * 0.241
                + Math.sqrt(Math.pow(color.getGreen() - other.getGreen(), 2.0)) * 0.691
                + Math.sqrt(Math.pow(color.getBlue() - other.getBlue(), 2.0)) * 0.068);
    }

    public static int colorMagnitude(Color color) {
        int redSquared = color.getRed() * color.getRed();
        int greenSquared = color.getGreen() * color.getGreen();
        int blueSquared = color.getBlue() * color.getBlue();
        return (int) Math.sqrt(redSquared * 0.241 + greenSquared * 0.691 + blueSquared * 0.068);
    }

    public static int lightness(Color color) {
        if (color == null) {
            return 0;
        }
        int max = Math.max(color.getRed(), Math.max(color.getGreen(), color.getBlue()));
        int red = color.getRed();
        return (max + Math.min(red, Math.min(color.getGreen(), color.getBlue()))) / 2;
    }

    public static int luma(Color color) {
        if (color == null) {
            return 0;
        }
        double value = color.getRed() * 0.21 + color.getGreen() * 0.72;
        return (int) Math.round(value + color.getBlue() * 0.07);
    }

    private static void parseJavaVersion() {
        Pattern pattern = Pattern.compile(".*1\\.([678])\\.([0-9]+)_([0-9]+).*");
        Matcher matcher = pattern.matcher(javaVersion);
        if (matcher.matches()) {
            javaMajorVersion = Integer.valueOf(matcher.group(1));
            javaUpdateVersion = Integer.valueOf(matcher.group(3));
        }
    }

    public static void debugPrint(String name, Object value) {
        try {
            dumpObject(name, value, null);
        } catch (ParseException5 exception) {
        }
    }

    private static void dumpObject(String name, Object value, Set<Object> visited) {
        if (value == null) {
            System.out.println(name + ": " + value);
            return;
        }
        Class<?> type = value.getClass();
        String label = name + "[" + type.getName() + "]";
        if (value instanceof CharSequence || value instanceof Number || value instanceof Date
                || value instanceof Boolean || value instanceof Character || value instanceof Thread
                || value instanceof Buffer) {
            System.out.println(label + ": " + String.valueOf(value).replace("\0", "\\0"));
        } else if (value instanceof Collection) {
            System.out.println(label + ": size(): " + ((Collection<?>) value).size());
        } else if (value instanceof Map) {
            System.out.println(label + ": size(): " + ((Map<?, ?>) value).size());
        } else if (type.isArray()) {
            System.out.println(label + ": length: " + Array.getLength(value));
        } else {
            Set<Object> seen = visited != null ? visited : new HashSet<>();
            if (!seen.add(value)) {
                System.out.println(name + ": <recursive> " + value.getClass().getName() + ":"
                        + System.identityHashCode(value));
            } else {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object fieldValue;
                    try {
                        fieldValue = field.get(value);
                    } catch (Exception exception) {
                        fieldValue = "<ERROR: " + exception.getMessage() + ">";
                    }
                    dumpObject(label + "." + field.getName(), fieldValue, seen);
                }
                for (Method method : type.getMethods()) {
                    System.out.println(label + ": " + method);
                }
            }
        }
    }

    public static String imageFlagsToString(int flags) {
        Vector<String> names = new Vector<>();
        if ((flags & 1) != 0) {
            names.add("WIDTH");
        }

        if ((flags & 2) != 0) {
            names.add("HEIGHT");
        }

        if ((flags & 4) != 0) {
            names.add("PROPERTIES");
        }

        if ((flags & 8) != 0) {
            names.add("SOMEBITS");
        }

        if ((flags & 16) != 0) {
            names.add("FRAMEBITS");
        }

        if ((flags & 32) != 0) {
            names.add("ALLBITS");
        }

        if ((flags & 64) != 0) {
            names.add("ERROR");
        }

        if ((flags & 128) != 0) {
            names.add("ABORT");
        }

        return names.toString();
    }

    public static Shape intersectShapes(Shape shape1, Shape shape2) {
        try {
            if (shape2 == null || shape1 == null) {
                return shape1 != null ? shape1 : shape2;
            }

            if (shape1.contains(shape2.getBounds())) {
                return shape2;
            }

            if (shape2.contains(shape1.getBounds())) {
                return shape1;
            }

            Area area = new Area(shape1);
            area.intersect(shape2 instanceof Area ? (Area) shape2 : new Area(shape2));
            return area;
        } catch (ParseException5 ex) {
            return null;
        }
    }

    public static void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) { }
    }

    public static void invokeLater(Runnable runnable) {
        if (legacyJvm) {
            (new Thread(runnable)).start();
        } else {
            try {
                EventQueue.invokeLater(runnable);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void runOnEdt(Runnable runnable) {
        if (legacyJvm) {
            (new Thread(runnable)).start();
        } else if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            try {
                EventQueue.invokeLater(runnable);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    public static void validateComponent(Component component) {
        try {
            updateComponent(component, true);
        } catch (ParseException5 exception) {
        }
    }

    public static void invalidateComponent(Component component) {
        try {
            updateComponent(component, false);
        } catch (ParseException5 exception) {
        }

    }

    private static void updateComponent(Component component, boolean validate) {
        RevalidateTask task = new RevalidateTask(component, validate);
        if (legacyJvm) {
            task.run();
        } else if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            try {
                EventQueue.invokeLater(task);
            } catch (Exception exception) {
                exception.printStackTrace();
                task.run();
            }
        }

    }

    public static void insertText(TextInput input, String text, boolean isFocusRequest, boolean isAdjustPosition) {
        if (input.isEditable() && input.isShowing()) {
            TextCallback callback = input.getTextCallback();
            if (callback != null) {
                if (isFocusRequest)
                    callback.onThird(text);
                else
                    callback.onSecond(text);

            } else {
                int caretPos = input.getCaretPosition();
                String content = input.getText();

                if (isFocusRequest) {
                    content = "";
                    caretPos = 0;
                    input.setText("");
                }

                if (isMac && caretPos == 0) {
                    caretPos = content.length();
                }

                boolean firstCharIsSpace = text.startsWith(" ");
                char prevChar = caretPos > 0 ? content.charAt(caretPos - 1) : ' ';

                if (Character.isLetterOrDigit(prevChar)) {
                    if (!firstCharIsSpace) {
                        text = ' ' + text;
                    }
                } else if (firstCharIsSpace && prevChar == ' ') {
                    text = text.substring(1);
                }

                input.insertText(caretPos, text);
                input.requestFocus();
                int startPos = caretPos;
                int boldStart = -1;
                int boldEnd = -1;
                boolean escapeNext = false;
                if (isAdjustPosition) {
                    // "\" escapes the next char, the first "[...]" pair marks the text to select
                    String inserted = input.getText();
                    int cursorPos = caretPos;
                    int endPos = caretPos + text.length();

                    while (cursorPos < endPos) {
                        char subject = inserted.charAt(cursorPos);
                        if (escapeNext) {
                            escapeNext = false;
                        } else if (subject == '\\') {
                            escapeNext = true;
                            input.removeText(caretPos--, 1);
                        } else if (subject == '[' && boldStart == -1) {
                            boldStart = caretPos;
                            input.removeText(caretPos--, 1);
                        } else if (subject == ']' && boldEnd == -1 && boldStart != -1) {
                            boldEnd = caretPos + 1;
                            input.removeText(caretPos--, 1);
                        }

                        ++cursorPos;
                        ++caretPos;
                    }
                }

                if (isAdjustPosition && boldStart > -1 && boldEnd > boldStart) {
                    input.select(boldStart, boldEnd - 1);
                } else {
                    input.setCaretPosition(Math.min(startPos + text.length(), input.getText().length()));
                }

            }
        }
    }

    public static String colorToString(Color color) {
        try {
            String colorString;
            if (color == null) {
                colorString = "K";
            } else {
                colorString = "[" + color.getRed() + "," + color.getGreen() + "," + color.getBlue()
                        + (color.getAlpha() < 255 ? "," + color.getAlpha() : "") + "]";
            }
            return formatColorSample(colorString);
        } catch (ParseException5 ex) {
            return null;
        }
    }

    // renders a block in the given color code followed by the code itself
    public static String formatColorSample(String colorCode) {
        try {
            return "°" + colorCode + "°\u2588\u2588\u2588°° " + colorCode;
        } catch (ParseException5 ex) {
            return null;
        }
    }

    public static String componentTreeToString(Component component) {
        try {
            StringBuilder builder = new StringBuilder();
            appendTreeNode(component, builder, 0);
            return builder.toString();
        } catch (ParseException5 exception) {
            return null;
        }

    }

    private static void appendTreeNode(Object node, StringBuilder builder, int level) {
        if (builder.length() > 0) {
            builder.append("\n");
        }
        for (int i = 0; i < level; i++) {
            builder.append("  ");
        }
        if (node.getClass().getName().startsWith("com.teamdev.")) {
            builder.append("°R°");
        } else if (node instanceof Component) {
            builder.append("°B°");
        } else if (node instanceof Sprite) {
            builder.append("°[0,200,0]°");
        } else if (node instanceof Widget) {
            builder.append("°[200,0,200]°");
        } else {
            builder.append("°°");
        }
        builder.append(TextUtils.escapeMarkupSyntax(node.getClass().getName())).append(": ");

        if (node instanceof Sprite) {
            Sprite sprite = (Sprite) node;
            builder.append(TextUtils.escapeMarkupSyntax(sprite.getName())).append("/").append(TextUtils.escapeMarkupSyntax(sprite.getLookupName())).append(", ").append(sprite.getOffsetX()).append("/").append(sprite.getOffsetY()).append(", ").append(sprite.getWidgetWidth()).append("x").append(sprite.getWidgetHeight());
            builder.append(", ").append(sprite.isHidden() ? "visible" : "°R°hidden");
            if (sprite instanceof ZoomPanel) {
                appendTreeNode(((ZoomPanel) sprite).getView(), builder, level + 1);
            } else if (sprite instanceof ShapeElement) {
                ShapeElement shape = (ShapeElement) sprite;
                builder.append(", ").append(colorToString(shape.getFillColor()));
            } else if (sprite instanceof ScaledComponentPane) {
                appendTreeNode(((ScaledComponentPane) sprite).getComponent(), builder, level + 1);
            }
        } else if (node instanceof Widget) {
            if (node instanceof ChatComponent) {
                appendTreeNode(((ChatComponent) node).getCanvas(), builder, level + 1);
            }
        } else if (node instanceof Component) {
            Component component = (Component) node;
            builder.append(TextUtils.escapeMarkupSyntax(component.getName())).append(", ").append(component.getX()).append("/").append(component.getY()).append(", ").append(component.getWidth()).append("x").append(component.getHeight()).append(", ").append(colorToString(component.getBackground()));
            builder.append(", ").append(component.isOpaque() ? "opaque" : "translucent");
            if (node instanceof SpriteCanvas) {
                for (Sprite panel : ((SpriteCanvas) node).pagesMatching((Filter2) null)) {
                    appendTreeNode(panel, builder, level + 1);
                }
            } else if (node instanceof TextLabel2) {
                for (Widget childNode : ((TextLabel2) node).getWidgets()) {
                    appendTreeNode(childNode, builder, level + 1);
                }
            } else if (component instanceof Container) {
                Container container = (Container) component;
                Component[] components;
                synchronized (container.getTreeLock()) {
                    components = container.getComponents();
                }
                for (Component childComponent : components) {
                    appendTreeNode(childComponent, builder, level + 1);
                }
            }
        }
    }

    public static void openDirectory(TextLabel2 dispatcher, File dir) {
        try {
            dir = dir.getCanonicalFile();
            Desktop.getDesktop().open(dir);
        } catch (Exception exception) {
            (new Exception("Failed to open dir: " + dir, exception)).printStackTrace();
            dispatcher.showMessage("Der Ziel-Ordner konnte nicht geöffnet werden. Er befindet sich hier: _°BB>_h" + TextUtils.escapeMarkupSyntax(dir.toString()) + "|/tf-override \"<°°°_");
        }
    }


    public static void editFile(TextLabel2 dispatcher, File file) {
        try {
            file = file.getCanonicalFile();
            Desktop.getDesktop().edit(file);
        } catch (Exception exception) {
            (new Exception("Failed to open file: " + file, exception)).printStackTrace();
            dispatcher.showMessage("Die Ziel-Datei konnte nicht geöffnet werden. Sie befindet sich hier: _°BB>_h" + TextUtils.escapeMarkupSyntax(file.toString()) + "|/tf-override \"<°°°_");
            openDirectory(dispatcher, file.getParentFile());
        }

    }

    public static RuntimeException asRuntimeException(Throwable exception) {
        try {
            return exception instanceof RuntimeException ? (RuntimeException) exception : new RuntimeException(exception);
        } catch (ParseException5 ex) {
            return null;
        }

    }


    public static long nanoTime() {
        try {
            if (GraphicsUtil.nativeGraphicsEnabled) {
                return GraphicsUtil2.currentNanos();
            }
        } catch (Throwable throwable) {
            GraphicsUtil.nativeGraphicsEnabled = false;
            throwable.printStackTrace();
        }

        return System.currentTimeMillis() * 1000000L;
    }

    public static long millis() {
        try {
            return nanoTime() / 1000000L;
        } catch (ParseException5 exception) {
            return 0L;
        }

    }

    public static FontDeriver findFont(String fontName) {
        if (fontCache == null) {
            fontCache = new Hashtable<>();
            String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

            for (int i = 0; i < fontFamilies.length; ++i) {
                fontCache.put(fontFamilies[i].toLowerCase(), new FontDeriver(new Font(fontFamilies[i], 0, 50)));
            }
        }

        FontDeriver fontDeriver = fontCache.get(fontName.toLowerCase());
        if (fontDeriver == null) {
            if (!fontCache.containsKey(DEFAULT_FONT_NAME)) {
                fontCache.put(DEFAULT_FONT_NAME, new FontDeriver(new Font("Arial", 0, 50)));
            }

            fontDeriver = fontCache.get(DEFAULT_FONT_NAME);
        }

        return fontDeriver;
    }

    public static Font getFont(String fontName, boolean bold, boolean italic, int fontSize) {
        try {
            return findFont(fontName).deriveFont(bold, italic, fontSize);
        } catch (ParseException5 exception) {
            return null;
        }

    }

    public static Font getDefaultFont(boolean bold, boolean italic, int fontSize) {
        try {
            return getFont(DEFAULT_FONT_NAME, bold, italic, fontSize);
        } catch (ParseException5 exception) {
            return null;
        }

    }

    public static String colorToHex(Color color) {
        if (color == null) {
            return null;
        }
        Object[] components = new Object[3];
        components[0] = color.getRed();
        components[1] = color.getGreen();
        components[2] = color.getBlue();
        return String.format("#%02X%02X%02X", components);
    }

    // accepts "#rrggbb", "r,g,b[,a]" or a 3-char code whose chars are the raw component values
    public static Color parseColor(String colorCode) {
        Color color = colorCache.get("c" + colorCode);
        if (color == null) {
            if (colorCode.startsWith("#")) {
                color = parseHexColor(colorCode.substring(1));
                if (color != null) {
                    colorCache.put("c" + colorCode, color);
                    return color;
                }
            }

            String rawCode = null;
            if (colorCode.length() == 3) {
                StringBuffer buffer = new StringBuffer(12);
                for (int i = 0; i < 3; i++) {
                    char ch = colorCode.charAt(i);
                    if (ch == '\u0001') {
                        ch = '\0';
                    }
                    buffer.append((int) ch);
                    if (i != 2) {
                        buffer.append(",");
                    }
                }
                rawCode = colorCode;
                colorCode = buffer.toString();
                color = colorCache.get("c" + colorCode);
            }

            if (color == null) {
                try {
                    StringTokenizer tokenizer = new StringTokenizer(colorCode, ",");
                    int red = Integer.parseInt(tokenizer.nextToken());
                    int green = Integer.parseInt(tokenizer.nextToken());
                    int blue = Integer.parseInt(tokenizer.nextToken());
                    int alpha = 255;
                    if (!legacyJvm && tokenizer.hasMoreTokens()) {
                        alpha = Integer.parseInt(tokenizer.nextToken());
                    }

                    if (red < 0 || green < 0 || blue < 0 || alpha < 0 || red > 255 || green > 255 || blue > 255 || alpha > 255) {
                        return null;
                    }

                    if (alpha < 255) {
                        color = new Color(red, green, blue, alpha);
                    } else {
                        color = new Color(red, green, blue);
                    }
                } catch (Exception exception) {
                    return null;
                }
                colorCache.put("c" + colorCode, color);
            }

            if (rawCode != null) {
                colorCache.put("c" + rawCode, color);
            }
        }

        return color;
    }

    public static Color[] parseColorList(String colorString) {
        Color[] colorList = null;
        if (colorString != null) {
            String[] codes = colorString.split("~");
            colorList = new Color[codes.length];

            for (int i = 0; i < codes.length; ++i) {
                colorList[i] = colorFromCode(codes[i]);
            }
        }

        return colorList;
    }

    public static Color colorFromCode(String code) {
        try {
            if (code != null && !code.isEmpty()) {
                switch (code.charAt(0)) {
                    case 'A':
                        return Color.gray;
                    case 'B':
                        return Color.blue;
                    case 'C':
                        return Color.cyan;
                    case 'D':
                        return Color.darkGray;
                    case 'E':
                        return parseColor("0,172,0");
                    case 'G':
                        return Color.green;
                    case 'K':
                        return Color.black;
                    case 'L':
                        return Color.lightGray;
                    case 'M':
                        return Color.magenta;
                    case 'N':
                        return parseColor("150,74,0");
                    case 'O':
                        return Color.orange;
                    case 'P':
                        return Color.pink;
                    case 'R':
                        return Color.red;
                    case 'V':
                        return PALE_YELLOW;
                    case 'W':
                        return Color.white;
                    case 'Y':
                        return Color.yellow;
                    case '[':
                        if (code.length() < 3) {
                            return null;
                        }
                        return parseColor(code.substring(1, code.length() - 1));
                    default:
                        return parseColor(code);
                }
            }
            return null;
        } catch (ParseException5 exception) {
            return null;
        }

    }

    public static Color parseHexColor(String hexString) {
        try {
            return parseHexColorWithDefault(hexString, Color.BLACK);
        } catch (ParseException5 exception) {
            return null;
        }

    }

    public static Color parseHexColorWithDefault(String hexString, Color defaultColor) {
        try {
            if (hexString == null) {
                return defaultColor;
            }
            char[] charArray = hexString.trim().toLowerCase().toCharArray();
            int value = 0;

            if (charArray.length > 6) {
                return defaultColor;
            }
            for (int i = 0; i < charArray.length; ++i) {
                int shifted = value << 4;
                if (charArray[i] >= '0' && charArray[i] <= '9') {
                    value = shifted + (charArray[i] - 48);
                } else {
                    if (charArray[i] < 'a' || charArray[i] > 'f') {
                        return defaultColor;
                    }

                    value = shifted + (10 + charArray[i] - 97);
                }
            }

            return new Color(value);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static Frame findParentFrame(Component component) {
        while (component != null && !(component instanceof Frame)) {
            if (component instanceof ParentWindowProvider) {
                ParentWindowProvider provider = (ParentWindowProvider) component;
                component = firstNonNull(provider.getParentWindow(), component.getParent());
                continue;
            }
            component = component.getParent();
        }

        return (Frame) component;
    }

    public static <T> T firstNonNull(T obj1, T obj2) {
        return obj1 != null ? obj1 : obj2;
    }

    public static <T> T firstNonNull(T first, T second, T third, T fourth) {
        return (first != null)
                ? first : ((second != null)
        ? second : ((third != null)
        ? third : fourth));
    }

    public static <T> T firstNonNull(T first, T second, T third) {
        return (first != null)
                ? first : ((second != null)
        ? second : third);
    }

    @SafeVarargs
    public static <T> T firstNonNullOf(T... objArr) {
        try {
            for (T value : objArr) {
                if (value != null) {
                    return value;
                }
            }
            return null;
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static void dispatchActivation(Component component) {
        Window window = findParentFrame(component);
        if (window != null && !window.isActive() && isMac) {
            window.dispatchEvent(new WindowEvent(window, 205, null));
        }

    }

    public static boolean bringToFront(Component component) {
        Frame frame = findParentFrame(component);
        if (frame != null) {
            if ((frame.getExtendedState() & 1) != 0) {
                frame.setExtendedState(0);
            }

            frame.toFront();
            return true;
        } else {
            return false;
        }
    }

    public static Hashtable<String, Object> parseSettings(String settingsString) {
        try {
            return parseSettingsWith(settingsString, '.', '_');
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static Hashtable<String, Object> parseSettingsWith(String settingsString, char separator, char keyValSeparator) {
        Hashtable<String, Object> settings = new Hashtable<>(2);
        int lastIndex = settingsString.lastIndexOf(separator);

        if (lastIndex >= 0) {
            try {
                String head = settingsString.substring(0, lastIndex);
                if (head.indexOf(separator) >= 0) {
                    String[] parts = TextUtils.splitInternal(head, separator, true);
                    // the first part is skipped
                    int index = 1;
                    while (index < parts.length) {
                        String part = TextUtils.unescape(parts[index++]);
                        int separatorIndex = part.indexOf(keyValSeparator);
                        if (separatorIndex < 0) {
                            settings.put(part, 1);
                            continue;
                        }
                        String key = part.substring(0, separatorIndex);
                        String value = part.substring(separatorIndex + 1);
                        try {
                            settings.put(key, Integer.valueOf(value));
                        } catch (NumberFormatException exception) {
                            settings.put(key, TextUtils.unescape(value));
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
        return settings;
    }

    public static void revalidateIfResized(Window window) {
        if (window.isShowing()) {
            Component[] components = window.getComponents();
            if (components.length != 0) {
                Component content = components[0];
                Insets insets = window.getInsets();
                Dimension size = window.getSize();

                size.width -= insets.left + insets.right;
                size.height -= insets.top + insets.bottom;
                if (!size.equals(content.getSize())) {
                    window.invalidate();
                    window.validate();
                }

            }
        }
    }

    public static void scheduleTask(Expirable task) {
        if (task == null) {
            return;
        }
        scheduler.schedule(task);
    }

    public static void cancelTask(String name) {
        try {
            scheduler.cancel(name);
        } catch (ParseException5 exception) {
        }
    }

    public static void scheduleDelayed(long delay, Runnable runnable) {
        try {
            scheduleTask(new DelayedTask(delay, runnable));
        } catch (ParseException5 exception) {
        }
    }

    public static void scheduleDelayed(long delay, String name, Runnable runnable) {
        try {
            scheduleTask(new DelayedTask(delay, name, runnable));
        } catch (ParseException5 exception) {
        }
    }

    /** The same as scheduleDelayed: runs the task after the delay (ms) on the scheduler. */
    public static void scheduleAfter(long delay, Runnable runnable) {
        scheduleDelayed(delay, runnable);
    }

    /** The same as scheduleDelayed with a name, by which cancelTask drops the task. */
    public static void scheduleNamedAfter(long delay, String name, Runnable runnable) {
        scheduleDelayed(delay, name, runnable);
    }

    public static void executeSingle(Runnable runnable) {
        try {
            singleExecutor.execute(runnable);
        } catch (ParseException5 exception) {
        }
    }

    public static void executeGeneral(Runnable runnable) {
        try {
            generalExecutor.execute(runnable);
        } catch (ParseException5 exception) {
        }
    }

    public static void runImageLoad(Runnable runnable) {
        try {
            imageExecutor.execute(runnable);
        } catch (ParseException5 exception) {
        }
    }

    public static String dumpAllStackTraces() {
        try {
            Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            StringBuilder builder = new StringBuilder(2000);
            for (Thread thread : allStackTraces.keySet()) {
                builder.append("\nThread: ").append(thread.toString()).append("\n");
                StackTraceElement[] elements = allStackTraces.get(thread);
                for (int i = 0; elements != null && i < elements.length; i++) {
                    builder.append(elements[i]);
                    builder.append('\n');
                }
            }
            return builder.toString();
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static void setWindowIcons(Window window, ImageLoader loader, String... names) {
        if (window != null && loader != null && names != null && names.length != 0) {
            executeGeneral(() -> {
                List<Image> icons = new ArrayList<>();
                for (String name : names) {
                    icons.add(loader.load(name).getImage());
                }
                window.setIconImages(icons);
            });
        }
    }

    public static String fileExtension(File file) {
        return file == null ? null : file.getName().replaceAll("^.*[.]", "").toLowerCase();
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            copyStream(input, output, COPY_BUFFER_SIZE);
        } catch (ParseException5 exception) {
        }
    }

    public static void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        try {
            byte[] buffer = new byte[bufferSize];
            for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (ParseException5 exception) {
        }
    }

    public static void debugLog(String message) {
        if (debugMode) {
            System.out.println(message);
        }
    }

    public static void debugLog(String message, Exception exception) {
        if (debugMode) {
            System.out.println(message);
            exception.printStackTrace(System.out);
        }
    }

    public static void debugLog(Exception exception) {
        if (debugMode) {
            exception.printStackTrace(System.out);
        }
    }

    public static void requestFocusOnce(Component component) {
        if (focusRequests.add(component)) {
            component.requestFocus();
        }
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        return first == second || first != null && first.equals(second);
    }

    // ratio 0 gives the first color, 255 the second
    public static Color blendColors(Color from, Color to, int ratio) {
        float weight = ratio / 255.0F;
        int red = (int) (from.getRed() * (1.0F - weight) + to.getRed() * weight);
        int green = (int) (from.getGreen() * (1.0F - weight) + to.getGreen() * weight);
        int blue = (int) (from.getBlue() * (1.0F - weight) + to.getBlue() * weight);
        return new Color(red, green, blue);
    }

    public static Toolkit getToolkit() {
        if (toolkit == null) {
            synchronized (Toolkit.class) {
                if (toolkit == null) {
                    toolkit = Toolkit.getDefaultToolkit();
                }
            }
        }
        return toolkit;
    }

    public static boolean isFrameVisibleNormal(Component component) {
        try {
            Frame frame = findParentFrame(component);
            return frame.isShowing() && (frame.getExtendedState() & 1) == 0;
        } catch (ParseException5 exception) {
            return false;
        }
    }

    public static void clearClipboard() {
        try {
            getToolkit().getSystemClipboard().setContents(new Transferable() {
                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[0];
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return false;
                }

                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                    try {
                        throw new UnsupportedFlavorException(flavor);
                    } catch (ParseException5 exception) {
                        return null;
                    }
                }
            }, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static String encodeFileName(String name) {
        try {
            return sanitizeName(name, true, LONG_NAME_LIMIT);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static String encodeName(String name) {
        try {
            return sanitizeName(name, false, SHORT_NAME_LIMIT);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    // replaces unsafe chars with "#" + hex code and keeps at most the last maxLength chars
    public static String sanitizeName(String text, boolean allowPathSeparators, int maxLength) {
        try {
            int length = text.length();
            StringBuffer buffer = new StringBuffer(length << 1);
            for (int i = 0; i < length; i++) {
                char ch = text.charAt(i);
                boolean plain = ch == ' ' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9';
                boolean allowed = ch == '_' || ch == '-' || ch == '.'
                        || allowPathSeparators && (ch == '/' || ch == '\\');
                if (plain | allowed) {
                    buffer.append(ch);
                } else {
                    buffer.append('#');
                    buffer.append(Integer.toHexString(ch).toUpperCase());
                }
            }
            String result = buffer.toString();
            if (result.length() > maxLength) {
                result = result.substring(result.length() - maxLength, result.length());
            }
            return result;
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static void repaintAll(Container container) {
        try {
            container.repaint();
            for (Component component : container.getComponents()) {
                if (component instanceof Container) {
                    repaintAll((Container) component);
                } else {
                    component.repaint();
                }
            }
        } catch (ParseException5 exception) {
        }
    }

    public static boolean chance(double probability) {
        try {
            return chance(probability, random);
        } catch (ParseException5 exception) {
            return false;
        }
    }

    public static boolean chance(double probability, Random source) {
        try {
            return source.nextDouble() < probability;
        } catch (ParseException5 exception) {
            return false;
        }
    }

    public static void printThreadDump(boolean includeWaiting) {
        try {
            System.out.println(threadDump(includeWaiting));
        } catch (ParseException5 exception) {
        }
    }

    public static String formatStackElement(StackTraceElement element) {
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    public static String threadDump(boolean includeWaiting) {
        try {
            return formatThreadDump(Thread.getAllStackTraces(), includeWaiting);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    private static String formatThreadDump(Map<Thread, StackTraceElement[]> stackTraces, boolean includeWaiting) {
        StringBuilder builder = new StringBuilder(400);
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        for (Thread thread : stackTraces.keySet()) {
            Thread.State state = thread.getState();
            if (!includeWaiting && (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING
                    || thread == Thread.currentThread())) {
                continue;
            }
            ThreadInfo[] threadInfos = bean.getThreadInfo(new long[]{thread.getId()}, true, true);
            for (ThreadInfo info : threadInfos) {
                builder.append("\n").append(formatThreadInfo(info)).append("\n");
            }
        }
        return builder.toString();
    }

    private static String formatThreadInfo(ThreadInfo info) {
        try {
            if (info == null) {
                return "null\n";
            }
            StringBuilder builder = new StringBuilder("\"" + info.getThreadName() + "\" Id=" + info.getThreadId() + " "
                    + info.getThreadState());
            if (info.getLockName() != null) {
                builder.append(" on " + info.getLockName());
            }
            if (info.getLockOwnerName() != null) {
                builder.append(" owned by \"" + info.getLockOwnerName() + "\" Id=" + info.getLockOwnerId());
            }
            if (info.isSuspended()) {
                builder.append(" (suspended)");
            }
            if (info.isInNative()) {
                builder.append(" (in native)");
            }
            builder.append('\n');
            for (int i = 0; i < info.getStackTrace().length; i++) {
                StackTraceElement element = info.getStackTrace()[i];
                builder.append("\tat " + element.toString());
                builder.append('\n');
                if (i == 0 && info.getLockInfo() != null) {
                    switch (info.getThreadState()) {
                        case BLOCKED:
                            builder.append("\t-  blocked on " + info.getLockInfo());
                            builder.append('\n');
                            break;
                        case WAITING:
                            builder.append("\t-  waiting on " + info.getLockInfo());
                            builder.append('\n');
                            break;
                        case TIMED_WAITING:
                            builder.append("\t-  waiting on " + info.getLockInfo());
                            builder.append('\n');
                            break;
                        default:
                            break;
                    }
                }
                for (MonitorInfo monitor : info.getLockedMonitors()) {
                    if (monitor.getLockedStackDepth() == i) {
                        builder.append("\t-  locked " + monitor);
                        builder.append('\n');
                    }
                }
            }
            LockInfo[] lockedSynchronizers = info.getLockedSynchronizers();
            if (lockedSynchronizers.length > 0) {
                builder.append("\n\tNumber of locked synchronizers = " + lockedSynchronizers.length);
                builder.append('\n');
                for (LockInfo lock : lockedSynchronizers) {
                    builder.append("\t- " + lock);
                    builder.append('\n');
                }
            }
            builder.append('\n');
            return builder.toString();
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static String colorToRgb(Color color) {
        if (color == null) {
            return null;
        }
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    public static String colorToRgba(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha();
    }

    public static Color toggleRed(Color color) {
        return Color.RED.equals(color) ? Color.BLACK : Color.RED;
    }

    public static void restoreFrame(Frame frame) {
        try {
            frame.setState(0);
        } catch (ParseException5 exception) {
        }
    }

    public static void maximizeFrame(Frame frame) {
        try {
            frame.setExtendedState(6);
        } catch (ParseException5 exception) {
        }
    }

    public static void showFrame(Frame frame) {
        try {
            frame.setVisible(true);
            restoreFrame(frame);
            requestFocusOnce(frame);
        } catch (ParseException5 exception) {
        }
    }

    // "sid~<id>:<text>" -> "<text>"
    public static String stripSessionId(String text) {
        try {
            if (text != null) {
                text = text.trim();
                if (text.startsWith("sid~")) {
                    String[] parts = text.split(":", 2);
                    return parts.length > 1 ? parts[1].trim() : "";
                }
            }
            return text;
        } catch (ParseException5 exception) {
            return null;
        }
    }

    // "sid~<id>:<text>" -> "<id>"
    public static String extractSessionId(String text) {
        try {
            if (text != null) {
                String trimmed = text.trim();
                if (trimmed.startsWith("sid~")) {
                    return trimmed.split(":", 2)[0].substring(4);
                }
            }
            return null;
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static String stripSessionIdFromCommand(String command) {
        String[] parts = command.split(" ", 2);
        String rest = stripSessionId(parts.length > 1 ? parts[1] : "");
        if (rest.isEmpty()) {
            return parts[0];
        }
        return parts[0] + " " + rest;
    }

    public static String addSessionId(String command, String sessionId) {
        if (command == null) {
            return null;
        }
        String trimmed = command.trim();
        if (trimmed.contains(" ")) {
            String[] parts = trimmed.split(" ", 2);
            if (parts[1].startsWith("sid~")) {
                parts[1] = stripSessionId(parts[1]);
            }
            return parts[0] + " sid~" + sessionId + ":" + parts[1];
        }
        return trimmed + " sid~" + sessionId;
    }

    public static String extractSessionIdFromCommand(String command) {
        try {
            if (command == null) {
                return null;
            }
            String[] parts = command.split(" ", 2);
            return extractSessionId(parts.length > 1 ? parts[1] : "");
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static String formatNumberDe(Number number, int minFractionDigits, int maxFractionDigits) {
        try {
            NumberFormat format = NumberFormat.getIntegerInstance(Locale.GERMANY);
            format.setMinimumFractionDigits(minFractionDigits);
            format.setMaximumFractionDigits(maxFractionDigits);
            format.setGroupingUsed(true);
            return format.format(number);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static int getPid() {
        if (cachedPid == PID_UNSET) {
            // runtime name has the form "<pid>@<host>"
            String name = ManagementFactory.getRuntimeMXBean().getName();
            int atIndex = name.indexOf('@');
            if (atIndex >= 1) {
                try {
                    return cachedPid = Integer.parseInt(name.substring(0, atIndex));
                } catch (Exception exception) {
                }
            }
            new RuntimeException("Could not parse own PID from '" + name + "'").printStackTrace();
            cachedPid = -1;
        }
        return cachedPid;
    }

    // prints each message at most once per minute
    public static void logThrottled(String message) {
        long now = System.currentTimeMillis();
        Long lastTime = throttledLogTimes.get(message);
        if (lastTime != null) {
            if (lastTime < now - TimeUnit.MINUTES.toMillis(1L)) {
                throttledLogTimes.remove(message);
            }
        }
        if (throttledLogTimes.putIfAbsent(message, now) == null) {
            System.out.println(message + " (AppletUtils.logThrottled)");
        }
        if (throttledLogTimes.size() > 100000) {
            throttledLogTimes.clear();
            System.out.println("AppletUtils.logThrottled throttledLogMessages cleared to prevent memory leak.");
        }
    }

    // restarts the measurement after more than 5 seconds
    public static synchronized long throttleElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastTickMillis > 5000L) {
            lastTickMillis = now;
        }
        return now - lastTickMillis;
    }

    public static Dimension getContentSize(Frame frame) {
        Dimension size = frame.getSize();
        Insets insets = getFrameInsets(frame);
        if (insets != null) {
            size.height -= insets.top + insets.bottom;
            size.width -= insets.left + insets.right;
        }
        return size;
    }

    // frames that are not yet showing report empty insets, so the last known ones are used
    public static Insets getFrameInsets(Frame frame) {
        try {
            Insets insets = frame.getInsets();
            if (insets.top == 0 && !frame.isShowing()) {
                insets = cachedInsets;
                if (insets == null) {
                    insets = new Insets(26, 3, 3, 3);
                }
            } else if (cachedInsets == null) {
                cachedInsets = (Insets) insets.clone();
            }
            return insets;
        } catch (ParseException5 exception) {
            return null;
        }
    }

    public static void setMaxClientSize(Frame frame, int width, int height) {
        Insets insets = getFrameInsets(frame);
        Dimension size = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        if (!frame.getMaximumSize().equals(size)) {
            frame.setMaximumSize(size);
        }
        if (!frame.isShowing()) {
            frame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent event) {
                    frame.removeComponentListener(this);
                    setMaxClientSize(frame, width, height);
                }
            });
        }
    }

    public static void setMinClientSize(Frame frame, int width, int height) {
        Insets insets = getFrameInsets(frame);
        Dimension size = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        if (!frame.getMinimumSize().equals(size)) {
            frame.setMinimumSize(size);
        }
        if (!frame.isShowing()) {
            frame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent event) {
                    frame.removeComponentListener(this);
                    setMinClientSize(frame, width, height);
                }
            });
        }
    }

    public static void setClientSize(Frame frame, int width, int height) {
        Insets insets = getFrameInsets(frame);
        Dimension size = new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        if (!frame.getSize().equals(size)) {
            frame.setSize(size);
        }
        if (!frame.isShowing()) {
            frame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent event) {
                    frame.removeComponentListener(this);
                    setClientSize(frame, width, height);
                }
            });
        }
    }

    public static void setSystemProperty(String key, String value) {
        try {
            System.setProperty(key, value);
        } catch (Exception exception) {
            System.out.println("Error setting system property: " + key + " = " + value + ", error: "
                    + exception.getMessage());
        }
    }

    public static void setDebugMode(boolean enabled) {
        AppletUtils.debugMode = enabled;
    }

    public static boolean isWindows() {
        return OperatingSystem.isWindows();
    }

    public static boolean isLinux() {
        return OperatingSystem.isLinux();
    }

    public static boolean isMacOs() {
        return OperatingSystem.isMac();
    }

    public static boolean is64BitOs() {
        try {
            boolean is64Bit;
            if (System.getProperty("os.name").contains("Windows")) {
                is64Bit = System.getenv("ProgramFiles(x86)") != null;
            } else {
                is64Bit = System.getProperty("os.arch").contains("64");
            }
            return is64Bit;
        } catch (ParseException5 exception) {
            return false;
        }
    }

    @Nonnull
    public static URL getClassLocation(Class<?> type) {
        try {
            return Checks.checkNotNull(findClassLocation(type), "Could not find class location for: %s", type);
        } catch (ParseException5 exception) {
            return null;
        }
    }

    @Nullable
    public static URL findClassLocation(Class<?> type) {
        ProtectionDomain protectionDomain = type.getProtectionDomain();
        if (protectionDomain != null) {
            CodeSource codeSource = protectionDomain.getCodeSource();
            if (codeSource != null) {
                return codeSource.getLocation();
            }
        }
        ClassLoader classLoader = type.getClassLoader();
        if (classLoader == null) {
            classLoader = AppletUtils.class.getClassLoader();
        }
        if (classLoader != null) {
            return classLoader.getResource(type.getName().replace('.', '/') + ".class");
        }
        return null;
    }

    // true if the corners and the center of the screen are all black
    public static boolean isScreenBlack() {
        try {
            Robot robot = new Robot();
            Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            BufferedImage image = robot.createScreenCapture(screen);
            int rgb = Color.BLACK.getRGB();
            return image.getRGB(1, 1) == rgb & image.getRGB(1, image.getHeight() - 1) == rgb
                    & image.getRGB(image.getWidth() - 1, 1) == rgb
                    & image.getRGB(image.getWidth() - 1, image.getHeight() - 1) == rgb
                    & image.getRGB(image.getWidth() / 2, image.getHeight() / 2) == rgb;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    // detaches the component tree and removes all of its listeners
    public static void disposeComponent(Component component) {
        if (component instanceof Container) {
            Container container = (Container) component;
            for (Component child : container.getComponents()) {
                disposeComponent(child);
            }
        }
        Container parent = component.getParent();
        if (parent != null) {
            parent.remove(component);
        }
        removeListeners(component, component.getComponentListeners(), component::removeComponentListener);
        removeListeners(component, component.getFocusListeners(), component::removeFocusListener);
        removeListeners(component, component.getHierarchyListeners(), component::removeHierarchyListener);
        removeListeners(component, component.getKeyListeners(), component::removeKeyListener);
        removeListeners(component, component.getMouseListeners(), component::removeMouseListener);
        removeListeners(component, component.getHierarchyBoundsListeners(), component::removeHierarchyBoundsListener);
        removeListeners(component, component.getInputMethodListeners(), component::removeInputMethodListener);
        removeListeners(component, component.getMouseMotionListeners(), component::removeMouseMotionListener);
        removeListeners(component, component.getMouseWheelListeners(), component::removeMouseWheelListener);
        removeListeners(component, component.getPropertyChangeListeners(), component::removePropertyChangeListener);
        if (component instanceof PropertyChangeListener) {
            AppletConfig.propertyListeners.removeListener((PropertyChangeListener) component);
        }
    }

    private static <T> void removeListeners(Component component, T[] listeners, Consumer<T> remover) {
        try {
            for (T listener : listeners) {
                remover.accept(listener);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public static class RevalidateTask implements Runnable {
        private final Component component;
        private final boolean shouldValidate;

        private RevalidateTask(Component component, boolean shouldValidate) {
            this.component = component;
            this.shouldValidate = shouldValidate;
        }

        @Override
        public void run() {
            try {
                if (this.component != null) {
                    if (this.shouldValidate) {
                        this.component.validate();
                    } else {
                        this.component.invalidate();
                    }
                }
            } catch (ParseException5 exception) {
            }
        }
    }

}
