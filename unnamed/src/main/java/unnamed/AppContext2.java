package unnamed;

import base.HyperList;
import base.ServerSetting;
import base.UserContext;

import java.applet.AudioClip;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The client itself: the panel in the main window, the connection to the chat server (see
 * /work/tools/protocol.md for the wire format), the open channel windows, typed commands and the
 * registries through which the other parts hook in.
 */
public class AppContext2 extends ImageLoader implements ClientContext, TextResolver, ActionListener {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger(AppContext2.class);

    // ------------------------------------------------------------------ shared statics

    /** The running client under all its names (one object). */
    public static AppContext2 INSTANCE, app, context, defaultContext, current, shared;

    /** The event bus under all its names (one PropertyChangeSupport). */
    public static final SafePropertyChangeSupport events = changeSupport, propertySupport = changeSupport,
            propertyChanges = changeSupport, eventSupport = changeSupport, globalEvents = changeSupport,
            properties = changeSupport, propertySource = changeSupport;

    /** Field separator of the chat protocol; also put between a command letter and its argument. */
    public static final String separator = "\u0000";
    public static final String commandPrefix = separator;

    /** Action commands compared by reference. */
    public static final String CHAT_MESSAGE = new String("CHAT_MESSAGE");
    public static final String MAX_CHAT_COMMAND = new String("MAX_CHAT");
    public static final String TOGGLE_FILTER_COMMAND = new String("TOGGLE_FILTER");
    public static final String ACTION_PRIMARY = "ACTION_PRIMARY";
    public static final String ACTION_SECONDARY = "ACTION_SECONDARY";

    /** Bootstrap definition of the generic protocol; the server may replace it (CHANGE_PROTOCOL). */
    public static final String BOOTSTRAP_PROTOCOL = "1;20;PROTOCOL_HASH;CONFIRM_PROTOCOL_HASH;PROTOCOL_CONFIRMED;PROTOCOL_DATA;CHANGE_PROTOCOL;;5;;20;;;9;;23;;:;;";

    public static boolean standaloneClient;
    public static boolean autoDetectBrowser = true;
    public static int season;
    public static long startTime = System.currentTimeMillis();
    public static long stopTime;
    public static long startNanos = System.nanoTime();

    /** Handlers registered under protocol tokens (e.g. "BiMa"), and the other registries. */
    public static final Registry registry = new Registry();
    public static final Registry contextRegistry = registry;
    /** Open frames and windows of the client. */
    private static final Vector<Window> windows = new Vector<>();

    static {
        LocalText.registerKeys(LocalizedStrings.class, LocalizedStrings.entries);
        LocalText.setBaseClass(LocalizedStrings.class);
    }

    private static String codeTable;
    private static HuffmanDictionary codec;
    private static TextDecompressor encoder;

    // ------------------------------------------------------------------ settings

    public Map<String, String> params = new HashMap<>();
    public Map<String, String> defaultParams = params;
    public File argsFile = new File(System.getProperty("argsFile", "args.properties"));
    public boolean releaseMode = true;
    public boolean debugLogging;
    public boolean devMode;
    public boolean hardwareEnabled = true;
    public boolean unthrottled;

    public String serverHost;
    public int serverPort;
    public int[] serverPorts;

    // ------------------------------------------------------------------ login window

    public FrameTimer frameTimer;
    public BufferedPanel nickDeleteButton;
    public BufferedPanel logoPanel;
    public NickComboBox nickBox;
    public NickComboBox nickCombo;
    public KeyForwardingTextField passwordField;
    public KeyForwardingTextField loginField;
    public KeyForwardingTextField channelSearchField;
    public KeyForwardingTextField channelField;
    public Checkbox rememberPassword;
    public HyperList channelListView;
    public HyperList channelData;
    public TextButton connectButton;
    public CategoryPanel categoryPanel;
    public ProtocolWatcher loginForm;
    public HyperList loginView;
    public Color foregroundColor = Color.black;
    public Color hoverColor = new Color(0x888888);
    public boolean windowActive;
    public boolean firstStart;
    public boolean nickPending = true;
    public boolean passwordPending = true;
    private int categoryId;
    private String categoryList = "";

    public Vector channelQueue = new Vector();
    public Vector openChannels = new Vector();
    public Vector channelLog = new Vector();
    public Hashtable channelCache = new Hashtable();
    public Set<String> knownChannels = new HashSet<>();
    public Set<String> ignoredChannels = new HashSet<>();
    public boolean channelsLoaded;

    // ------------------------------------------------------------------ connection

    public volatile boolean pingPending;
    public volatile long nextPingTime;
    public int retryCount;
    public final Vector queue = new Vector();
    public RetryCallback callback;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private Thread reader;
    private volatile long lastPingTime;
    private volatile byte state;
    private boolean loggedIn;
    private String nickname;
    private String[] pendingLogin;
    private String[] lastLogin;
    private final java.util.Timer reconnectTimer = TimerRegistry.newTimer();

    /** Generic-protocol definition (also under its other names). */
    public ConfigNode protocolTemplate;
    public ConfigNode config, messageFactory, rootNode, searchCatalog;
    /** Listeners for generic-protocol messages by type name (one registry, several names). */
    public final MessageBus listenerRegistry = new MessageBus();
    public final MessageBus dispatcher = listenerRegistry, messageBus = listenerRegistry;

    /** Modules opened by the server, by module id. */
    private final Map<String, Object> modules = new ConcurrentHashMap<>();
    /** Handlers of registered tokens, one per token and id. */
    private final Map<String, Object> tokenHandlers = new ConcurrentHashMap<>();
    /** Handlers of other parts, made once by class name. */
    private final Map<String, Object> handlers = new LinkedHashMap<>();
    /** Command handlers registered by name (prompts, callbacks, typed commands). */
    private final Map<String, Object> commandHandlers = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------ windows and state

    /** Open channel windows by lower-case channel name (ChatFrames). */
    public final Hashtable entries = new Hashtable();
    private final Map<String, Vector<String>> nickLists = new ConcurrentHashMap<>();
    public final List<ShowInterceptor> showInterceptors = new Vector<>();
    private final UserContextManager contextManager = new UserContextManager();
    private ClientConfig clientConfig;
    private final Hashtable<String, Object> store = new Hashtable<>();
    private final Map<Object, Object> settingsMap = new ConcurrentHashMap<>();
    private final Set<EventHandler2> players = Collections.synchronizedSet(new HashSet<>());
    private final Vector<ParamChecker> toolbars = new Vector<>();
    private final Set<String> ignored = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Vector<FramePrompt>> callbacks = new ConcurrentHashMap<>();
    private boolean muted;
    private String language = "de";
    private String currentChannel;
    public final ConfigMatcher theme = appletConfig, window = appletConfig;
    /** Where images come from: the image proxies of the applet configuration. */
    public final ImageSettings imageLoader = new ImageSettings();

    public final class ImageSettings {
        public final ImageProxyConfig proxyConfig = appletConfig.serverConfig;
    }
    /** Image ids that the image proxies serve. */
    public java.util.regex.Pattern imageIdPattern = java.util.regex.Pattern.compile("(\\d+)");
    private final ActiveSwitch activeSwitch = new ActiveSwitch();

    public AppContext2(String host, int port) {
        INSTANCE = app = context = defaultContext = current = shared = this;
        instance = defaultInstance = this;
        serverHost = host != null ? host : System.getProperty("chatHost", "localhost");
        serverPort = port;
        serverPorts = new int[] { port };
        contextManager.getUserContext().setServerSetting(ServerSetting.identify(serverHost, serverPorts));
        StatsRegistry.setHost(this);
        protocolTemplate = ConfigNode.parse(BOOTSTRAP_PROTOCOL);
        protocol = config = messageFactory = rootNode = searchCatalog = protocolTemplate;
        nickBox = nickCombo = new NickComboBox(this);
        passwordField = loginField = new KeyForwardingTextField(20, this);
        passwordField.setEchoChar('*');
        channelSearchField = channelField = new KeyForwardingTextField(20, this);
        rememberPassword = new Checkbox(LocalText.getTextById(117));
        channelListView = channelData = loginView = new HyperList(this, this, 1, Color.WHITE, true, true, true, false);
        connectButton = new TextButton(this, LocalText.getTextById(1));
        connectButton.addActionListener(e -> startLogin());
        nickBox.getEditor().getEditorComponent().addKeyListener(new FirstNickHintListener(this));
        passwordField.addKeyListener(new FirstPasswordHintListener(this));
        changeSupport.addPropertyChangeListener(new GroupConnectionListener(this));
        whoisHolder.onUserAction(this, null);
        w2Groups.onUserAction(this, protocolTemplate);
        createHandlers();
    }

    /** Called when the ping watchdog asks for a retry. */
    public interface RetryCallback {
        void onRetry();
    }

    /** The listener registry for generic-protocol messages, under the verbs its users call. */
    public static final class MessageBus extends WeakListenerRegistry {
        public void subscribe(Object[] keys, MessageListener listener) {
            register(keys, listener);
        }

        public void addListener(Object[] keys, MessageListener listener) {
            register(keys, listener);
        }
    }

    /** Objects registered under names; values may be looked up by name or removed by identity. */
    public static final class Registry {
        private final Map<String, Object> entries = new ConcurrentHashMap<>();

        public void register(String key, Object value) {
            if (key != null && value != null) {
                entries.put(key, value);
            }
        }

        public Object get(String key) {
            return key == null ? null : entries.get(key);
        }

        public void unregister(String key, Object value) {
            entries.remove(key, value);
        }

        public void unregister(Object value) {
            entries.values().removeIf(v -> v == value);
        }

        public boolean contains(String key) {
            return entries.containsKey(key);
        }
    }

    // ================================================================== logging

    public static Logger getLogger() {
        return logger;
    }

    public static void log(String message) {
        logger.info(message);
    }

    public static void print(String message) {
        logger.info(message);
    }

    public static void debugLog(String message) {
        logger.debug(message);
    }

    public static void logError(Throwable t) {
        logger.error(t);
    }

    public static void logException(String message, Exception e) {
        logger.error(message, e);
    }

    public static void logNetError(String message) {
        logger.warn(message);
    }

    public static void reportError(Throwable t) {
        logger.error(t);
    }

    public static void reportException(Exception e) {
        logger.error(e);
    }

    public static void handleException(Exception e) {
        logger.error(e);
    }

    /** Error with a short tag and details; in release mode also counted as a statistic. */
    public void logError(String tag, String details) {
        logger.error(tag + ": " + details);
        if (releaseMode) {
            StatsRegistry.record("$ERROR", tag);
        }
    }

    @Override
    public void logError(String message, Throwable throwable, String context) {
        logger.error(message + (context == null || context.isEmpty() ? "" : " [" + context + "]"), throwable);
    }

    /** Reports an error to the server's statistics (the log appender calls this; it logs nothing). */
    public void reportError(String tag, Throwable throwable, String context) {
        StatsRegistry.record("$ERROR", tag + ": " + throwable + (context == null || context.isEmpty() ? "" : " [" + context + "]"));
    }

    @Override
    public void logMessage(String message) {
        logger.info(message);
    }

    /** Counts an event for the statistics (e.g. first start, hints shown). */
    public void countEvent(int count, String key) {
        StatsRegistry.record(key, String.valueOf(count));
    }

    /** Reports a statistic event with a count (same channel as countEvent). */
    public void showMessage(int count, String key) {
        countEvent(count, key);
    }

    public void reportMetric(String group, String key, int value) {
        StatsRegistry.record(group + "." + key, String.valueOf(value));
    }

    // ================================================================== settings

    public String getParameter(String name) {
        String v = params.get(name);
        return v != null ? v : params.get(name.toLowerCase(Locale.ROOT));
    }

    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /** A switch from the client's parameters or system properties ("true"/"yes"/"1"). */
    public static boolean getBoolean(String name, boolean def) {
        String v = INSTANCE != null ? INSTANCE.getParameter(name) : null;
        if (v == null) {
            v = System.getProperty(name);
        }
        return v == null ? def : "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v);
    }

    public static boolean getBooleanParam(String name, boolean def) {
        return getBoolean(name, def);
    }

