/*
 * Chooses a browser engine kind and builds BrowserComponent views for it. It also derives
 * JxBrowser's working directories and probes local ports. Whether JX and JFX are usable is probed
 * lazily and cached in nullable Boolean fields, where null means not yet probed. resolveType
 * layers an explicit request over a remembered or configured selection and falls back to NONE.
 * createBrowserInstance builds the view for the resolved kind. If JX construction throws, it marks
 * JX unavailable and resolves again, so the retry lands on another kind.
 */
package unnamed;

import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.internal.ChromiumArchiveName;
import com.teamdev.jxbrowser.internal.xz.ResourceLocator;
import com.teamdev.jxbrowser.logging.Level;
import com.teamdev.jxbrowser.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

public class JxBrowserFactory {

    // config
    public static boolean debugMode;
    public static boolean createDumps;
    public static boolean lightweightOnly;
    public static boolean prewarmEnabled;
    /**
     * Assigned exactly once, in the static initializer, from the jxDisableGpu and
     * jxDisableHddCache settings.
     */
    public static final boolean gpuDisabled;
    public static final boolean hddCacheDisabled;

    public static final String BROWSER_NAME = "JxBrowser";

    private static final Logger logger = LogHelper.getLogger();

    static {
        // Runs at class load. createDumps and prewarmEnabled pass true as their default to
        // AppContext2. tempPaths is created here even though it is declared further down: the
        // declaration has no initializer, so nothing later overwrites this set.
        logger.info("init BrowserFactory");
        boolean disableGpu;
        boolean disableHddCache;
        debugMode = AppContext2.getBoolean("jxBrowserDebug");
        createDumps = AppContext2.getBoolean("createJxBrowserDumps", true);
        lightweightOnly = AppContext2.getBoolean("jxLightWeightOnly");
        prewarmEnabled = AppContext2.getBoolean("jxEnablePrewarm", true);
        disableGpu = AppContext2.getBoolean("jxDisableGpu");
        disableHddCache = AppContext2.getBoolean("jxDisableHddCache");
        gpuDisabled = disableGpu;
        hddCacheDisabled = disableHddCache;
        tempPaths = new LinkedHashSet<>();
    }

    /**
     * Public and mutable, with insertion order kept by LinkedHashSet. getTempPaths hands out only
     * a read-only view.
     */
    public static Set<Path> tempPaths;

    /**
     * Remembered engine choice, set by selectType and detectSelectedType. It is reused only while
     * isAvailable still accepts it.
     */
    private static BrowserKind selectedType;
    /**
     * Probe caches: null means not probed yet, and false is sticky until setJxEnabled overrides
     * the JX one.
     */
    private static Boolean jfxAvailable;
    private static Boolean jxAvailable;
    private static final TreeSet<Integer> usedPorts = new TreeSet<>();
    private static File installDir;
    /**
     * Reason the last JX probe or setup failed; null if none was recorded.
     */
    private static Throwable failure;

    @Nonnull
    public static BrowserComponent createBrowser(boolean headless) {
        // No holder, no app-id isolation and no preferred kind, so the engine comes purely from
        // resolveType(null).
        return createBrowserInstance(null, false, headless, null);
    }

    @Nonnull
    public static BrowserComponent createBrowser(@Nonnull ComponentHolder holder, boolean isolateAppId) {
        // This overload always creates a headless view.
        return createBrowserInstance(holder, isolateAppId, true, null);
    }

    @Nonnull
    public static BrowserComponent createBrowser(@Nonnull ComponentHolder holder, boolean isolateAppId, boolean headless) {
        return createBrowserInstance(holder, isolateAppId, headless, null);
    }

    @Nonnull
    public static BrowserComponent createBrowser(@Nonnull ComponentHolder holder, boolean isolateAppId, boolean headless, BrowserKind type) {
        return createBrowserInstance(holder, isolateAppId, headless, type);
    }

    public static String describeEngine() {
        return describeType(getDefaultType());
    }

    /**
     * For JX, the label only exists after isJxAvailable has run its setup, which is why that call
     * comes before the label is read.
     */
    public static String describeType(BrowserKind type) {
        switch (type) {
            case JX:
                // makes sure the version label is initialized
                isJxAvailable();
                return "JX " + AppletUtils.archLabel;
            case JFX:
                return "JFX " + AppletUtils.platformDescription;
            default:
                // Covers NONE and any other enum constant.
                return type == BrowserKind.NONE ? "kein Browser" : "keine Ahnung";
        }
    }

    @Nonnull
    public static BrowserKind getDefaultType() {
        return resolveType(null);
    }

