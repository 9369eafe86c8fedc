package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Window;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The panel the client lives in, seen as a loader of images, fonts and resources. Images are
 * looked up in the resource pack first, then as a local resource, then under the base URL; each
 * path gets one shared AnimatedImage that is filled in the background.
 */
public abstract class ImageLoader extends Panel implements ClientContext {
    private static final long serialVersionUID = 1L;

    /** One event bus for the whole client, under both names its users know it by. */
    public static final SafePropertyChangeSupport changeSupport = new SafePropertyChangeSupport(ImageLoader.class);
    /**
     * The same object as changeSupport; a listener added under either name hears both.
     */
    public static final SafePropertyChangeSupport eventBus = changeSupport;

    /** The running client (the same object under every alias). */
    public static AppContext2 instance;
    /**
     * getImage and resolveName read only instance; defaultInstance is not consulted there.
     */
    public static AppContext2 defaultInstance;

    /** Marker that starts a notice row in a text. */
    public static final String NOTICE_MARKER = "°>notice<°";

    /** Set when the client runs as the full version (not the trial applet). */
    public static boolean fullVersion = true;

    /** Images by path; every caller of the same path shares one object. */
    private static final Map<String, AnimatedImage> images = new ConcurrentHashMap<>();

    /** Resource pack entries (from resources.zip) by path. */
    public static final Map<String, byte[]> resources = new ConcurrentHashMap<>();