    public static int getInt(Hashtable table, String key, int def) {
        Object v = table == null ? null : table.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? def : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(Hashtable table, String key, String def) {
        Object v = table == null ? null : table.get(key);
        return v == null ? def : v.toString();
    }

    public static boolean getBoolean(Hashtable table, String key, boolean def) {
        Object v = table == null ? null : table.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v == null ? def : "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
    }

    public static String readString(Hashtable table, String key, String def) {
        return getString(table, key, def);
    }

    public static int readInt(Hashtable table, String key, int def) {
        return getInt(table, key, def);
    }

    /** Reads the args file (key=value lines) if there is one. */
    public void readArgsFile(Consumer<Properties> consumer) {
        if (argsFile == null || !argsFile.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(argsFile), StandardCharsets.UTF_8)) {
            p.load(in);
            consumer.accept(p);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    public void initDefaultParams() {
    }

    public UserContextManager getContextManager() {
        return contextManager;
    }

    public UserContextManager getUserManager() {
        return contextManager;
    }

    public UserContextManager getUserContextManager() {
        return contextManager;
    }

    public UserContextManager getUserSettings() {
        return contextManager;
    }

    public UserContext getUserContext() {
        return contextManager.getUserContext();
    }

    public ServerSetting getServerSetting() {
        return contextManager.getUserContext().getServerSetting();
    }

    @Override
    public ServerSetting getServerSettings() {
        return getServerSetting();
    }

    /** Loads a JSON object from a URL; null when it cannot be had. */
    public JSONObject loadJson(String url) {
        try {
            URLConnection con = new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                Object o = JSONValue.parse(new String(readAll(in), StandardCharsets.UTF_8));
                return o instanceof JSONObject ? (JSONObject) o : null;
            }
        } catch (Exception e) {
            logger.warn("could not load " + url + ": " + e);
            return null;
        }
    }

    public JSONObject fetchJson(String url) {
        return loadJson(url);
    }

    public ClientConfig getClientConfig() {
        if (clientConfig == null) {
            clientConfig = (ClientConfig) handlers.get("unnamed.ClientConfig");
        }
        return clientConfig;
    }

    @Override
    public ClientConfig getInventory() {
        return getClientConfig();
    }

    /** True when the recommended-channels category is the start category. */
    public boolean prefersRecommended() {
        return "14".equals(params.get("appletID")) || getBoolean("recommended", false);
    }

    public int getCategoryId() {
        if (categoryId == 0) {
            try {
                categoryId = Integer.parseInt(params.getOrDefault("appletID", "0"));
            } catch (NumberFormatException e) {
                categoryId = 0;
            }
        }
        return categoryId;
    }

    /** Categories as "name|id|name|id…" (from the category list of the server). */
    public void setCategoryList(String list) {
        categoryList = list;
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "CATEGORY_LIST", null, list));
    }

    public String getLocaleCode() {
        return language;
    }

    public int getLanguage() {
        return "en".equals(language) ? 1 : 0;
    }

    public void setLocale(String lang) {
        language = lang;
    }

    /** Hash of the channel list known for a locale, stored per user; null if none yet. */
    public String getChannelHash(String locale) {
        Object hash = contextManager.getUserEntry("channelHash." + locale);
        return hash == null ? null : hash.toString();
    }

    public String getUsedPath() {
        return new File(".").getAbsoluteFile().getParentFile().getName();
    }

    public String getCodeBase() {
        return baseUrl == null ? "" : baseUrl.toString();
    }

    public String getVersion() {
        String v = AppContext2.class.getPackage().getImplementationVersion();
        return v == null ? "dev" : v;
    }

    public Hashtable getStore() {
        return store;
    }

    @Override
    public Map<Object, Object> getSettings() {
        return settingsMap;
    }

    // ================================================================== text codec and framing

    /** The code table of the chat connection, built from the resource /unnamed/chatcodes.txt. */
    public static synchronized String codeTable() {
        if (codeTable == null) {
            StringBuilder table = new StringBuilder();
            try (InputStream in = AppContext2.class.getResourceAsStream("/unnamed/chatcodes.txt")) {
                for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    int space = line.indexOf(' ');
                    int length = Integer.parseInt(line.substring(0, space));
                    String hex = line.substring(space + 1).trim();
                    StringBuilder symbol = new StringBuilder();
                    for (int i = 0; i < hex.length(); i += 4) {
                        symbol.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
                    }
                    table.append((char) ((symbol.length() - 1) * 21 + length)).append(symbol);
                }
            } catch (Exception e) {
                throw new IllegalStateException("code table /unnamed/chatcodes.txt not readable", e);
            }
            codeTable = table.toString();
        }
        return codeTable;
    }

    /** Decoder of incoming lines. */
    public static synchronized HuffmanDictionary getCodec() {
        if (codec == null) {
            codec = new HuffmanDictionary(codeTable());
        }
        return codec;
    }

    /** Encoder of outgoing lines. */
    public static synchronized TextDecompressor getEncoder() {
        if (encoder == null) {
            encoder = new TextDecompressor(codeTable());
        }
        return encoder;
    }

    public static InputStream openStream(AppContext2 ctx) throws IOException {
        InputStream in = ctx.input;
        if (in == null) {
            throw new EOFException("no connection");
        }
        return in;
    }

    /** Reads one frame with the length header written by encodeLength. */
    public static byte[] readFrame(AppContext2 ctx, InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            throw new EOFException();
        }
        int length;
        if (first < 0x80) {
            length = first + 1;
        } else {
            length = (first & 0x1f) + 1;
            int extra = (first & 0x60) >>> 5;
            for (int i = 0; i < extra; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new EOFException();
                }
                length += b << (i * 8 + 5);
            }
        }
        byte[] data = new byte[length];
        for (int off = 0; off < length;) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        if (ctx != null) {
            ctx.lastPingTime = System.currentTimeMillis();
        }
        return data;
    }

    /** One encoded frame (header and body) for a line. */
    public static byte[] encodeFrame(String line) {
        byte[] body = getEncoder().decompress(line, 0);
        byte[] header = encodeLength(body.length);
        byte[] frame = new byte[header.length + body.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(body, 0, frame, header.length, body.length);
        return frame;
    }

    // ================================================================== connection

    public Socket getSocket() {
        return socket;
    }

    public static long lastPing(AppContext2 ctx) {
        return ctx.lastPingTime;
    }

    public static void setState(AppContext2 ctx, byte state) {
        ctx.state = state;
        if (state == 0) {
            ctx.loggedIn = false;
        }
    }

    /** Clears the retry state after a connect or a final disconnect. */
    public static void resetConnection(AppContext2 ctx) {
        ctx.retryCount = 0;
        ctx.queue.clear();
    }

    /** Ports to try: the PORT parameter list, then the other server ports. */
    public int[] getPortsToTry() {
        List<Integer> list = new ArrayList<>();
        String p = params.get("PORT");
        if (p != null) {
            for (String s : p.split(",")) {
                try {
                    list.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    // not a port
                }
            }
        }
        for (int port : serverPorts) {
            if (!list.contains(port)) {
                list.add(port);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Opens the connection on the first port that accepts, starts the reader loop once and fires
     * CONNECTED. Returns false when no port could be reached.
     */
    public synchronized boolean openConnection() {
        if (connected) {
            return true;
        }
        for (int port : getPortsToTry()) {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(serverHost, port), 10000);
                s.setTcpNoDelay(true);
                socket = s;
                input = s.getInputStream();
                output = s.getOutputStream();
                lastPingTime = System.currentTimeMillis();
                connected = true;
                log("connected to " + serverHost + ":" + port);
                break;
            } catch (IOException e) {
                logNetError("could not connect to " + serverHost + ":" + port + ": " + e.getMessage());
            }
        }
        if (!connected) {
            return false;
        }
        if (reader == null) {
            reader = new Thread(new ChatReaderLoop(this), "ChatReader");
            reader.setDaemon(true);
            reader.start();
            reconnectTimer.schedule(new PingTask(this), 30000L, 30000L);
        }
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "CONNECTED", Boolean.FALSE, Boolean.TRUE));
        return true;
    }

    /** Ping watchdog, run every 30 s. */
    private static final class PingTask extends java.util.TimerTask {
        private final AppContext2 ctx;

        PingTask(AppContext2 ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            if (ctx.lastLogin != null) {
                new PingCheck(ctx).run();
            }
        }
    }

    /** A retry: while connected a ping goes out; otherwise the reader loop may reconnect. */
    public void scheduleRetry(int count) {
        retryCount = count + 1;
        if (connected) {
            queue.addElement(System.currentTimeMillis());
            sync();
        } else {
            nextPingTime = System.currentTimeMillis() + Math.min(60000L, 5000L * count);
        }
    }

    /** Reconnects after the connection was lost (or on "/reconnect"). */
    public static void reconnect(AppContext2 ctx) {
        AppContext2 c = ctx != null ? ctx : INSTANCE;
        if (c.connected) {
            c.closeConnection();
        }
        if (c.lastLogin != null && c.pendingLogin == null) {
            c.pendingLogin = c.lastLogin;
        }
        if (!c.openConnection()) {
            c.pingPending = true;
        }
    }

    /** After a read error: drops the connection; the reader loop reconnects later. */
    public static void reconnectLater(AppContext2 ctx) {
        ctx.closeConnection();
        ctx.nextPingTime = System.currentTimeMillis() + 15000L;
        ctx.pingPending = ctx.lastLogin != null;
    }

    /** Closes the socket and tells everybody the connection is gone. */
    public void closeConnection() {
        boolean was = connected;
        connected = false;
        Socket s = socket;
        socket = null;
        input = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
        if (was) {
            for (Object frame : entries.values()) {
                call(frame, "onConnectionChanged", Boolean.FALSE);
            }
            changeSupport.firePropertyChange(new PropertyChangeEvent(this, "CONNECTED", Boolean.TRUE, Boolean.FALSE));
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isOnline() {
        return connected && loggedIn;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public int getLatency() {
        return connected ? (int) Math.max(1, System.currentTimeMillis() - lastPingTime) : 0;
    }

    /** Sends one protocol line; false when there is no connection. */
    public boolean send(String line) {
        OutputStream out = output;
        if (out == null || line == null || line.isEmpty()) {
            return false;
        }
        try {
            byte[] frame = encodeFrame(line);
            synchronized (this) {
                out.write(frame);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            logNetError("could not write to the net: " + e.getMessage());
            reconnectLater(this);
            return false;
        }
    }

    /** Sends an encoded generic-protocol message. */
    public boolean send(byte[] data, int payloadLength) {
        StringBuilder line = new StringBuilder(":").append(separator);
        for (byte b : data) {
            line.append((char) (b & 0xff));
        }
        return send(line.toString());
    }

    /** Sends a generic-protocol message; false when the protocol has no such type yet. */
    public boolean send(ConfigNode node) {
        byte[] data;
        try {
            data = node.encode(node);
        } catch (IllegalStateException e) {
            debugLog("not sent: " + e.getMessage());
            return false;
        }
        return send(data, node.payload == null ? 0 : node.payload.length);
    }

    public boolean sendMessage(ConfigNode node) {
        return send(node);
    }

    public boolean sendNode(ConfigNode node) {
        return send(node);
    }

    public boolean sendPacket(ConfigNode node) {
        return send(node);
    }

    public boolean sendReport(ConfigNode node) {
        return send(node);
    }

    @Override
    public boolean showScreen(ConfigNode screen) {
        return send(screen);
    }

    @Override
    public ConfigNode getCurrentScreen() {
        return protocolTemplate;
    }

    public ConfigNode getRootNode() {
        return protocolTemplate;
    }

    public ConfigNode getNodeFactory() {
        return protocolTemplate;
    }

    public WeakListenerRegistry getMessageRouter() {
        return listenerRegistry;
    }

    @Override
    public WeakListenerRegistry getMenu() {
        return listenerRegistry;
    }

    // ------------------------------------------------------------------ handshake after CONNECTED

    /** First line after connecting: the protocol hash of the generic protocol. */
    public void connect() {
        if (protocolTemplate != null) {
            ConfigNode hash = protocolTemplate.createNode("CONFIRM_PROTOCOL_HASH");
            hash.putLong("PROTOCOL_HASH", Long.parseLong(protocolTemplate.getProtocolHash()));
            send(hash);
        }
    }

    /** Sends the pending login (a new one from the login window, or the last one on reconnect). */
    public void login() {
        String[] l = pendingLogin;
        if (l != null) {
            pendingLogin = null;
            lastLogin = l;
            send("n" + separator + l[0] + separator + l[1] + separator + l[2]);
        }
    }

    /** Asks for the queued channels and, after a reconnect, the open ones again. */
    public void joinChannels() {
        if (!loggedIn && lastLogin == null) {
            return;
        }
        Set<String> names = new java.util.LinkedHashSet<>();
        for (Object o : channelQueue) {
            names.add(o.toString());
        }
        channelQueue.clear();
        for (Object frame : entries.values()) {
            names.add(((DialogHost) frame).getLabel());
        }
        for (String name : names) {
            send("r" + separator + name);
        }
    }

    /** Ping; the server echoes it. */
    public void sync() {
        send("s" + separator + System.currentTimeMillis());
    }

    /**
     * Login from the login window or the registration page: an empty nick is answered here; else
     * the connection is opened (the login goes out once it stands).
     */
    public void submitLogin(String nick, String password, String channel, boolean fromRegistration) {
        nick = nick == null ? "" : nick.trim().replace(separator, "");
        if (nick.isEmpty()) {
            showStatus(LocalText.getTextById(103));
            nickBox.requestFocus();
            return;
        }
        String room = channel == null ? "" : channel.trim().replace(separator, "");
        if (room.startsWith("@")) {
            room = room.substring(1);
        }
        pendingLogin = new String[] { nick, password == null ? "" : password.replace(separator, ""), room };
        showStatus(LocalText.getTextById(6));
        if (connected) {
            login();
        } else if (!openConnection()) {
            showStatus(LocalText.getTextById(63));
        }
    }

    public void login(String nick, String password, String channel, boolean fromRegistration) {
        if (loginForm == null) { // the login window's form, as startLogin makes it
            loginForm = new ProtocolWatcher(this, nickBox, passwordField, rememberPassword, channelSearchField, this, params.get("n"), params.get("pwcode"));
        }
        submitLogin(nick, password, channel, fromRegistration);
    }

    /** The connect button (or Enter in the login window). */
    public void startLogin() {
        String nick = nickBox.getSelectedItem();
        if (loginForm == null) {
            String stored = params.get("n");
            loginForm = new ProtocolWatcher(this, nickBox, passwordField, rememberPassword, channelSearchField, this,
                    stored, params.get("pwcode"));
        }
        loginForm.setActive(true);
        if (TextUtils.isNullOrEmpty(nick)) {
            submitLogin(nick, null, null, false);
        } else if (protocolTemplate == null || connected) {
            submitLogin(nick, passwordField.getText(), channelSearchField.getText(), false);
        } else {
            pendingLogin = null;
            if (!openConnection()) {
                showStatus(LocalText.getTextById(63));
            }
        }
    }

    public void logout() {
        send("x");
        lastLogin = null;
        loggedIn = false;
        closeConnection();
        LogoutWindowHandler.disposeAllWindows(this); // the session's windows close with it
        entries.clear();
        openChannels.removeAllElements();
        nickLists.clear();
    }

    // ================================================================== incoming lines

    /** Splits the rest of a line into fields; with returned delimiters, empty fields are kept. */
    private static List<String> fields(StringTokenizer st, boolean withDelimiters) {
        List<String> f = new ArrayList<>();
        boolean expectValue = false;
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (withDelimiters && separator.equals(t)) {
                if (expectValue) {
                    f.add("");
                }
                expectValue = true;
            } else {
                f.add(t);
                expectValue = false;
            }
        }
        if (withDelimiters && expectValue) {
            f.add("");
        }
        return f;
    }

    private static String field(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    /** Dispatches one token line of the server by its opcode (the first token). */
    public static void handleTokens(AppContext2 ctx, StringTokenizer st) {
        if (!st.hasMoreTokens()) {
            return;
        }
        String op = st.nextToken();
        Object registered = registry.get(op);
        if (registered != null) {
            // on the event thread too, after the lines before it (the "o" that opens its window)
            java.awt.EventQueue.invokeLater(() -> ctx.handleRegistered(op, registered, st));
            return;
        }
        List<String> f = fields(st, "k".equals(op));
        if ("s".equals(op)) {
            ctx.lastPingTime = System.currentTimeMillis();
            ctx.queue.clear();
            return;
        }
        // Everything else changes windows: it runs on the event thread, in the order it came.
        java.awt.EventQueue.invokeLater(() -> ctx.handleLine(op, f));
    }

    /** One server line (other than ping answers and registered tokens), on the event thread. */
    private void handleLine(String op, List<String> f) {
        switch (op) {
            case "n":
                onLoggedIn(field(f, 0), field(f, 1));
                break;
            case "!":
                showStatus(field(f, 0));
                showError(field(f, 0));
                break;
            case "y": // the music of a channel's style: its address, or "-" to stop it (on JavaFX, started here once)
                if (JxBrowserFactory.isJavaFxAvailable()) {
                    setStyle(field(f, 0));
                }
                break;
            case "o":
                if ("search".equals(field(f, 4))) {
                    openSearchWindow(field(f, 0), "1".equals(field(f, 5)), "1".equals(field(f, 6)), "1".equals(field(f, 7)));
                    break;
                }
                openChannelWindow(field(f, 0), parseInt(field(f, 1), 600), parseInt(field(f, 2), 400), field(f, 3));
                break;
            case "u":
                setNickList(field(f, 0), f.subList(Math.min(1, f.size()), f.size()));
                break;
            case "+":
                addNick(field(f, 0), field(f, 1));
                break;
            case "-":
                removeNick(field(f, 0), field(f, 1));
                break;
            case "f": // a nick in the server's list of a name (the nick list's renderers of that name draw it); with a channel, in that window's list
                if (f.size() > 3) {
                    ChatFrame w = getChatFrame(field(f, 3));
                    if (w != null) {
                        w.getEffects(field(f, 0)).put(field(f, 1), field(f, 2));
                    }
                } else {
                    getSection(field(f, 0)).put(field(f, 1), field(f, 2));
                }
                if ("snowNick".equals(field(f, 0))) { // snow falls below the nick while it is in a window's list
                    for (Object o : entries.values()) {
                        HyperList l = ((ChatFrame) o).lists[0];
                        l.addSprite("snowNick" + field(f, 1), new SnowNickSprite(this, l, field(f, 1), (ChatFrame) o));
                    }
                }
                imageCache.refresh();
                break;
            case "k":
                showChatLine(field(f, 0), field(f, 1), null, field(f, 2));
                break;
            case "p": // a private line opens (or goes to) the private dialog with the other party
                if (!isIgnored(field(f, 1))) {
                    ChatFrame con = getChatFrame(field(f, 0));
                    PrivateChatFrame.deliver(this, (DialogHost) (con != null ? con : getChannel(0)), field(f, 1), field(f, 2), field(f, 3));
                }
                break;
            case "t":
                appendToChannel(field(f, 0), field(f, 1));
                break;
            case "w":
                showWhois(field(f, 0), field(f, 1));
                break;
            case "m": {
                Hashtable<String, String> p = new Hashtable<>();
                for (int i = 3; i + 1 < f.size(); i += 2) {
                    p.put(f.get(i), f.get(i + 1));
                }
                openModule(field(f, 0), field(f, 1), field(f, 2), p);
                break;
            }
            default:
                debugLog("unknown line from server: " + op);
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A line for a registered token: <token> <channel> <id> <rest...>. */
    private void handleRegistered(String op, Object registered, StringTokenizer st) {
        String channel = st.hasMoreTokens() ? st.nextToken() : "";
        String id = st.hasMoreTokens() ? st.nextToken() : "";
        Object handler = registered;
        if (registered instanceof Class) {
            String key = op + separator + id;
            handler = tokenHandlers.get(key);
            if (handler == null) {
                handler = create(((Class<?>) registered).getName());
                if (handler == null) {
                    return;
                }
                tokenHandlers.put(key, handler);
                call(handler, "onCommand", this, getChatFrame(channel), id);
            }
        }
        call(handler, "parseArgs", st);
    }

    /** The server accepted the login. */
    public void onLoggedIn(String nick, String token) {
        loggedIn = true;
        nickname = nick;
        state = 1;
        if (loginForm != null) {
            loginForm.setActive(false);
        }
        boolean stored = contextManager.getPersistence() != null;
        UserContext uc = stored ? contextManager.getUserOnCurrentServer(nick) : null;
        if (uc == null) {
            uc = new UserContext(nick, null, getServerSetting());
        }
        uc.setPassword(rememberPassword.getState() && lastLogin != null ? lastLogin[1] : null);
        uc.setLastLogin(System.currentTimeMillis());
        updateTitle(uc);
        if (stored) {
            contextManager.saveCurrentUser();
        }
        showStatus("");
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "LOGGED_IN", null, nick));
        // the login answer to the listeners of its state (the quest system checks the configuration sent before it)
        listenerRegistry.onMessage(new PackedKey(null, nick, null));
    }

    /** Reads a generic-protocol message and hands it to its listeners. */
    public void updateFromLine(String line, int offset) {
        if (protocolTemplate == null) {
            return;
        }
        ConfigNode node = protocolTemplate.loadFrom(line, offset);
        if (node == null) {
            return;
        }
        if (node.isType("CHANGE_PROTOCOL")) {
            protocolTemplate.initialize(node.getString("PROTOCOL_DATA"));
        }
        dispatchMessage(node);
    }

    /** Listeners of its type first, then the whois editor, the window of its channel, the modules. */
    public void dispatchMessage(ConfigNode node) {
        if (node.has("APPLET_INT_CONFIG_PARAM") || node.has("APPLET_STRING_CONFIG_PARAM")) {
            appletConfig.loadConfig(node); // the applet settings: instant whois timings, logout button, sound
        }
        WhoisRequestManager whois = findHandler(WhoisRequestManager.class);
        if (whois != null && node.getValue().contains("INSTANT_WHOIS")) {
            whois.receiveMessage(node); // the answers to the instant whois popups' requests
            return;
        }
        if (listenerRegistry.onMessage(node) || whoisHolder.acceptMessage(node) || w2Groups.acceptMessage(node)
                || activeContext instanceof PanelActionListener && ((PanelActionListener) activeContext).acceptMessage(node)) {
            return;
        }
        if (node.getValue().startsWith("HI_BOX_")) {
            HiBox.handleCommand(this, node);
            return;
        }
        if (node.isType("PROMOTIONS")) {
            java.awt.EventQueue.invokeLater(() -> setPromotions(node));
            return;
        }
        if (node.isType("SF_CONVERTER") || node.isType("SF_CONVERTER_END") && converter != null) {
            // the converter window, and the server's answer to its SF_CONVERTER_END: what came out
            java.awt.EventQueue.invokeLater(() -> {
                if (node.isType("SF_CONVERTER")) {
                    converter = new ConverterPanel(this, node);
                } else {
                    converter.buildMainView(node);
                }
            });
            return;
        }
        String channel;
        try {
            channel = node.getString("CHANNEL_NAME");
        } catch (RuntimeException e) {
            channel = null;
        }
        Object frame = channel == null ? null : entries.get(channel.toLowerCase(Locale.ROOT));
        if (frame != null && Boolean.TRUE.equals(call(frame, "handleMessage", node))) {
            return;
        }
        if (node.isType(ActionNames.showChannelSelection) && frame instanceof ChatFrame) { // the answer to "/go" without a channel
            java.awt.EventQueue.invokeLater(() -> {
                new ChannelSelectionPanel(this, (ChatFrame) frame, ((ChatFrame) frame).getContentPanel(), node.getString("TEXT"));
                if (params.containsKey("channelListHoverColor")) { // the start parameter's hover colour of its list
                    changeSupport.firePropertyChange("CHANNEL_LIST_HOVER_COLOR", null, AppletUtils.parseHexColor(params.get("channelListHoverColor")));
                }
            });
            return;
        }
        // after the lines before it (the "m" that opens its module), on the event thread as they are
        java.awt.EventQueue.invokeLater(() -> {
            for (Object module : modules.values()) {
                call(module, "onMessage2", node);
            }
        });
    }

    /** Loads a module by class name (once per id) and hands it the server's parameters. */
    public void openModule(String className, String id, String channel, Hashtable params) {
        Object module = modules.get(id);
        if (module == null) {
            try {
                module = Class.forName(className).getConstructor().newInstance();
            } catch (Throwable t) {
                logError("module " + className, t.toString());
                return;
            }
            modules.put(id, module);
        }
        Object window = getChatFrame(channel);
        if (module instanceof TransferListener) {
            // the strategy game's modules load first: the loading window puts the frame they
            // reuse and the load start time into their settings
            new LoadingScreen(this, params);
        }
        call(module, "handleMessage", id, this, window, protocolTemplate, params);
    }

    /** Modules by id; those that are MessageHandler2s take part in the active switch. */
    public static Map pendingTasks(AppContext2 ctx) {
        Map<String, Object> tasks = new HashMap<>();
        for (Map.Entry<String, Object> e : ctx.modules.entrySet()) {
            if (e.getValue() instanceof MessageHandler2) {
                tasks.put(e.getKey(), e.getValue());
            }
        }
        return tasks;
    }

    // ================================================================== reflection joints

    /** The handlers of other parts this client hooks in, made by class name. */
    private static final String[] HANDLER_CLASSES = { "unnamed.ClientServices", "unnamed.ChannelListController", "unnamed.ClientConfig",
            "unnamed.AppletActionHandler", "unnamed.FrameStringHandler", "unnamed.ChannelConfig",
            "unnamed.MessageRouter", "unnamed.SpriteEffectDispatcher", "unnamed.QuestManager",
            "unnamed.OpenFrameListener", "unnamed.SnapManager", "unnamed.MessengerManager",
            "unnamed.VideoChannelHandler", "unnamed.LatencyTracker", "unnamed.WhoisRequestManager",
            "unnamed.ProfileStore", "unnamed.ProfileLobby", "melderen.BrowserFrameManager", "unnamed.LogoutWindowHandler", "unnamed.ChallengeCommand",
            "unnamed.SoundSettingsListener" };

    private void createHandlers() {
        for (String name : HANDLER_CLASSES) {
            Object h = create(name);
            if (h != null) {
                handlers.put(name, h);
            }
        }
        for (String name : new String[] { "unnamed.NickListCommand", "unnamed.SnipCommandHandler",
                "unnamed.TreasureHunt", "unnamed.CoconutCatchScreen" }) {
            call(forName(name), "register", this);
        }
        forName("unnamed.BillardManager"); // its static block registers the token "BiMa"
        if (findHandler(WhoisRequestManager.class) != null) { // closing windows hide their whois popups
            changeSupport.addPropertyChangeListener(findHandler(WhoisRequestManager.class));
        }
        Object graphQl = call(forName("unnamed.GraphQlClientManager"), "create");
        if (graphQl != null) {
            handlers.put("unnamed.GraphQlClientManager", graphQl);
            call(graphQl, "registerListener", this);
        }
    }

    /** A handler of another part, or null while it is not there. */
    public Object getHandler(String className) {
        return handlers.get(className);
    }

    /** The first handler of a type, or null. */
    public <T> T findHandler(Class<T> type) {
        for (Object h : handlers.values()) {
            if (type.isInstance(h)) {
                return type.cast(h);
            }
        }
        return null;
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Makes an object of a class by name with a constructor taking this client (as AppContext2,
     * ClientContext, ImageLoader or the AppContext services), or no argument; null if there is none.
     */
    public Object create(String className) {
        Class<?> c = forName(className);
        if (c == null) {
            return null;
        }
        for (Constructor<?> k : c.getConstructors()) {
            Class<?>[] types = k.getParameterTypes();
            try {
                if (types.length == 1 && types[0].isInstance(this)) {
                    return k.newInstance(this);
                }
                Object services = handlers.get("unnamed.ClientServices");
                if (types.length == 1 && services != null && types[0].isInstance(services)) {
                    return k.newInstance(services);
                }
            } catch (Throwable t) {
                logger.error("could not create " + className, t);
                return null;
            }
        }
        try {
            return c.getConstructor().newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Calls a public method by name with matching arguments; the result, or null. */
    public static Object call(Object target, String method, Object... args) {
        if (target == null) {
            return null;
        }
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (fits) {
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    logger.error("error in " + c.getName() + "." + method, e.getCause());
                    return null;
                } catch (Throwable t) {
                    logger.error(t);
                    return null;
                }
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        return c == int.class ? Integer.class : c == boolean.class ? Boolean.class : c == long.class ? Long.class
                : c == byte.class ? Byte.class : c == char.class ? Character.class : c == short.class ? Short.class
                : c == float.class ? Float.class : Double.class;
    }

    /** A class for a name (used with the token registry); null if it is not there. */
    public static Object resolve(String className) {
        Class<?> c = forName(className);
        if (c == null) {
            debugLog("no class " + className);
        }
        return c;
    }

    public Registry registry() {
        return registry;
    }

    // ================================================================== channel windows

    private static String key(String channel) {
        return channel == null ? "" : channel.toLowerCase(Locale.ROOT);
    }

    /** The window of a channel; null when it is not open. */
    public ChatFrame getChatFrame(String channel) {
        return (ChatFrame) entries.get(key(channel));
    }

    public ChatFrame getChannel(int index) {
        Object[] frames = entries.values().toArray();
        return index >= 0 && index < frames.length ? (ChatFrame) frames[index] : null;
    }

    public ChatFrame getActiveFrame() {
        for (Object f : entries.values()) {
            if (((Window) f).isActive()) {
                return (ChatFrame) f;
            }
        }
        ChatFrame f = getChatFrame(currentChannel);
        return f != null ? f : getChannel(0);
    }

    public ChatFrame findFrame(String channel) {
        return getChatFrame(channel);
    }

    public Enumeration getChannels() {
        return entries.elements();
    }

    public Enumeration getChatFrames() {
        return entries.elements();
    }

    public Enumeration chatFrames() {
        return entries.elements();
    }

    public Enumeration channelEnumeration() {
        return entries.elements();
    }

    @Override
    public Enumeration<? extends MainWindow> listEntries() {
        return entries.elements();
    }

    public Object[] getFrames() {
        return entries.values().toArray(new ChatFrame[0]);
    }

    /** The client's windows; the channel windows are among them (MainWindow2 registers each). */
    public int countOpenFrames() {
        return windows.size();
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getDefaultChannel() {
        String s = params.getOrDefault("suggestion", params.getOrDefault("suggestionNoNick", ""));
        return s.startsWith("@") ? s.substring(1) : s;
    }

    /**
     * Opens the window of a channel the server put us in (or brings it to the front), and fires
     * JOIN_GROUP with the window.
     */
    public void openChannelWindow(String channel, int width, int height, String subject) {
        Object frame = entries.get(key(channel));
        currentChannel = channel;
        if (frame == null) {
            frame = newChannelWindow(channel, width, height, subject);
            if (frame == null) {
                return;
            }
            entries.put(key(channel), frame);
            if (!openChannels.contains(channel)) {
                openChannels.addElement(channel);
            }
            Window w = (Window) frame;
            if (appletConfig.chatConfig.logoutButtonActive) { // the north panel, as LogoutWindowHandler puts it in the open windows
                ((ChatFrame) frame).container.add("North", ((ChatFrame) frame).northPanel);
            }
            w.addWindowListener(new WindowCloser(this, channel));
            w.setVisible(true);
            if (!stepTimer.isRunning()) {
                stepTimer.start();
            }
        } else {
            ((DialogHost) frame).setCaption(subject);
        }
        AppletUtils.invokeLater(new FrameFocusTask(this, (Frame) frame));
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "JOIN_GROUP", null, frame));
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "ENTER_GROUP", null, frame)); // the channel the user is in now
    }

    /**
     * The window of the search channel (an o line of kind "search"): the search form, which takes
     * the server's messages while it is the active one. The flags are the user's (female, adult,
     * postcode known).
     */
    public void openSearchWindow(String channel, boolean female, boolean adult, boolean hasPostcode) {
        currentChannel = channel;
        if (activeContext instanceof SearchFormHandler && ((SearchFormHandler) activeContext).mainFrame != null) {
            ((SearchFormHandler) activeContext).mainFrame.toFront();
            return;
        }
        SearchFormHandler search = new SearchFormHandler(this, channel, female, adult, hasPostcode, true);
        activeContext = currentView = search;
        search.mainFrame.addWindowListener(new WindowCloser(this, channel));
    }

    /**
     * Steps the stages of the channel windows 25 times a second: a stage does not paint itself and
     * its window ignores the system's repaints. The active window is drawn every step (its input
     * is drawn by the stage), the others when they changed and once a second.
     */
    private final javax.swing.Timer stepTimer = new javax.swing.Timer(40, e -> stepChannelWindows());
    private int stepCount;

    private void stepChannelWindows() {
        boolean all = ++stepCount % 25 == 0;
        for (Object frame : entries.values()) {
            Object stage;
            try {
                stage = frame.getClass().getField("stage").get(frame);
            } catch (ReflectiveOperationException ex) {
                continue;
            }
            if (stage instanceof StepListener && (all || ((Window) frame).isActive() || ((StepListener) stage).isReady(40))) {
                ((StepListener) stage).onStep();
            }
        }
    }

    /** A new channel window; made by class name so this class does not wait for it. */
    private Object newChannelWindow(String channel, int width, int height, String subject) {
        Class<?> c = forName("unnamed.ChatRoomPanel");
        if (c != null) {
            for (Constructor<?> k : c.getConstructors()) {
                if (k.getParameterCount() == 11) {
                    try {
                        return k.newInstance(channel, this, width, height, 75, 25, 5, 100, subject, Boolean.TRUE,
                                new ArrayList<>(showInterceptors));
                    } catch (Throwable t) {
                        logger.error("channel window " + channel, t);
                    }
                }
            }
        }
        return null;
    }

    /** Closing a channel window leaves the channel. */
    private static final class WindowCloser extends java.awt.event.WindowAdapter {
        private final AppContext2 ctx;
        private final String channel;

        WindowCloser(AppContext2 ctx, String channel) {
            this.ctx = ctx;
            this.channel = channel;
        }

        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
            ctx.leaveChannel(channel);
            e.getWindow().dispose();
        }
    }

    public void leaveChannel(String channel) {
        Object frame = entries.remove(key(channel));
        openChannels.removeElement(channel);
        nickLists.remove(key(channel));
        send("q" + separator + channel);
        if (frame != null) {
            call(frame, "onLeave", Boolean.FALSE);
            changeSupport.firePropertyChange(new PropertyChangeEvent(this, "LEAVE_GROUP", frame, null));
            changeSupport.firePropertyChange(new PropertyChangeEvent(this, "CLOSE_GROUP_FRAME", frame, null));
        }
    }

    /** Joins a channel: asks the server to open its window. */
    public void joinChannel(String channel) {
        if (channel == null || channel.trim().isEmpty()) {
            return;
        }
        channel = channel.trim();
        if (!connected || !loggedIn) {
            channelQueue.addElement(channel);
            return;
        }
        send("r" + separator + channel);
    }

    public void rejoin(String channel) {
        joinChannel(channel);
    }

    private Vector<String> nicks(String channel) {
        return nickLists.computeIfAbsent(key(channel), k -> new Vector<>());
    }

    public void setNickList(String channel, List<String> list) {
        Vector<String> v = nicks(channel);
        DialogHost frame = (DialogHost) getChatFrame(channel);
        for (String old : new ArrayList<>(v)) {
            if (!list.contains(old)) {
                v.removeElement(old);
                if (frame != null) {
                    frame.removeEntry(old);
                }
            }
        }
        for (String nick : list) {
            if (!v.contains(nick)) {
                v.addElement(nick);
                if (frame != null) {
                    frame.addEntry(nick, false, false, false);
                }
            }
        }
        call(frame, "onUserCountChanged", v.size());
    }

    public void addNick(String channel, String nick) {
        Vector<String> v = nicks(channel);
        if (!v.contains(nick)) {
            v.addElement(nick);
            DialogHost frame = (DialogHost) getChatFrame(channel);
            if (frame != null) {
                frame.addEntry(nick, false, false, false);
                call(frame, "onUserCountChanged", v.size());
            }
        }
        appendToChannel(channel, LocalText.getTextById(17).replace("NICK", nick));
    }

    public void removeNick(String channel, String nick) {
        nicks(channel).removeElement(nick);
        DialogHost frame = (DialogHost) getChatFrame(channel);
        if (frame != null) {
            frame.removeEntry(nick);
            call(frame, "onUserCountChanged", nicks(channel).size());
        }
        appendToChannel(channel, nick + LocalText.getTextById(14));
        new NickListUpdater(this, false, nick, channel).run();
    }

    /** Names in a channel as the server last told them. */
    public Vector<String> getNicks(String channel) {
        return new Vector<>(nicks(channel));
    }

    /** Keeps the nick lists of all windows in step for a name (used after a rename or a leave). */
    public static void updateEntries(AppContext2 ctx, boolean present, String name, String channel) {
        for (Object o : ctx.entries.values()) {
            DialogHost frame = (DialogHost) o;
            if (channel == null || channel.equalsIgnoreCase(frame.getLabel())) {
                if (present) {
                    frame.addEntry(name, false, false, false);
                } else {
                    frame.removeEntry(name);
                }
            }
        }
    }

    /** A public (toNick null) or private chat line; an empty nick is a system line. */
    public void showChatLine(String channel, String nick, String toNick, String text) {
        if (isIgnored(nick)) {
            return;
        }
        if (toSearchWindow(nick.isEmpty() ? LocalText.getText("global.butlername") : nick, text, channel)) {
            return;
        }
        String line;
        if (nick.isEmpty()) {
            line = text;
        } else if (toNick == null) {
            line = "_" + nick + ":_ " + text;
        } else {
            boolean own = toNick.equalsIgnoreCase(nickname);
            line = "_" + nick + (own ? LocalText.getTextById(10) : LocalText.getTextById(8) + toNick) + "):_ " + text;
        }
        appendToChannel(channel, line);
    }

    /** A line (sender, time, text, channel) for the search window when it is the channel's window. */
    private boolean toSearchWindow(String nick, String text, String channel) {
        if (!(activeContext instanceof SearchFormHandler) || !((SearchFormHandler) activeContext).getLabel().equalsIgnoreCase(channel)) {
            return false;
        }
        ((SearchFormHandler) activeContext).actionPerformed(new ActionEvent(new String[] { nick, getTimeString(), text, channel }, 0, CHAT_MESSAGE));
        return true;
    }

    /** Appends markup text as a line to a channel's window (or the first open one). */
    public void appendToChannel(String channel, String text) {
        if (toSearchWindow(LocalText.getText("global.butlername"), text, channel)) {
            return;
        }
        ChatFrame frame = getChatFrame(channel);
        if (frame == null) {
            frame = getChannel(0);
        }
        if (frame != null) {
            ((DialogHost) frame).getContentPanel().appendText(text + "#");
        }
    }

    public void showWhois(String nick, String text) {
        appendToChannel(currentChannel, "°>_h<°" + nick + ": " + text);
    }

    public void onWhoisShown(String nick) {
        countEvent(1, "whois.shown");
    }

    /** Short status in the login window (on the connect button); empty restores its label. */
    public void showStatus(String text) {
        if (connectButton != null) {
            connectButton.setText(text == null || text.isEmpty() ? LocalText.getTextById(1) : text.replaceAll("°[^°]*°", ""));
        }
    }

    /** A message box with the text the server or the client gives. */
    public void showError(String text) {
        AppletUtils.invokeLater(() -> javax.swing.JOptionPane.showMessageDialog(this, text));
    }

    // ================================================================== typed commands

    /**
     * Text typed in a window (or a command of the client itself): local commands are handled
     * here, everything else goes to the server as a line of the window's channel.
     */
    public boolean processInput(DialogHost host, Frame frame, TextLabel2 label, String text, boolean fromServer) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        if (text.startsWith("/") && handleCommand(this, host, frame, label, text, false, fromServer, false, false)) {
            return true;
        }
        String channel = host != null ? host.getLabel() : currentChannel;
        if (channel == null) {
            return false;
        }
        return sendChat(channel, text);
    }

    /** Sends a line typed in a channel (commands the client did not handle included). */
    public boolean sendChat(String channel, String text) {
        return send("e" + separator + channel + separator + text.replace(separator, ""));
    }

    public boolean sendMessage(String channel, String text) {
        if (channel == null) {
            channel = currentChannel;
        }
        return channel != null && sendChat(channel, text);
    }

    public boolean sendMessage(String text) {
        return sendMessage(currentChannel, text);
    }

    /** A command run in a window (e.g. a quest notification's "/quest show N"). */
    public boolean sendMessage(Object host, Object window, Object label, String text, boolean fromServer) {
        Object w = window != null ? window : host;
        return processInput(w instanceof DialogHost ? (DialogHost) w : null, w instanceof Frame ? (Frame) w : null,
                label instanceof TextLabel2 ? (TextLabel2) label : null, text, fromServer);
    }

    public boolean sendMessage(String text, TextLabel2 label, DialogHost host, boolean a, boolean b, boolean c) {
        return processInput(host, host instanceof Frame ? (Frame) host : null, label, text, false);
    }

    /** A raw protocol line (e.g. "r"+commandPrefix+channel), or a typed command. */
    public boolean sendCommand(String command) {
        return command.startsWith("/") ? processInput(null, null, null, command, false) : send(command);
    }

    public boolean sendCommand(String channel, String command) {
        if (command == null) {
            return false;
        }
        DialogHost host = channel == null ? null : (DialogHost) getChatFrame(channel);
        if (host == null && channel != null && !command.startsWith("/")) {
            return sendChat(channel, command);
        }
        return processInput(host, null, null, command, false);
    }

    public boolean sendCommand(String command, Object source) {
        DialogHost host = source instanceof DialogHost ? (DialogHost) source : null;
        return processInput(host, source instanceof Frame ? (Frame) source : null, null, command, false);
    }

    public boolean executeCommand(String command, TextLabel2 label, DialogHost host, boolean a, boolean b, boolean c) {
        return processInput(host, host instanceof Frame ? (Frame) host : null, label, command, false);
    }

    public boolean runCommand(String command, String channel) {
        return sendCommand(channel, command);
    }

    public boolean askChoice(String command, boolean ask, boolean updateStatus) {
        return processInput((DialogHost) getActiveFrame(), null, null, command, false);
    }

    public boolean handleCommand(AppContext2 ctx, DialogHost host, Frame frame, String command, boolean fromServer) {
        return handleCommand(ctx, host, frame, host == null ? null : host.getContentPanel(), command, false, fromServer, false, false);
    }

    /** Registered handler of a command word ("/word ..."): called with the rest of the line. */
    public void registerCommand(String word, Object handler) {
        commandHandlers.put(word, handler);
    }

    public void registerCommandHandler(String word, Object handler) {
        commandHandlers.put(word, handler);
    }

    public void registerPrompt(String key, Object handler) {
        commandHandlers.put(key, handler);
    }

    public void addListener(String key, Object handler) {
        commandHandlers.put(key, handler);
    }

    public void removeListener(String key, Object handler) {
        commandHandlers.remove(key, handler);
    }

    /** Local commands; true when handled here. */
    public boolean handleCommand(AppContext2 ctx, DialogHost host, Frame frame, TextLabel2 label, String command,
            boolean retain, boolean fromServer, boolean fromHistory, boolean resourceMessage) {
        String word = command.substring(1).split(" ", 2)[0];
        String rest = command.length() > word.length() + 2 ? command.substring(word.length() + 2).trim() : "";
        switch (word.toLowerCase(Locale.ROOT)) {
            case "reconnect":
                reconnect(this);
                return true;
            case "go": // without a channel it goes to the server, which answers with the channel selection
                joinChannel(rest.startsWith("+") ? rest.substring(1) : rest);
                return !rest.isEmpty();
            case "enableappletplayer":
                appletPlayer = true;
                return true;
            case "doubleaction": // two commands, split at "|" (a link's "\\|")
                for (String c : rest.split("\\\\?\\|", 2)) {
                    processInput(host, frame, label, c.trim(), fromServer);
                }
                return true;
            case "tp-showgrp": // the label's sections of display group N are shown
                if (label != null) {
                    label.getDisplayGroups().clear();
                    label.getDisplayGroups().add(parseInt(rest, 0));
                    label.relayout();
                }
                return true;
            case "autotype": // a link's text typed into its window's input (a tag of the tag dialog into its tag field)
                if (host != null) {
                    host.setCaption(rest);
                }
                return host != null;
            case "changecategory": // the login window's (or channel selection's) category: its channels fill the list
                selectPanel(parseInt(rest, 0));
                return true;
            case "ping":
                if (!rest.isEmpty()) {
                    new PingHostTask(this, 6000L, 5, rest, openResultWindow("ping"), System.currentTimeMillis()).start();
                }
                return true;
            case "connect":
                if (!rest.isEmpty()) {
                    new ConnectTestTask(this, 6000L, 5, rest, openResultWindow("connect"), System.currentTimeMillis()).start();
                }
                return true;
            case "kcode": // the developer's markup designer
                KCodeDesigner.show(this);
                return true;
            case "speedtest": // download speed of the given address or of the setting speedtest.url, sent with the statistics
                if (speedStats == null) {
                    speedStats = new StatsCollector(this, "SpeedTest");
                }
                AppletUtils.executeGeneral(() -> SpeedTest.measureThroughput(rest.isEmpty() ? null : rest, speedStats));
                return true;
            case "repaint":
            case "validate": {
                Frame f = frame != null ? frame : topFrame();
                TextLabel2 l = label != null ? label : host != null ? host.getContentPanel() : null;
                if (f != null && l != null) {
                    long until = System.currentTimeMillis() + 10000L;
                    AppletUtils.scheduleAfter(100L, "repaint".equals(word) ? new FrameRepaintTask(this, f, until, l)
                            : new FrameValidateTask(this, f, until, l));
                }
                return true;
            }
            default:
                for (Object h : handlers.values()) { // command filters (ImageFilter), e.g. "/challenge"
                    if (h instanceof ImageFilter && ((ImageFilter) h).accept(this, host, frame, label, command, retain, fromServer, fromHistory, resourceMessage)) {
                        return true;
                    }
                }
                return prompt(word, rest, frame != null ? frame : host instanceof Frame ? (Frame) host : null,
                        host == null ? null : host.getLabel());
        }
    }

    private boolean appletPlayer;
    public StatsCollector speedStats;

    /**
     * Hands "/key argument" to the prompts registered under the key (registerPrompt, setCallback);
     * true when one of them took it.
     */
    public boolean prompt(String key, String argument, Frame frame, String extra) {
        List<Object> prompts = new ArrayList<>();
        Object registered = commandHandlers.get(key);
        if (registered != null) {
            prompts.add(registered);
        }
        Vector<FramePrompt> more = callbacks.get(key);
        if (more != null) {
            prompts.addAll(more);
        }
        for (Object p : prompts) {
            if (p instanceof FramePrompt && ((FramePrompt) p).promptUser(key, argument, nickname, frame, extra)) {
                return true;
            }
        }
        return false;
    }

    private ResultWindow openResultWindow(String title) {
        return (ResultWindow) create("unnamed.ResultWindow");
    }

    private Frame topFrame() {
        Container c = getParent();
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        return (Frame) c;
    }

    /** Clicks in the channel list of the login window: "l"+name joins, "r"+name asks the server. */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == null || command.length() < 2) {
            return;
        }
        String name = command.substring(1);
        char kind = command.charAt(0);
        if (kind == 'l') {
            channelSearchField.setText(name);
            if (loggedIn) {
                joinChannel(name);
            }
        } else if (kind == 'r' || kind == 'R' || kind == 'm' || kind == 'M') {
            send("r" + commandPrefix + name);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean action(Event evt, Object what) {
        if (evt.id == Event.KEY_PRESS && evt.key == '\n') {
            startLogin();
            return true;
        }
        return false;
    }

    // ================================================================== sounds

    public AudioClip loadClip(String path) throws IOException {
        String file = path.contains("|") ? path.substring(0, path.indexOf('|')) : path;
        byte[] data = loadBytes(file.startsWith("pics/") || file.contains("://") ? file : "sounds/" + file);
        if (data == null) {
            throw new IOException("no sound " + file);
        }
        return new SoundClip(data);
    }

    @Override
    public AudioClip loadSound(String path) {
        try {
            return loadClip(path);
        } catch (IOException e) {
            logger.debug(e.getMessage());
            return new SoundClip(null);
        }
    }

    @Override
    public AudioClip loadMusic(String path) {
        return loadSound(path);
    }

    public void preloadSound(String path) {
        AppletUtils.executeGeneral(() -> loadSound(path));
    }

    /**
     * Plays a sound given with its settings (e.g. "name...loop_3.wav"); nothing while muted. With
     * the applet player (/enableappletplayer) the clip plays here, otherwise the media player
     * plays it from the server (nothing without JavaFX).
     */
    public void playSound(String sound) {
        if (muted) {
            return;
        }
        if (appletPlayer) {
            AppletUtils.executeGeneral(new PlaySoundTask(this, sound));
        } else if (baseUrl != null) {
            try {
                if (JxBrowserFactory.isJavaFxAvailable()) {
                    SoundPlayer2.playUrl(new URL(baseUrl, "sounds/" + sound).toString());
                }
            } catch (java.net.MalformedURLException e) {
                logger.debug(e.getMessage());
            }
        }
    }

    // ================================================================== main window (login)

    /** Lays out the login window in the frame; subclasses build the layout. */
    public void setupFrame() {
        ServerSetting.configure(params);
        Font font = new Font("Arial", Font.PLAIN, 14);
        buildLayout(font, font.deriveFont(12f), params.getOrDefault("userAgent", ""));
    }

    public void buildLayout(Font font, Font smallFont, String userAgent) {
    }

    /** Fills the login window from the parameters before the window is shown. */
    public void prepareDisplay() {
        if (contextManager.getPersistence() != null) {
            UserContext recent = contextManager.findMostRecentUser();
            if (recent != null) {
                contextManager.setUserContext(recent);
            }
        }
        String suggestion = getDefaultChannel();
        if (channelSearchField.getText().isEmpty() && !suggestion.isEmpty()) {
            channelSearchField.setText(suggestion);
        }
        String nick = params.get("n");
        if (nick != null && TextUtils.isNullOrEmpty(nickBox.getSelectedItem())) {
            nickBox.setSelectedItem(nick);
        }
        String pw = params.get("p");
        if (pw != null && passwordField.getText().isEmpty()) {
            passwordField.setText(pw);
        }
        loadOrnamentAssets();
        validate();
        if ("true".equals(params.get("autologin")) && nick != null) {
            AppletUtils.invokeLater(this::startLogin);
        }
    }

    public void loadOrnamentAssets() {
    }

    public void positionWindow() {
    }

    public void refreshLogo() {
    }

    public void updateTitle(UserContext uc) {
        contextManager.setUserContext(uc);
    }

    public void onLogoClicked() {
        openUrl(getServerSetting().getChatServerUrlSecure());
    }

    public void onShutdown() {
        stopTime = System.currentTimeMillis();
        if (lastLogin != null) {
            logout();
        }
    }

    /** Background music of a style; "-" stops it. Only the standalone client plays it. */
    public void setStyle(String url) {
    }

    public void resetStyle() {
    }

    /** Calls a URL once without looking at the answer (tracking). */
    public void touchUrl(String url, String type) {
        scheduleAfter(this, 1L, () -> loadJson(url));
    }

    public void styleComponent(Component c, Color foreground, Font font) {
        if (c == null) {
            return;
        }
        if (foreground != null) {
            c.setForeground(foreground);
        }
        if (font != null) {
            c.setFont(font);
        }
    }

    public AnimatedImage loadIcon(String path, boolean wait, Component observer) {
        return loadImage(path, observer);
    }

    public AnimatedImage loadIcon(String path, Component observer) {
        return loadImage(path, observer);
    }

    /** The nick and password rows of the login window. */
    public void addTabs(TabButton nickLabel, TabButton passwordLabel, LayoutContainer main, Container background) {
        LayoutContainer nickRow = new LayoutContainer("InputNick");
        main.add(nickRow, Orientation.Vertical, 35, new java.awt.Insets(5, 20, 0, 20));
        background.add(nickLabel);
        background.add(nickBox);
        nickRow.add(new LayoutableComponent(nickLabel), Orientation.Horizontal, "w1", "max70");
        nickRow.add(new LayoutableComponent(nickBox), Orientation.Horizontal, "w1", "max660");
        nickRow.add(new LayoutableComponent(nickDeleteButton), Orientation.Horizontal, 30);
        LayoutContainer passwordRow = new LayoutContainer("InputPassword");
        main.add(passwordRow, Orientation.Vertical, 35, new java.awt.Insets(5, 20, 0, 20));
        background.add(passwordLabel);
        background.add(passwordField);
        passwordRow.add(new LayoutableComponent(passwordLabel), Orientation.Horizontal, "w1", "max70");
        passwordRow.add(new LayoutableComponent(passwordField), Orientation.Horizontal, "w1", "max690");
    }

    /** The "remember password" row, with the link to the registration page. */
    public void addAgentRow(LayoutContainer main, Container background, String userAgent) {
        LayoutContainer row = new LayoutContainer("RememberPassword");
        main.add(row, Orientation.Vertical, 25, new java.awt.Insets(0, 20, 0, 20));
        background.add(rememberPassword);
        row.add(new Widget2(), Orientation.Horizontal, "w1", "max70");
        row.add(new LayoutableComponent(rememberPassword), Orientation.Horizontal, "w1", "max690");
        TabButton register = new TabButton("Registrieren");
        register.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        register.addMouseListener(new RegisterLink(this));
        background.add(register);
        row.add(new LayoutableComponent(register), Orientation.Horizontal, "w1", "max120");
    }

    /** A click on the link opens the registration page of the server in the registration window. */
    private static final class RegisterLink extends java.awt.event.MouseAdapter {
        private final AppContext2 ctx;

        RegisterLink(AppContext2 ctx) {
            this.ctx = ctx;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            call(ctx.getHandler("melderen.BrowserFrameManager"), "handleRegister", ctx.getServerSetting().getChatServerUrlSecure() + "/register");
        }
    }

    public void initButtonBar() {
        showStatus("");
    }

    /** Enter in the login fields logs in; a click in the channel list fills the channel field. */
    public void registerActions() {
        rememberPassword.setState("yes".equals(params.get("rempwd")) && !passwordField.getText().isEmpty());
    }

    /**
     * Shows the channels of a category in the channel list: those the category list of the HTTP
     * service gives the category ("channels"), as links ('l') a click puts in the channel field.
     */
    public void selectPanel(int category) {
        categoryId = category;
        AppletUtils.executeGeneral(() -> {
            JSONObject json = fetchJson(getServerSetting().getChatServerUrlSecure() + "/rest/channel_category/list/" + getLocaleCode());
            java.awt.EventQueue.invokeLater(() -> {
                channelData.clearEntries();
                for (Object c : json == null || json.get("categories") == null ? new ArrayList<>() : (List<?>) json.get("categories")) {
                    Map<?, ?> m = (Map<?, ?>) c;
                    if (String.valueOf(category).equals(String.valueOf(m.get("id"))) && m.get("channels") != null) {
                        for (Object name : (List<?>) m.get("channels")) {
                            channelData.addEntry('l', name.toString(), null);
                        }
                    }
                }
                changeSupport.firePropertyChange(new PropertyChangeEvent(this, "CHANNEL_LIST", null, category));
            });
        });
    }

    public static void scheduleAfter(AppContext2 ctx, long delay, Runnable task) {
        runDelayed(ctx, delay, task);
    }

    public static void runDelayed(AppContext2 ctx, long delay, Runnable task) {
        ctx.reconnectTimer.schedule(new RunTask(task), Math.max(0L, delay));
    }

    private static final class RunTask extends java.util.TimerTask {
        private final Runnable task;

        RunTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (Throwable t) {
                logger.error(t);
            }
        }
    }

    /** The active channel window. */
    public MainWindow getContentPanel() {
        return (MainWindow) getActiveFrame();
    }

    public AnimatedImage getAnimatedImage(String path, Component observer) {
        return loadImage(path, observer);
    }

    public AnimatedImage getAnimatedImage(String path) {
        return loadImage(path, (Component) null);
    }

    /** Reads a resource pack (zip): its entries are used before the server's files. */
    public static void loadResources(InputStream in) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                if (!e.isDirectory()) {
                    resources.put(e.getName(), readAll(zip));
                    forget(e.getName());
                }
            }
        }
    }

    public static void loadFromStream(InputStream in) throws IOException {
        loadResources(in);
    }

    public static void readFrom(InputStream in) throws IOException {
        loadResources(in);
    }

    // ================================================================== ClientContext

    @Override
    public AnimatedImage findIcon(String name) {
        return loadImage(name, (Component) null);
    }

    @Override
    public void setComponentOpacity(Component component, float opacity) {
        if (component instanceof Window) {
            try {
                ((Window) component).setOpacity(opacity);
            } catch (RuntimeException e) {
                logger.debug("no opacity: " + e.getMessage());
            }
        }
    }

    @Override
    public String getServerAddress() {
        return serverHost;
    }

    /** The own nick (null before login). */
    @Override
    public String getSessionToken() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNick() {
        return nickname;
    }

    public String getOwnNick() {
        return nickname;
    }

    public String getUserName() {
        return nickname;
    }

    @Override
    public Object getProperty(String key) {
        return settingsMap.get(key);
    }

    @Override
    public boolean setProperty(String key, Object value) {
        return (value == null ? settingsMap.remove(key) : settingsMap.put(key, value)) != null;
    }

    @Override
    public void registerHandler(ClientHandler handler) {
        if (handler instanceof AssetProvider) { // a repeating task schedules its next run here
            ((AssetProvider) handler).setAssets(this);
        }
        if (handler instanceof Expirable) {
            scheduler.schedule((Expirable) handler);
        }
    }

    @Override
    public void setCallback(String name, FramePrompt prompt) {
        callbacks.computeIfAbsent(name, k -> new Vector<>()).addElement(prompt);
    }

    @Override
    public void removeCallback(String name, FramePrompt prompt) {
        Vector<FramePrompt> v = callbacks.get(name);
        if (v != null) {
            v.removeElement(prompt);
        }
    }

    @Override
    public MainWindow getChatPanel() {
        return (MainWindow) getActiveFrame();
    }

    @Override
    public void openUrl(String url) {
        openUrl(url, "_blank");
    }

    public void openUrl(String url, String target) {
        try {
            java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
        } catch (Exception e) {
            logger.warn("could not open " + url + ": " + e);
        }
    }

    @Override
    public void showDialog(String message, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        // the smiley box in its own window puts its text into the input line of the active channel window
        getActiveFrame().show(message, firstFlag, secondFlag, thirdFlag);
    }

    @Override
    public TextInput getSoundManager() {
        Object f = getActiveFrame();
        return f instanceof TextInput ? (TextInput) f : null;
    }

    @Override
    public Set<EventHandler2> getPlayers() {
        return players;
    }

    @Override
    public void addPlayer(EventHandler2 player) {
        players.add(player);
    }

    @Override
    public void removePlayer(EventHandler2 player) {
        players.remove(player);
    }

    @Override
    public boolean isIgnored(String name) {
        return name != null && ignored.contains(name.toLowerCase(Locale.ROOT));
    }

    public void setIgnored(String name, boolean ignore) {
        if (ignore) {
            ignored.add(name.toLowerCase(Locale.ROOT));
        } else {
            ignored.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public boolean isFullscreen() {
        Frame f = topFrame();
        return f != null && (f.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    }

    @Override
    public void addToolbar(ParamChecker toolbar) {
        toolbars.addElement(toolbar);
    }

    @Override
    public void removeToolbar(ParamChecker toolbar) {
        toolbars.removeElement(toolbar);
    }

    @Override
    public void setTitle(String title) {
        Frame f = topFrame();
        if (f != null) {
            f.setTitle(title);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        ClientConfig c = getClientConfig();
        return c != null && c.hasFeature(permission);
    }

    @Override
    public void appendChat(MainWindow chat, String name, String message) {
        if (chat instanceof DialogHost) {
            ((DialogHost) chat).getContentPanel().appendText("_" + name + ":_ " + message + "#");
        }
    }

    @Override
    public MainWindow findChat(String name) {
        return (MainWindow) entries.get(key(name));
    }

    @Override
    public void setStatus(String key, String value) {
        settingsMap.put(key, value);
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setMuted(boolean muted) {
        boolean was = this.muted;
        this.muted = muted;
        changeSupport.firePropertyChange("AUCTION_ENABLED", was, muted); // the auction toolbar module is on (or off)
    }

    /** Sends a command (e.g. a setting) in a channel's name. */
    @Override
    public void setNickname(String channel, String command) {
        sendCommand(channel, command);
    }

    /** Runs a command as if typed in the window the container belongs to. */
    @Override
    public void showPanel(String command, Container container) {
        Container c = container;
        while (c != null && !(c instanceof DialogHost)) {
            c = c.getParent();
        }
        processInput((DialogHost) c, null, null, command, false);
    }

    @Override
    public boolean openWindow(String name, TextLabel2 label, Frame owner, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        Object f = entries.get(key(name));
        if (f instanceof Window) {
            ((Window) f).setVisible(true);
            ((Window) f).toFront();
            return true;
        }
        joinChannel(name);
        return false;
    }

    @Override
    public void hideWindow(String name) {
        Object f = entries.get(key(name));
        if (f instanceof Window) {
            ((Window) f).setVisible(false);
        }
    }

    @Override
    public void focusWindow(String name) {
        Object f = entries.get(key(name));
        if (f instanceof Frame) {
            AppletUtils.invokeLater(new FrameFocusTask(this, (Frame) f));
        }
    }

    @Override
    public Font loadFontWithStyle(String name, boolean bold, boolean italic, int size, PairHandler handler) {
        return loadFont(name, bold, italic, size);
    }

    @Override
    public LobbyConnection getScene() {
        return findHandler(LobbyConnection.class);
    }

    @Override
    public Vector<String> getLanguages() {
        return new Vector<>(java.util.Arrays.asList("de", "en"));
    }

    @Override
    public boolean isDebugMode() {
        return !releaseMode || AppletUtils.debugMode;
    }

    @Override
    public void setSelection(Object selection) {
        settingsMap.put("selection", selection);
    }

    @Override
    public TextResolver getProfile() {
        return this;
    }

    @Override
    public ChannelListController getSession() {
        return getChannelListController();
    }

    public ChannelListController getChannelListController() {
        return (ChannelListController) handlers.get("unnamed.ChannelListController");
    }

    /** A module or plugin by name. */
    @Override
    public MessageHandler2 getTheme(String name) {
        Object m = modules.get(name);
        if (m == null) {
            m = registry.get(name);
        }
        return m instanceof MessageHandler2 ? (MessageHandler2) m : null;
    }

    @Override
    public WhoisEditWindow getRenderer() {
        return getWhoisEditWindow();
    }

    public WhoisEditWindow getWhoisEditWindow() {
        return whoisHolder.getWindow();
    }

    // ================================================================== windows of the client

    public static void registerFrame(Window frame) {
        if (!windows.contains(frame)) {
            windows.addElement(frame);
        }
    }

    public static void registerWindow(Window frame) {
        registerFrame(frame);
    }

    public static void removeWindow(Window frame) {
        windows.removeElement(frame);
    }

    public static void unregister(Window frame) {
        windows.removeElement(frame);
    }

    /** The mouse-wheel adapters registered on a component. */
    public static Object[] getRegistrations(Component c) {
        return c.getMouseWheelListeners();
    }

    public static void removeRegistration(Component c, Object registration) {
        c.removeMouseWheelListener((MouseWheelListener) registration);
    }

    /** The window a component sits in. */
    public static Container getContainer(Component c) {
        return c == null ? null : c instanceof Window ? (Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
    }

    public static Container getRootContainer(Component c) {
        return getContainer(c);
    }

    public static Point toPoint(MouseEvent e) {
        return e.getLocationOnScreen();
    }

    public static Point getLocationOnScreen(MouseEvent e) {
        return e.getLocationOnScreen();
    }

    public static void relayout(Component c) {
        Container p = c.getParent();
        if (p != null) {
            p.invalidate();
            p.validate();
        }
        c.repaint();
    }

    /** An image finished loading: the windows showing it repaint. */
    public static void imageChanged(AnimatedImage image) {
        for (Object f : INSTANCE == null ? Collections.emptyList() : INSTANCE.entries.values()) {
            ((Component) f).repaint();
        }
    }

    /** The component a button's command comes from (its window, if it has one). */
    public static Object sourceOf(Component c) {
        Container w = getContainer(c);
        return w != null ? w : c;
    }

    /** Draws a text centered at x with an outline, e.g. a nick above a sprite. */
    public static void drawText(Graphics g, int x, int y, int outline, int shadow, String text, int style, int size,
            int maxWidth, String fontName) {
        Font font = new Font(fontName, style, size);
        java.awt.FontMetrics fm = g.getFontMetrics(font);
        while (fm.stringWidth(text) > maxWidth && font.getSize() > 6) {
            font = font.deriveFont(font.getSize2D() - 1f);
            fm = g.getFontMetrics(font);
        }
        g.setFont(font);
        int left = x - fm.stringWidth(text) / 2;
        g.setColor(Color.black);
        for (int dx = -outline; dx <= outline; dx++) {
            for (int dy = -outline; dy <= outline; dy++) {
                g.drawString(text, left + dx + shadow, y + dy + shadow);
            }
        }
        g.setColor(Color.white);
        g.drawString(text, left, y);
    }

    /** A nick as markup, clickable (opens the whois); the gender marks are its colours. */
    public static String formatName(String name, boolean bold, String male, String female) {
        String link = "°>_h" + name + "|/w " + name + "|/m " + name + "<°";
        return bold ? "_" + link + "_" : link;
    }

    public static String buildLink(String name, boolean bold, String male, String female) {
        return formatName(name, bold, male, female);
    }

    /**
     * Sets the value labels of one type (comma-separated entries) in the active tables; the first
     * labels given for a type also become its defaults. Types without a table are ignored.
     */
    public static void recordLimit(Vector[] active, Vector[] defaults, String entries, int type) {
        if (type < 0 || type >= active.length || active[type] == null) {
            return;
        }
        active[type].clear();
        for (String e : entries.split(",")) {
            active[type].addElement(e.trim());
        }
        if (defaults[type] != null && defaults[type].isEmpty()) {
            defaults[type].addAll(active[type]);
        }
    }

    /** The label of a value of a type (active table first, then the defaults), or the number. */
    public static String formatEntry(Vector[] active, Vector[] defaults, int type, long value) {
        for (Vector[] tables : new Vector[][] { active, defaults }) {
            if (type >= 0 && type < tables.length && tables[type] != null && value >= 0 && value < tables[type].size()) {
                return String.valueOf(tables[type].elementAt((int) value));
            }
        }
        return String.valueOf(value);
    }

    /** A resource name without path and query, lower case. */
    public static String normalizeName(String name) {
        int q = name.indexOf('?');
        String n = q >= 0 ? name.substring(0, q) : name;
        return n.substring(n.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
    }

    public static String getBrowserName(AppContext2 ctx) {
        return ctx.currentChannel;
    }

    /** The password as it is stored and sent (trimmed; separators removed). */
    public static String canonicalPassword(AppContext2 ctx) {
        String pw = ctx.passwordField.getText();
        return pw == null ? null : pw.trim().replace(separator, "");
    }

    /** What follows the active state of the channel windows. */
    public ActiveSwitch getSettingsHandler() {
        return activeSwitch;
    }

    /** While a channel window is active the frame timer runs; otherwise it stops. */
    public final class ActiveSwitch {
        public void apply(boolean active) {
            if (frameTimer != null) {
                if (active) {
                    frameTimer.start();
                } else {
                    frameTimer.stop();
                }
            }
        }
    }

    // ================================================================== services of other parts

    /** Server-sent name lists by section (e.g. "lovenick"), name to value. */
    private final Map<String, Hashtable> sections = new ConcurrentHashMap<>();
    /** Listener that puts property changes of panels on the client's event bus. */
    public final java.beans.PropertyChangeListener changeListener = changeSupport::firePropertyChange;
    /** The search view that is in front (AppContext3), if any. */
    public Object currentView;
    /** An open prompt of the client, if any. */
    public FramePrompt framePrompt;
    /** Sends the buffered statistics now; once sent they leave the buffer. */
    public final Runnable flushTask = () -> {
        List<?> pending = StatsRegistry.getPendingStats();
        synchronized (pending) {
            if (StatsRegistry.submit(pending)) {
                pending.clear();
            }
        }
    };
    public final Stats stats = new Stats();
    public static final ImageCache imageCache = new ImageCache();

    /** Counts tracked events. */
    public static final class Stats {
        public void track(String key) {
            StatsRegistry.record(key, "1");
        }
    }

    /** Repaints what shows images (after images were replaced). */
    public static final class ImageCache {
        public void refresh() {
            if (INSTANCE != null) {
                for (Object f : INSTANCE.entries.values()) {
                    ((Component) f).repaint();
                }
                INSTANCE.repaint();
            }
        }
    }

    /** Logs user events of windows as statistics. */
    public final class EventLog {
        public void log(String event) {
            countEvent(1, "event." + event);
        }
    }

    private final EventLog eventLog = new EventLog();

    @Override
    public EventLog getEventLogger() {
        return eventLog;
    }

    public Hashtable getSection(String name) {
        return sections.computeIfAbsent(name, k -> new Hashtable());
    }

    /** True while chat effects are switched on. */
    public boolean effectsEnabled() {
        return !Boolean.FALSE.equals(settingsMap.get("effects"));
    }

    public boolean accepts(String name) {
        return !isIgnored(name);
    }

    public AnimatedImage loadAnimatedImage(String path, Object observer) {
        return loadImage(path, observer instanceof java.awt.image.ImageObserver
                ? new java.awt.image.ImageObserver[] { (java.awt.image.ImageObserver) observer } : new java.awt.image.ImageObserver[0]);
    }

    public AnimatedImage loadAnimated(String path, Object observer) {
        return loadAnimatedImage(path, observer);
    }

    public AnimatedImage loadAnimation(String path, Object observer) {
        return loadAnimatedImage(path, observer);
    }

    public AnimatedImage createImage(String path, Object observer) {
        return loadAnimatedImage(path, observer);
    }

    public AnimatedImage lookupImage(String path, Component observer) {
        return loadImage(path, observer);
    }

    public String lookup(String key) {
        return LocalText.getText(key);
    }

    public String lookupFlagged(String key, boolean flag) {
        return LocalText.getText(flag ? key + ".flag" : key);
    }

    public String lookupPair(String key1, String key2) {
        return LocalText.getText(key1 + LocalText.KEY_SEPARATOR + key2);
    }

    public String getSetting(String name) {
        String v = getParameter(name);
        return v != null ? v : System.getProperty(name);
    }

    public void reportEvent(String event, Throwable cause) {
        logger.info(event, cause);
        StatsRegistry.record("$EVENT", event);
    }

    public void recordStat(String key, String value, int count) {
        StatsRegistry.record(key + "." + value, String.valueOf(count));
    }

    public void sendStatistic(int count, String key) {
        countEvent(count, key);
    }

    public String getHangDetectionKey() {
        return AppletUtils.osLabel + "_" + AppletUtils.javaMajorVersion;
    }

    public String getFullVersionKey() {
        return getVersion();
    }

    public String getVersionInfo() {
        return " Chatwelt/" + getVersion();
    }

    public String getBrowserInfo(boolean details) {
        String info = "Java " + AppletUtils.javaVersion + "#" + AppletUtils.osName;
        return details ? info + "#" + AppletUtils.vmVendor + " " + AppletUtils.vmName : info;
    }

    public UserContextManager getClient() {
        return contextManager;
    }

    public String getCurrentGroup() {
        return currentChannel;
    }

    /** The connection the client is in (null when there is none). */
    public Socket getCurrentSession() {
        return socket;
    }

    @Override
    public ChatFrame getChannel() {
        return getActiveFrame();
    }

    public SnapManager getSnapManager() {
        return findHandler(SnapManager.class);
    }

    @Override
    public VideoChannelHandler getVideoChat() {
        return findHandler(VideoChannelHandler.class);
    }

    public void postToChannel(String channel, String text) {
        appendToChannel(channel, text);
    }

    public Enumeration privateChannelEnumeration() {
        Object v = call(forName("unnamed.PrivateChatFrame"), "getInstances");
        return v instanceof Vector ? ((Vector) v).elements() : new Vector().elements();
    }

    public void schedule(DelayedTask task) {
        scheduler.schedule(task);
    }

    public void scheduleRepaint(Component c, float delay) {
        c.repaint();
    }

    public void scheduleTick(Component c) {
        c.repaint();
    }

    public String normalize(String title) {
        return title == null ? "" : title.trim().toLowerCase(Locale.ROOT);
    }

    public void setPlayerName(String name) {
        nickBox.setSelectedItem(name);
    }

    public void saveUserName(String name) {
        contextManager.putServerEntry("lastNick", name);
    }

    /** The window an applet action of the server acts in (the active channel window). */
    public DialogHost getActionTarget() {
        return (DialogHost) getActiveFrame();
    }

    public void performAction(String command, DialogHost target) {
        processInput(target, null, null, command, true);
    }

    @Override
    public boolean isNickListEnabled() {
        return !"false".equals(params.get("nicklist"));
    }

    @Override
    public void notifyActivated(Component window) {
        if (window instanceof Frame) {
            AppletUtils.invokeLater(new FrameFocusTask(this, (Frame) window));
        }
    }

    @Override
    public String formatTarget(String text) {
        return text == null ? "" : text.replace(separator, "");
    }

    /** The line a private window shows for a message of a user. */
    @Override
    public String dispatchMessage(String user, String channel, String text, boolean nickList, String prefix,
            Component window, boolean a, boolean b) {
        return prefix + "_" + user + LocalText.getTextById(8) + channel + "):_ " + text;
    }

    /** Handles a command typed in a private window locally; false leaves it to the window. */
    @Override
    public boolean isUnlocked(DialogHost host, Frame frame, TextLabel2 label, String command, boolean typed) {
        return handleCommand(this, host, frame, label, command, false, false, false, false);
    }

    public boolean isInputEnabled() {
        return connected && loggedIn;
    }

    @Override
    public boolean isAppChannel(String channel) {
        return knownChannels.contains("app:" + key(channel));
    }

    @Override
    public boolean isChannelOwner(String channel) {
        return knownChannels.contains("own:" + key(channel));
    }

    @Override
    public void insertText(String text, boolean focus, boolean adjust, boolean c) {
        TextInput in = getSoundManager();
        if (in != null) {
            AppletUtils.insertText(in, text, focus, adjust);
        }
    }

    // ------------------------------------------------------------------ channel window side bar

    /** Holds the whois editor window (opened by WHOIS2_EDIT messages). */
    public final WhoisEditWindow.WhoisController whoisHolder = new WhoisEditWindow.WhoisController();
    /** The group windows the server serves (SERVE_W2GROUP), one per group id. */
    public final W2GroupHandler w2Groups = new W2GroupHandler();
    /** The converter window last opened (SF_CONVERTER). */
    ConverterPanel converter;
    /** Promotions the server announced. */
    public final ArrayList<ThemeConfig> promotions = new ArrayList<>();
    public final Features features = new Features();
    public final CurrencyTexts currencyTexts = new CurrencyTexts();

    /** Switches of the client configuration the windows ask for. */
    public final class Features {
        public boolean isMessengerAllowed() {
            ClientConfig c = getClientConfig();
            return c != null && c.hasFeature("messenger");
        }
    }

    /** Labels of the buy button, as the client configuration names them. */
    public final class CurrencyTexts {
        public String getLabel(boolean minimized) {
            ClientConfig c = getClientConfig();
            String label = c == null ? null : c.getString(minimized ? "buyButtonLabelMinimized" : "buyButtonLabel");
            return label == null ? "" : label;
        }
    }

    public Features getFeatures() {
        return features;
    }

    /** What renders the channel navigation in the side bar of a channel window. */
    public ChannelListController getSideBarRenderer() {
        return getChannelListController();
    }

    /** Image markup of a nick's profile picture (from the server's photo section). */
    public String getProfilePicture(String nick, Object size, String options) {
        Object path = getSection("photo").get(nick.toLowerCase(Locale.ROOT));
        String picture = path != null ? path.toString() : "gui/nopic.png"; // under pics/, where the markup loads its pictures
        int dot = picture.lastIndexOf('.');
        // "dir/name...options.png", as the picture loader reads it
        return (dot > 0 ? picture.substring(0, dot) : picture) + "..." + size + "." + options
                + (dot > 0 ? picture.substring(dot) : "");
    }

    public boolean hasProfilePhoto(String nick) {
        return nick != null && getSection("photo").containsKey(nick.toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ search window

    /** The search window that is active, if any. */
    public Object activeContext;
    private Component inputComponent;

    public String buildKey(String first, String second) {
        return first + "|" + second;
    }

    public Object getFilterKey(String first, String second) {
        return buildKey(first, second);
    }

    /** Keys typed in a client window go on the event bus (GLOBAL_KEY, the key code as value). */
    public void dispatchKey(Object source, int keyCode, int modifiers) {
        changeSupport.firePropertyChange(new PropertyChangeEvent(source, "GLOBAL_KEY", modifiers, keyCode));
    }

    /** A line of the search window's chat: time, sender and text. */
    public String formatMessage(String user, String time, String text, boolean nickList, String prefix,
            Component window, boolean a, boolean own) {
        return prefix + time + " _" + user + ":_ " + text;
    }

    /** Lines sent from an input field of the search window, by the field's key, and the place up/down is at. */
    private final Map<Object, Vector<String>> inputHistory = new HashMap<>();
    private final Map<Object, Integer> inputHistoryPos = new HashMap<>();

    /** Up (older) or down (newer) through the lines sent from a field; below the newest, an empty field. */
    public String formatText(Object monitor, boolean a, boolean up, String text) {
        Vector<String> h = inputHistory.computeIfAbsent(monitor, k -> new Vector<>());
        if (h.isEmpty()) {
            return formatTarget(text);
        }
        int pos = Math.max(0, Math.min(h.size(), inputHistoryPos.getOrDefault(monitor, h.size()) + (up ? -1 : 1)));
        inputHistoryPos.put(monitor, pos);
        return pos < h.size() ? h.get(pos) : "";
    }

    /** A line was sent from a field: it is kept for up/down and the field is emptied. */
    public String formatValue(Object key, boolean add, boolean b, String text) {
        Vector<String> h = inputHistory.computeIfAbsent(key, k -> new Vector<>());
        if (add && !formatTarget(text).trim().isEmpty()) {
            h.addElement(formatTarget(text));
        }
        inputHistoryPos.put(key, h.size());
        return "";
    }

    /** The nick of a search entry (its first field). */
    public String getNick(String nick, String channel) {
        return nick;
    }

    public String getSearchTitle() {
        return nickname;
    }

    /** A nick of this user (one of the nicks stored for this server). */
    public boolean isKnownName(String name) {
        return contextManager.getPersistence() != null && contextManager.getUserOnCurrentServer(name) != null;
    }

    public boolean isNickBlocked(String nick) {
        return isIgnored(nick);
    }

    public String getTimeString() {
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
    }

    /** Focus to a component, or to the input component a search window handed over. */
    public void requestFocusOn(Component c) {
        Component target = c != null ? c : inputComponent;
        if (target != null) {
            target.requestFocus();
        }
    }

    public void setInputComponent(Component c) {
        inputComponent = c;
    }

    public void showFrame(Window frame, boolean center) {
        if (center) {
            frame.setLocationRelativeTo(topFrame());
        }
        registerFrame(frame);
        frame.setVisible(true);
    }

    public void storeWindowState(String name, int x, int y, int width, int height, int state) {
        contextManager.putUserEntry("window." + name, new int[] { x, y, width, height, state });
    }

    public ArrayList<ThemeConfig> getPromotions() {
        return promotions;
    }

    /** The promotions of the channel windows' side bars, all at once (PROMOTIONS); each has six colours. */
    private void setPromotions(ConfigNode node) {
        promotions.clear();
        for (Object o : node.getList("PROMOTION")) {
            ConfigNode p = (ConfigNode) o;
            Vector<?> c = p.getList("COLOR");
            java.util.function.IntFunction<Color> color = i -> i < c.size() ? AppletUtils.parseColor((String) c.get(i)) : null;
            ThemeConfig t = new ThemeConfig().new Builder().setTitle(p.getString("TITLE")).setCreatedAt(p.getLong("PROMOTION_ID"))
                    .setUpdatedAt(p.getLong("END_TIME")).setSubtitle(p.getString("ACTION")).setAuthor(p.getString("IMAGE"))
                    .setPageCount(p.getInt("TIMER_HOURS")).setBackgroundColor(color.apply(0)).setBorderColor(color.apply(1))
                    .setTextColor(color.apply(2)).setAccentColor(color.apply(3)).setHighlightColor(color.apply(4))
                    .setShadowColor(color.apply(5)).build();
            if (t != null) {
                promotions.add(t);
            }
        }
        changeSupport.firePropertyChange("promotionDataUpdated", null, promotions);
    }

    /** Roles of the user for the GraphQL service (parameter "roles", comma separated). */
    public List<String> getRoles() {
        String roles = params.getOrDefault("roles", "");
        return roles.isEmpty() ? new ArrayList<>() : java.util.Arrays.asList(roles.split(","));
    }

    /** Nicks that show an effect (e.g. "snowNick"), from the server's sections. */
    public Hashtable getEffectTable(String effect) {
        return getSection(effect);
    }

    // ------------------------------------------------------------------ TextResolver

    @Override
    public String format(String listName, ImageShape shape, String key) {
        return getProfilePicture(listName, shape, key);
    }

    /** The picture of a nick without one (getProfilePicture's when the nick has no photo). */
    @Override
    public String formatKey(ImageKind kind, ImageShape shape, String key) {
        return "gui/nopic..." + shape + "." + key + ".png";
    }

    @Override
    public AnimatedImage getResource(String key) {
        return loadImage(key, (Component) null);
    }

    /** The web views of the client (also the registry their holders are put in). */
    public WebviewManager getWebviewManager() {
        return findHandler(WebviewManager.class);
    }

    public WebviewManager getComponentRegistry() {
        return getWebviewManager();
    }

    /** Lets go of the loaded images (e.g. after a large photo was saved); they load again on use. */
    public void release() {
        releaseImages();
    }

    /** Tidies a comma-separated field (tags): trimmed entries, no empty ones. */
    public void refreshField(javax.swing.JTextField field) {
        StringBuilder b = new StringBuilder();
        for (String part : field.getText().split(",")) {
            if (!part.trim().isEmpty()) {
                b.append(b.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        field.setText(b.toString());
    }

    /** What the user may do, as the client configuration grants it. */
    public final class Permissions {
        public boolean isAllowed(String permission) {
            return hasPermission(permission);
        }
    }

    private final Permissions permissions = new Permissions();

    public Permissions getPermissions() {
        return permissions;
    }

    private ShortIdCodec shortIdCodec;

    /** Resolves short ids in generic-protocol messages (made once, on the protocol). */
    public synchronized ShortIdCodec getShortIdCodec() {
        if (shortIdCodec == null) {
            shortIdCodec = new ShortIdCodec(this, protocolTemplate);
        }
        return shortIdCodec;
    }

    public MessengerManager messenger() {
        return findHandler(MessengerManager.class);
    }

    /** A channel window that gets the focus makes its channel the current one. */
    public void setFrameActive(Frame frame, boolean active) {
        if (active && frame instanceof DialogHost && entries.containsValue(frame)) {
            currentChannel = ((DialogHost) frame).getLabel();
        }
    }

    /** Redraws a countdown once more after its interval (a minute, or a second near the end). */
    public final class Notifier {
        private final long interval;

        Notifier(long interval) {
            this.interval = interval;
        }

        public void trigger(Component c) {
            if (c != null) {
                runDelayed(AppContext2.this, interval, c::repaint);
            }
        }
    }

    public final Notifier urgentNotifier = new Notifier(60000L), warningNotifier = new Notifier(1000L);
}
