package unnamed;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.RenderingMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Starts the embedded engines ahead of the first view and hands them out: one shared engine, and
 * one of its own for each isolated app id. A closed engine is replaced on the next request.
 */
public final class JxBrowserPreloader {
    /**
     * Key of the shared engine; an app id equal to it also gets the shared engine.
     */
    private static final String SHARED = "";
    private static final Map<String, Engine> engines = new ConcurrentHashMap<>();

    private JxBrowserPreloader() {
    }

    /**
     * Starts only the shared engine; an isolated engine starts on its first request.
     */
    public static void preloadAll() {
        engineFor(null);
    }

    public static Engine engineFor(@Nullable String appId) {
        // compute runs atomically per key, so concurrent callers for one id never create two
        // engines.
        return engines.compute(appId == null ? SHARED : appId, (key, engine) -> {
            if (engine == null || engine.isClosed()) {
                // The rendering mode is fixed when the engine is created; a later change to
                // lightweightOnly affects only engines created after it.
                engine = Engine.newInstance(JxBrowserFactory.lightweightOnly ? RenderingMode.OFF_SCREEN : RenderingMode.HARDWARE_ACCELERATED);
                BrowserDiagnostics.registerEngine(engine);
            }
            return engine;
        });
    }

    /** True while a running engine holds the data folder: Chromium keeps its lock file there. */
    public static boolean lockExists(Path dir) {
        return Files.exists(dir.resolve("lockfile")) || Files.exists(dir.resolve("SingletonLock"));
    }

    /**
     * Closed engines are skipped; with no open engine the returned future is already complete.
     */
    public static CompletableFuture<Void> clearAllCaches() {
        return CompletableFuture.allOf(engines.values().stream()
                .filter(engine -> !engine.isClosed())
                .map(engine -> engine.httpCache().clear())
                .toArray(CompletableFuture[]::new));
    }
}