    /**
     * At most four loads run at once and the rest queue. Daemon threads keep pending loads from
     * holding the JVM open.
     */
    private static final ExecutorService loaders = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "ImageLoader");
        t.setDaemon(true);
        return t;
    });

    /** The generic-protocol definition messages are made from. */
    public ConfigNode protocol;

    /** True while the chat connection stands. */
    public volatile boolean connected;

    /** The applet configuration the server sends (one object under the names its users know). */
    public final ConfigMatcher appletConfig = new ConfigMatcher();
    /**
     * settings and clientSettings are the same object as appletConfig.
     */
    public final ConfigMatcher settings = appletConfig, clientSettings = appletConfig;

    /** The client's task queue (one queue under the names its users know). */
    public final TaskQueue scheduler = new TaskQueue();
    /**
     * taskQueue and timers are the same queue as scheduler.
     */
    public final TaskQueue taskQueue = scheduler, timers = scheduler;

    /** Base for relative image paths, e.g. http://host/ */
    public URL baseUrl;

    private final Hashtable<String, Font> fonts = new Hashtable<>();

    /** Listeners asked before a channel window is shown; one that returns true shows it itself. */
    public interface ShowInterceptor {
        boolean intercept(Component window);
    }

    /**
     * Length header of a frame: n-1 below 0x80 in one byte; otherwise the low 5 bits of n-1 with
     * bit 7 set and the count of following bytes in bits 5-6, then (n-1)>>5 low byte first.
     */
    public static byte[] encodeLength(int length) {
        // Length 1 gives 0x00 and length 128 gives 0x7F. Length 0 gives v = -1, which is below
        // 0x80, so the single byte 0xFF.
        int v = length - 1;
        if (v < 0x80) {
            return new byte[] { (byte) v };
        }
        int rest = v >>> 5;
        // Example: length 129 gives v 128 and rest 4, so one extra byte: 0xA0, 0x04. Three extra
        // bytes hold rest only below 2^24, and higher bits are not written.
        int extra = rest < 0x100 ? 1 : rest < 0x10000 ? 2 : 3;
        byte[] header = new byte[extra + 1];
        header[0] = (byte) (0x80 | (extra << 5) | (v & 0x1f));
        for (int i = 1; i <= extra; i++) {
            header[i] = (byte) (rest >>> ((i - 1) * 8));
        }
        return header;
    }

    public static void log(String message) {
        AppContext2.getLogger().info(message);
    }

    /** The shared image of a path, loading it if nobody asked for it yet. */
    public static AnimatedImage getImage(String path) {
        AnimatedImage image = images.get(path);
        // Before instance is set, a path nobody has loaded yields null rather than an empty box.
        if (image == null && instance != null) {
            image = instance.loadImage(path, (Component) null);
        }
        return image;
    }

    /** The path with a server-relative prefix removed, as images are keyed. */
    public static String resolveName(String name) {
        if (name == null) {
            return "";
        }
        // The prefix is matched as plain text against baseUrl's string form, so an equivalent URL
        // spelled differently is kept whole.
        return instance != null && instance.baseUrl != null && name.startsWith(instance.baseUrl.toString())
                ? name.substring(instance.baseUrl.toString().length()) : name;
    }

    /** A channel window changed its layout: its frame is laid out again. */
    public static void notifyFrameChanged(Component window) {
        // A component that is not a window acts through its window ancestor; without one, nothing
        // happens.
        Window w = window == null ? null : (window instanceof Window ? (Window) window : javax.swing.SwingUtilities.getWindowAncestor(window));
        if (w != null) {
            w.validate();
            w.repaint();
        }
    }

    public static void refreshPanel(Container panel) {
        // Invalidating first makes validate lay the panel out again even if it counted as valid.
        panel.invalidate();
        panel.validate();
        panel.repaint();
    }

    public static void unregisterWindow(Window window) {
        AppContext2.removeWindow(window);
    }

    /** Loads (once) the image of a path; the returned object fills in when the bytes arrive. */
    public AnimatedImage loadImage(String path, Component observer) {
        return loadImage(path, observer == null ? new ImageObserver[0] : new ImageObserver[] { observer });
    }

    /**
     * wait is ignored; the load is always asynchronous.
     */
    public AnimatedImage loadImage(String path, boolean wait, Component observer) {
        return loadImage(path, observer);
    }

    public AnimatedImage loadImage(String path) {
        return loadImage(path, new ImageObserver[0]);
    }

    public AnimatedImage load(String path) {
        return loadImage(path, new ImageObserver[0]);
    }

    public AnimatedImage loadImage(String path, ImageObserver[] observers) {
        // A null path gets the shared NULL_IMAGE and is never put in the map.
        if (path == null) {
            return AnimatedImage.NULL_IMAGE;
        }
        AnimatedImage image = images.get(path);
        if (image != null) {
            image.prepareImages(observers);
            return image;
        }
        AnimatedImage box = new AnimatedImage((Image) null, path);
        // putIfAbsent makes concurrent first callers agree on one box. Only the caller whose box
        // went in schedules the load; the others just prepare their observers on the winner.
        image = images.putIfAbsent(path, box);
        if (image != null) {
            image.prepareImages(observers);
            return image;
        }
        // Returns before any bytes exist; callers hold an empty box until setData runs on a loader
        // thread.
        loaders.execute(() -> loadImage(path, box, observers));
        return box;
    }

    /**
     * Fills the image box with the bytes of a path: resource pack, local resource, then the
     * server (or the path itself when it is a full URL).
     */
    public void loadImage(String path, AnimatedImage imgBox, ImageObserver[] observers) {
        try {
            byte[] data = loadBytes(path);
            // Null bytes or an exception leave the box empty in the map. Later requests get that
            // box without a new load until forget or releaseImages.
            if (data != null) {
                imgBox.setData(data);
                imgBox.prepareImages(observers);
            }
        } catch (Exception e) {
            AppContext2.getLogger().debug("image not loaded: " + path + " (" + e + ")");
        }
    }

    /** Loads the image of a path now (on the caller's thread) for the given components. */
    public void loadUrl(String path, boolean wait, Component... components) {
        // Runs on the caller's thread and loads again even when the box already has data; wait is
        // unused.
        AnimatedImage box = images.computeIfAbsent(path, p -> new AnimatedImage((Image) null, p));
        loadImage(path, box, components);
    }

    /** The bytes of a resource path, or null. */
    public byte[] loadBytes(String path) throws IOException {
        // The query is dropped for the pack and local lookups but kept for the URL request.
        int q = path.indexOf('?');
        String plain = q >= 0 ? path.substring(0, q) : path;
        // "name...settings.ext" names the file "name.ext"; the settings are for the image itself.
        int dots = plain.indexOf("...");
        if (dots >= 0) {
            int ext = plain.lastIndexOf('.');
            // "pics/a...big.png" becomes "pics/a.png". "pics/a...big" has its last dot inside
            // "...", so it becomes "pics/a".
            plain = plain.substring(0, dots) + (ext > dots + 2 ? plain.substring(ext) : "");
            path = q >= 0 ? plain + path.substring(q) : plain;
        }
        byte[] data = resources.get(plain);
        if (data == null) {
            data = loadLocalResource(plain);
        }
        if (data == null) {
            // Full URLs are used as they are, and relative paths are resolved against baseUrl.
            // Without a base, a relative path yields null.
            URL url = path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")
                    ? new URL(path) : baseUrl != null ? new URL(baseUrl, path) : null;
            if (url == null) {
                return null;
            }
            URLConnection con = url.openConnection();
            // Ten seconds to connect and twenty per read; a timeout surfaces as an IOException to
            // the caller.
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            try (InputStream in = con.getInputStream()) {
                data = readAll(in);
            }
        }
        return data;
    }

    /** A resource from a local copy; none by default. */
    public byte[] loadLocalResource(String resource) {
        return null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops on a read of 0 as well as on end of stream (-1).
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A font by name and style, cached; falls back to the system font of that name. */
    public Font loadFont(String name, boolean bold, boolean italic, int size) {
        // For example "Arial|truefalse12". The unseparated flags and size still give distinct
        // keys.
        String key = name + "|" + bold + italic + size;
        Font font = fonts.get(key);
        if (font == null) {
            int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
            try {
                byte[] data = loadBytes(name);
                font = data == null ? null : Font.createFont(Font.TRUETYPE_FONT, new java.io.ByteArrayInputStream(data)).deriveFont(style, (float) size);
            } catch (Exception e) {
                font = null;
            }
            if (font == null) {
                // The fallback name is the file name without directory or extension:
                // "fonts/Arial.ttf" gives "Arial".
                font = new Font(name.replaceAll(".*/|\\..*", ""), style, size);
            }
            // The fallback is cached too, so a missing font file is looked up only once per key.
            fonts.put(key, font);
        }
        return font;
    }

    /** True once the client has loaded its resource pack. */
    public boolean isLoaded() {
        // True as soon as any pack entry exists.
        return !resources.isEmpty();
    }

    // The client's services that windows holding this loader use (implemented by AppContext2).

    public abstract String getSessionToken();

    public abstract String getNickname();

    public abstract String getOwnNick();

    public abstract ChatFrame getChannel();

    public abstract ClientConfig getClientConfig();

    public abstract boolean hasPermission(String permission);

    public abstract boolean isNickListEnabled();

    public abstract void playSound(String sound);

    public abstract void notifyActivated(Component window);

    public abstract String formatTarget(String text);

    public abstract String dispatchMessage(String user, String channel, String text, boolean nickList, String prefix,
            Component window, boolean a, boolean b);

    public abstract boolean isUnlocked(DialogHost host, Frame frame, TextLabel2 label, String command, boolean typed);

    public abstract AppContext2.EventLog getEventLogger();

    public abstract void addListener(String key, Object handler);

    public abstract boolean askChoice(String command, boolean ask, boolean updateStatus);

    public abstract boolean executeCommand(String command, TextLabel2 label, DialogHost host, boolean a, boolean b, boolean c);

    public abstract void registerCommandHandler(String word, Object handler);

    public abstract boolean sendCommand(String command, Object source);

    public abstract boolean sendCommand(String channel, String command);

    public abstract boolean sendChat(String channel, String text);

    public abstract void rejoin(String channel);

    public abstract boolean isAppChannel(String channel);

    public abstract boolean isChannelOwner(String channel);

    public abstract VideoChannelHandler getVideoChat();

    public abstract UserContextManager getUserManager();

    public abstract boolean isConnected();

    public abstract int getLatency();

    public abstract void openUrl(String url, String target);

    public abstract void setLocale(String lang);

    public abstract void insertText(String text, boolean a, boolean b, boolean c);

    public abstract String getCodeBase();

    public abstract String getNick();

    public abstract String getVersion();

    /** Forgets all loaded images; windows keep theirs, later requests load anew. */
    public static void releaseImages() {
        // Windows keep the boxes they hold; a later request for the same path makes and loads a
        // new box.
        images.clear();
    }

    /** Forgets a loaded image, e.g. after a resource pack replaced it. */
    public static void forget(String path) {
        images.remove(path);
    }
}