    /**
     * Precedence: the requested kind if it is available, then the detected selection if it is
     * still available, then NONE. Example: resolveType(JX) with the JX probe cached as false and
     * the browser setting matching JFX returns JFX. Null input is allowed and skips the first
     * step.
     */
    @Nonnull
    public static BrowserKind resolveType(BrowserKind type) {
        BrowserKind result = null;
        if (type != null && isAvailable(type)) {
            result = type;
        }

        if (result == null) {
            result = detectSelectedType();
            if (result != null && !isAvailable(result)) {
                result = null;
            }
        }

        if (result == null) {
            result = BrowserKind.NONE;
        }

        return result;
    }

    /**
     * NONE always counts as available. Any other enum constant not listed here counts as
     * unavailable.
     */
    public static boolean isAvailable(BrowserKind type) {
        switch (type) {
            case JX:
                return isJxAvailable();
            case JFX:
                return isJavaFxAvailable();
            case NONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * A remembered kind wins if still available. Otherwise the "browser" setting is matched
     * case-insensitively against each kind's key. Failing that, with auto-detection off JFX is
     * chosen without checking it, leaving resolveType to reject it. With auto-detection on, the
     * first available kind in declaration order is taken; because NONE is always available, that
     * loop always finds one.
     */
    private static BrowserKind detectSelectedType() {
        if (selectedType != null && isAvailable(selectedType)) {
            return selectedType;
        } else {
            String setting = AppContext2.app.getSetting("browser");
            if (setting != null) {
                for (BrowserKind t : BrowserKind.values()) {
                    if (t.getKey().equalsIgnoreCase(setting) && isAvailable(t)) {
                        selectedType = t;
                        return selectedType;
                    }
                }
            }

            if (!AppContext2.autoDetectBrowser) {
                selectedType = BrowserKind.JFX;
            } else {
                for (BrowserKind t : BrowserKind.values()) {
                    if (isAvailable(t)) {
                        selectedType = t;
                        break;
                    }
                }
            }
            return selectedType;
        }
    }

    @Nonnull
    private static BrowserComponent createBrowserInstance(@Nullable ComponentHolder holder, boolean isolateAppId, boolean headless, BrowserKind type) {
        BrowserKind result = resolveType(type);
        if (AppletUtils.debugMode) {
            logger.info("Creating browser: {} -> {}", type, result);
        }

        BrowserComponent view;
        switch (result) {
            case JX:
                // Only JX construction is guarded. A JFX constructor failure propagates to the
                // caller.
                try {
                    view = new EngineAccess(holder, headless, isolateAppId);
                } catch (Throwable e) {
                    logger.error("JX-Browser failed to load.", e);
                    // Caching false makes both resolveType and detectSelectedType refuse JX from
                    // now on. The recursive call therefore resolves to JFX or NONE, so it cannot
                    // loop on JX again.
                    jxAvailable = false;
                    return createBrowserInstance(holder, isolateAppId, headless, type);
                }
                break;
            case JFX:
                view = new JfxWebPanel(holder, headless, isolateAppId);
                break;
            default:
                view = new NoBrowserPanel();
        }

        // A null holder is allowed and yields null appId and label. The second stats key then ends
        // in ".null".
        String appId = holder != null ? holder.getAppId() : null;
        String label = holder != null ? holder.getLabel() : null;
        logger.info(view.getBrowserName() + "Created new browser view. browserType: " + view.getKind() + ", appId: " + appId);
        // Stats keys look like "webviewCreated.<key>" and "webviewCreated.<key>.<label>".
        AppContext2.app.stats.track("webviewCreated." + result.getKey());
        AppContext2.app.stats.track("webviewCreated." + result.getKey() + "." + label);
        return view;
    }

    /**
     * Reports only an earlier successful probe and never starts JavaFX itself, unlike
     * isJavaFxAvailable.
     */
    public static boolean isJavaFxStarted() {
        return Boolean.TRUE.equals(jfxAvailable);
    }

    public static boolean isJavaFxAvailable() {
        if (jfxAvailable == null) {
            // Set before the toolkit starts, because the first JFXPanel construction initialises
            // JavaFX.
            AppletUtils.setSystemProperty("prism.lcdtext", "false");

            try {
                // Keeps the JavaFX runtime alive after its last window closes, so later views can
                // still be created.
                Platform.setImplicitExit(false);
                new JFXPanel();
                jfxAvailable = true;
            } catch (Throwable e) {
                // Failure is cached, so the warning and event report happen only once.
                jfxAvailable = false;
                logger.warn("JavaFX is not available.", e);
                AppContext2.app.reportEvent("JFX not available", null);
            }
        }

        return jfxAvailable;
    }

    /**
     * Remembers the kind only when it is available, and returns whether it was stored.
     */
    public static boolean selectType(BrowserKind type) {
        boolean available = isAvailable(type);
        if (available) {
            selectedType = type;
        }

        return available;
    }

    public static void setJxEnabled(boolean isJxEnabled) {
        // Overrides the cached probe. Passing true means isJxAvailable returns at once and skips
        // its setup steps.
        jxAvailable = isJxEnabled;
    }

    public static boolean isJxAvailable() {
        // First phase: an unsupported system or an exception fixes the answer at false and records
        // failure. A supported system leaves the cache null so the setup below runs.
        if (jxAvailable == null) {
            try {
                if (!Environment.isSupported()) {
                    jxAvailable = false;
                    failure = new IllegalStateException("JX-Browser is not supported by this system.");
                    logger.warn("JX-Browser is not supported by this system.");
                    AppContext2.app.reportEvent("JX not supported", null);
                }
            } catch (Throwable e) {
                jxAvailable = false;
                failure = e;
                logger.error("JX-Browser is not available.", e);
            }
        }

        if (jxAvailable != null) {
            return jxAvailable;
        }
        // Runs at most once after a positive support check. System properties and logging are set
        // before preloading, and any throwable caches false with its cause.
        try {
            if (createDumps) {
                logger.warn("createJxBrowserDumps is enabled!");
            } else {
                AppletUtils.setSystemProperty("jxbrowser.crash.dump.dir", "");
            }

            AppletUtils.setSystemProperty("jxbrowser.jni.singleton.fix", "false");
            configureLogging(debugMode);
            // isWin64 needs both 64-bit Windows and the bundled WIN64 archive. Otherwise the label
            // reads " [32bit]".
            String has64 = VersionInfo.version() + (isWin64() ? " [64bit]" : " [32bit]");
            AppletUtils.osLabel = has64;
            AppletUtils.archLabel = AppletUtils.osLabel + " (Chromium: " + VersionInfo.chromiumVersion() + ")";
            JxBrowserPreloader.preloadAll();
            jxAvailable = true;
        } catch (NoClassDefFoundError e) {
            // Logs only the error name and message, without a stack trace, unlike the general
            // catch below.
            logger.error("JX-Browser is not available: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            jxAvailable = false;
            failure = e;
        } catch (Throwable e) {
            logger.error("JX-Browser is not available.", e);
            jxAvailable = false;
            failure = e;
        }

        return jxAvailable;
    }

    /**
     * Each call starts a new log file named logs/jxbrowser-<yyyy-MM-dd-HH-mm-ss>.log, relative to
     * the working directory and then made absolute. The level is applied both as a system property
     * and directly through the library's Logger.
     */
    public static void configureLogging(boolean debug) {
        debugMode = debug;
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String stamp = f.format(now);
        String logPath = "logs/jxbrowser-" + stamp + ".log";
        File logFile = new File(logPath);
        logFile = logFile.getAbsoluteFile();
        logger.info("Setting JX logFile: " + logFile);
        // The path always has a "logs" component, so the parent exists as a File object. The
        // result of mkdirs is ignored.
        File logDir = logFile.getParentFile();
        logDir.mkdirs();
        AppletUtils.setSystemProperty("jxbrowser.logging.file", logFile.toString());
        // Standard java.util.logging SimpleFormatter arguments: 1 is the timestamp, 2 the source,
        // 4 the level, 5 the message and 6 the thrown text.
        AppletUtils.setSystemProperty("java.util.logging.SimpleFormatter.format", "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %1$Tp %2$s%n%4$s: %5$s%6$s%n");
        if (debug) {
            AppletUtils.setSystemProperty("jxbrowser.logging.level", "ALL");
        } else {
            AppletUtils.setSystemProperty("jxbrowser.logging.level", "INFO");
        }
        com.teamdev.jxbrowser.logging.Logger.level(debug ? Level.ALL : Level.INFO);
    }

    /**
     * Computed once and cached. If it throws, the error is logged, null is returned and the cache
     * stays empty, so the next call tries again.
     */
    @Nullable
    public static File getInstallDir() {
        try {
            if (installDir == null) {
                String installPath = Environment.defaultChromiumDir().toString();
                String activePart = "";
                if (isWin64()) {
                    activePart = "_x64";
                }

                File activeDir = new File(installPath + activePart);
                activeDir = activeDir.getAbsoluteFile();
                File parentFile = activeDir.getParentFile();
                // Re-homes the directory under a sibling folder named JxBrowser. Example:
                // /a/b/chromium becomes /a/b/JxBrowser/chromium. A directory already inside a
                // JxBrowser folder is kept as it is.
                if (parentFile != null && !BROWSER_NAME.equals(parentFile.getName())) {
                    activeDir = new File(new File(parentFile, BROWSER_NAME), activeDir.getName());
                }

                installDir = activeDir;
                logger.info("jxInstallDir: " + installDir);
                // Touches the directory timestamp. The result is ignored, so a missing directory
                // goes unnoticed here.
                installDir.setLastModified(System.currentTimeMillis());
            }
        } catch (Throwable e) {
            logger.error(e);
        }
        return installDir;
    }

    public static boolean isWin64() {
        try {
            // Only Exceptions are caught and turned into false. Errors propagate.
            return Environment.isWindows64() && ResourceLocator.findResource(ChromiumArchiveName.WIN64.value()).isPresent();
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    @Nullable
    public static File getCrashReportDir() {
        // Null whenever the install directory could not be determined.
        File crashDir = null;
        File installDir = getInstallDir();
        if (installDir != null) {
            crashDir = new File(installDir, "CrashReports/reports");
            crashDir = crashDir.getAbsoluteFile();
        }

        return crashDir;
    }

    @Nonnull
    public static File getDataDir() {
        try {
            File installDir = getInstallDir();
            if (installDir != null) {
                File dataDir = new File(installDir, "data");
                return dataDir.getAbsoluteFile();
            }
        } catch (Throwable e) {
            logger.error(e);
        }

        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        return tempDir.getAbsoluteFile();
    }

    @Nullable
    public static File getTempDir() {
        try {
            File dataDir = getDataDir();
            // The asterisk stays literally in the directory name, because File does no wildcard
            // expansion.
            File tempDir = new File(dataDir, "jxbrowser-temp-R4-*");
            return tempDir.getAbsoluteFile();
        } catch (Throwable e) {
            logger.error(e);
            return null;
        }

    }

    public static Set<Path> getTempPaths() {
        return Collections.unmodifiableSet(tempPaths);
    }

    /**
     * Returns the live set itself, not a copy.
     */
    public static TreeSet<Integer> getUsedPorts() {
        return usedPorts;
    }

    /**
     * Synchronized, so concurrent callers scan one at a time. The search starts just above minPort
     * and stops below 49151. Example: minPort 8000 probes 8001, 8002 and so on, and returns the
     * first free port. minPort 49150 makes the loop empty and throws at once. Values outside
     * 1100–49151 are rejected.
     */
    public static synchronized int findFreePort(int minPort) {
        if (minPort >= 1100 && minPort <= 49151) {
            for (int port = minPort + 1; port < 49151; ++port) {
                if (isPortFree(port)) {
                    return port;
                }
            }

            throw new NoSuchElementException("Could not find an available port above " + minPort);
        } else {
            throw new IllegalArgumentException("The fromPort parameter value is not in the (MIN_PORT_NUMBER <= fromPort <= MAX_PORT_NUMBER) range. Value: " + minPort);
        }
    }

    /**
     * A port counts as free only if both a TCP server socket and a UDP socket can bind it on
     * 127.0.0.1. Any IOException means it is taken. Sockets are closed on both paths, and the
     * finally block closes them again, which has no effect on an already-closed socket.
     */
    public static boolean isPortFree(int port) {
        if (port >= 1100 && port <= 49151) {
            ServerSocket tcpSocket = null;
            DatagramSocket udpSocket = null;

            try {
                // A literal address, so no name lookup happens.
                InetAddress LOCALHOST = InetAddress.getByName("127.0.0.1");
                tcpSocket = new ServerSocket(port, 0, LOCALHOST);
                tcpSocket.setReuseAddress(true);
                udpSocket = new DatagramSocket(port, LOCALHOST);
                udpSocket.setReuseAddress(true);
                udpSocket.close();

                try {
                    tcpSocket.close();
                } catch (IOException ignored) {
                }

                return true;
            } catch (IOException e) {
                if (udpSocket != null) {
                    udpSocket.close();
                }

                if (tcpSocket != null) {
                    try {
                        tcpSocket.close();
                    } catch (IOException ignored) {
                    }
                }

                return false;
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }

                if (tcpSocket != null) {
                    try {
                        tcpSocket.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        } else {
            throw new IllegalArgumentException("Invalid start port: " + port);
        }
    }

    /**
     * Null unless a JX support check or setup failed.
     */
    public static Throwable getFailure() {
        return failure;
    }
}
