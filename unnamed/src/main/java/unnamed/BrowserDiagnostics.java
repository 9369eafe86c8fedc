/*
 * Tracks JxBrowser engines, browsers and browser views in weakly-keyed sets and gives each object
 * a sequential id on first sight. The register methods add an object to its set, log a "created"
 * entry, and attach listeners that log later lifecycle or visibility events. Every log line is
 * built by logPrefix (timestamp, simple class name and id) and stored by addLogEntry, which keeps
 * at most 250 entries. dumpReport walks the three sets and renders a markup report. In that report
 * a view's block contains its browser's block, which in turn contains its engine's block, so one
 * engine can appear several times.
 */
package unnamed;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.ui.Size;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Utility class that collects diagnostic information on JxBrowser engines, browsers, and browser views.
 */
public class BrowserDiagnostics {
  /**
   * Feeds idOf; incrementAndGet runs before a value is returned, so the first id handed out is 1.
   */
  private static AtomicInteger idCounter = new AtomicInteger();
  /**
   * Weak keys let tracked objects be garbage-collected, and an object keeps its id while it is
   * still reachable. This map is only touched inside the synchronized idOf.
   */
  private static WeakHashMap<Object, Integer> ids = new WeakHashMap<>();
  /**
   * Entries drop out once an engine is unreachable, so no unregister call is needed; the
   * synchronized wrapper also makes forEach hold the lock while dumpReport iterates.
   */
  private static Set<Engine> engines = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private static Set<Browser> browsers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private static Set<BrowserView> browserViews =
      Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  /**
   * Copy-on-write lets callers iterate while listener threads append; addLogEntry trims it to 250
   * entries.
   */
  private static List<String> logEntries = new CopyOnWriteArrayList<>();

  /**
   * Returns the log entries for JxBrowser events.
   */
  public static List<String> getLogEntries() {
    // Returns the live list rather than a snapshot, so callers see entries added later.
    return logEntries;
  }

  /**
   * Writes the diagnostic report to the given label.
   */
  public static void dumpReport(TextLabel2 label) {
    StringBuilder report = new StringBuilder();
    try {
      // Each section header carries the set's size at that moment, and every element block is
      // followed by a "##" separator.
      report.append("## _===== Engines: ").append(engines.size()).append("_ =====#");
      engines.forEach(e -> {
        // Each element gets its own try, so a SilentFailure from one element skips only that
        // element's separator and iteration goes on.
        try {
          appendEngine(e, report);
          report.append("##");
        } catch (SilentFailure f) {
          // Consume failure.
        }
      });

      report.append("## _===== Browsers: ").append(browsers.size()).append("_ =====#");
      browsers.forEach(b -> {
        try {
          appendBrowser(b, report);
          report.append("##");
        } catch (SilentFailure f) {
          // Consume failure.
        }
      });

      report.append("## _===== BrowserViews: ").append(browserViews.size()).append("_ =====#");
      browserViews.forEach(bv -> {
        try {
          appendBrowserView(bv, report);
          report.append("##");
        } catch (SilentFailure f) {
          // Consume failure.
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      // The error is appended after whatever was already built, so the label still shows the
      // partial report.
      report.append("#°R°_Error:_ ")
          .append(TextUtils.escapeMarkupSyntax(e.getClass().getSimpleName() + ": " + e.getMessage()))
          .append("°°");
    }
    // Reached on every path, so the label always receives the text, even when an error cut the
    // report short.
    label.showText(report.toString());
  }

  /**
   * Evaluation happens inside the try, so an exception thrown while computing the value becomes
   * the field's text as "SimpleName: message" instead of an error line.
   */
  private static void appendLazy(String label, Supplier<Object> value, StringBuilder builder) {
    try {
      appendField(label, value.get(), builder);
    } catch (Exception e) {
      // Consume exception.
      appendField(label, e.getClass().getSimpleName() + ": " + e.getMessage(), builder);
    }
  }

  private static void appendField(String label, Object value, StringBuilder builder) {
    // String.valueOf turns null into "null", and the text is escaped before it is wrapped in the
    // label's markup.
    builder.append("# - _").append(label).append(":_ °+0042°").append(TextUtils.escapeMarkupSyntax(String.valueOf(value))).append("°+0000°");
  }

  private static void appendBrowserView(BrowserView browserView, StringBuilder builder) {
    try {
      builder.append("---");
      appendField("BrowserView", idOf(browserView), builder);
      appendField("showing", browserView.isShowing(), builder);
      appendField("name", browserView.getName(), builder);
      appendField("comp", browserView, builder);
      // The frame may be null, in which case the frame-specific fields below are skipped and
      // "frame" prints as null.
      Frame frame = AppletUtils.findParentFrame(browserView);
      appendField("frame", frame, builder);
      if (frame != null) {
        appendField("frameTitle", frame.getTitle(), builder);
        // Only a ChatFrame supplies a channel; any other frame prints null here.
        appendField("frameChannel", frame instanceof ChatFrame ? ((ChatFrame) frame).getChannel() : null, builder);
        appendField("frameShowing", frame.isShowing(), builder);
      }
      // The view's browser block, including its engine, follows the view fields, so an error
      // inside it still leaves the view fields in place.
      appendBrowser(browserView.getBrowser(), builder);
    } catch (Exception e) {
      e.printStackTrace();
      builder.append("#°R°_Error:_ ")
          .append(TextUtils.escapeMarkupSyntax(e.getClass().getSimpleName() + ": " + e.getMessage()))
          .append("°°");
    }
  }

  private static void appendBrowser(Browser browser, StringBuilder builder) {
    try {
      builder.append("---");
      appendField("Browser", idOf(browser), builder);
      // Size, URL and settings are read only while the browser is open; a closed browser reports
      // just its id and state.
      boolean closed = browser.isClosed();
      appendField("closed", closed, builder);
      if (!closed) {
        Size size = browser.size();
        // Rendered as width "x" height, e.g. 800 and 600 give "800x600".
        appendField("size", new StringBuilder().append(size.width()).append("x").append(size.height()).toString(),
            builder);
        appendField("url", browser.url(), builder);
        appendField("title", browser.title(), builder);
        appendField("scaleFactor", browser.display().scaleFactor(), builder);
        appendLazy("transparentBG", () -> {
          try {
            return browser.settings().isTransparentBackgroundEnabled();
          } catch (SilentFailure e) {
            // Consume exception.
            return null;
          }
        }, builder);
        appendField("defaultEncoding", browser.settings().defaultEncoding(), builder);
      }
      // The engine block is appended even when the browser is closed.
      appendEngine(browser.engine(), builder);
    } catch (Exception e) {
      e.printStackTrace();
      builder.append("#°R°_Error:_ ")
          .append(TextUtils.escapeMarkupSyntax(e.getClass().getSimpleName() + ": " + e.getMessage()))
          .append("°°");
    }
  }

  private static void appendEngine(Engine engine, StringBuilder builder) {
    try {
      builder.append("---");
      appendField("Engine", idOf(engine), builder);
      // Options are queried only for an open engine, matching the closed check in logEngine.
      boolean closed = engine.isClosed();
      appendField("closed", closed, builder);
      if (!closed) {
        EngineOptions options = engine.options();
        appendField("renderingMode", options.renderingMode(), builder);
        appendField("incognito", engine.options().isIncognitoEnabled(), builder);
        appendField("gpuDisabled", engine.options().isGpuDisabled(), builder);
      }
    } catch (Exception e) {
      e.printStackTrace();
      builder.append("#°R°_Error:_ ")
          .append(TextUtils.escapeMarkupSyntax(e.getClass().getSimpleName() + ": " + e.getMessage()))
          .append("°°");
    }
  }

  /**
   * Registers the engine for status tracking.
   */
  public static void registerEngine(Engine engine) {
    engines.add(engine);
    // Logged right after adding, so the "created" line is the first entry for this engine's id.
    logEngine("created", engine);
    engine.on(EngineClosed.class, closed -> {
      try {
        logEngine("closed", engine);
      } catch (SilentFailure e) {
        // Consume failure.
      }
    });
    engine.on(EngineCrashed.class, crashed -> {
      try {
        logEngine("crashed", engine);
        // TimeUnit converts 10 seconds to 10000 ms; the cleanup runs that long after the crash
        // event, not immediately.
        AppletUtils.scheduleAfter(TimeUnit.SECONDS.toMillis(10), () -> {
          try {
            JxTempCleaner.INSTANCE.cleanTempFiles(true, false);
          } catch (SilentFailure e) {
            // Consume failure.
          }
        });
      } catch (SilentFailure e) {
        // Consume failure.
      }
    });
  }

  /**
   * Registers the browser for status tracking.
   */
  public static void registerBrowser(Browser browser) {
    browsers.add(browser);
    logBrowser("created", browser);
    // The closed entry is logged from the listener, so it reports the browser's state at close
    // time.
    browser.on(BrowserClosed.class, closed -> {
      try {
        logBrowser("closed", browser);
      } catch (SilentFailure e) {
        // Consume exception.
      }
    });
  }

  /**
   * Registers the browser view for status tracking.
   */
  public static void registerBrowserView(BrowserView browserView) {
    browserViews.add(browserView);
    logBrowserView("created", browserView);
    // Show and hide events both go through logViewEvent, which records the view's full state each
    // time.
    browserView.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        try {
          logViewEvent("shown", browserView);
        } catch (SilentFailure f) {
          // Eat.
        }
      }

      @Override
      public void componentHidden(ComponentEvent e) {
        try {
          logViewEvent("hidden", browserView);
        } catch (SilentFailure f) {
          // Eat.
        }
      }
    });
    // Fires on any hierarchy change (reparenting, showing-state changes), so a single move can add
    // several entries.
    browserView.addHierarchyListener(e -> {
      try {
        logBrowserView("hierarchyChanged", browserView);
      } catch (SilentFailure f) {
        // Eat.
      }
    });
  }

  @Nonnull
  private static String logPrefix(String message, Object object) {
    // Produces e.g. "<timestamp>: Engine[3] created: ", and callers append their details after it.
    StringBuilder logEntry = new StringBuilder();
    // Timestamp.
    logEntry.append(TextUtils.formatTimestamp(System.currentTimeMillis()));

    // Type and ID.
    Class<?> clas = object.getClass();
    // getSimpleName returns an empty string for anonymous classes, so such objects show as "[id]".
    logEntry.append(": ").append(clas.getSimpleName()).append("[").append(idOf(object)).append("] ");

    // Message.
    logEntry.append(message).append(": ");
    return logEntry.toString();
  }

  private static void addLogEntry(String entry) {
    try {
      logEntries.add(entry);
      // Removes the oldest entries from the front; the 251st add drops entry 0. Each removal
      // copies the backing array.
      while (logEntries.size() > 250) {
        logEntries.remove(0);
      }
      // When debug mode is on, each stored entry is also echoed to stdout.
      if (JxBrowserFactory.debugMode) {
        System.out.println("JxTelemetry: " + entry);
      }
    } catch (SilentFailure f) {
      // Consume failure.
    }
  }

  private static void logEngine(String message, Engine engine) {
    StringBuilder logEntry = new StringBuilder();
    logEntry.append(logPrefix(message, engine));

    if (engine.isClosed()) {
      logEntry.append("closed");
    } else {
      logEntry.append("renderingMode: ").append(engine.options().renderingMode())
          .append(", incognito: ").append(engine.options().isIncognitoEnabled())
          .append(", gpuDisabled: ").append(engine.options().isGpuDisabled());
    }

    addLogEntry(logEntry.toString());
  }

  private static void logBrowser(String message, Browser browser) {
    StringBuilder logEntry = new StringBuilder();
    // Starting with the engine id lets browser lines be matched to that engine's lines.
    logEntry.append(logPrefix(message, browser)).append("engine: ").append(idOf(browser.engine()));

    if (browser.isClosed()) {
      logEntry.append(", closed");
    } else {
      logEntry
          .append(", size: ").append(browser.size().width()).append("x").append(browser.size().height())
          .append(", scaleFactor: ").append(browser.display().scaleFactor())
          .append(", transparentBG: ")
          .append(browser.engine().options().renderingMode() == RenderingMode.OFF_SCREEN
              && browser.settings().isTransparentBackgroundEnabled());
    }

    addLogEntry(logEntry.toString());
  }

  private static void logBrowserView(String message, BrowserView browserView) {
    StringBuilder logEntry = new StringBuilder();

    // WeakHashMap accepts a null key, so a missing frame still gets an id through idOf.
    Frame frame = AppletUtils.findParentFrame(browserView);
    logEntry.append(logPrefix(message, browserView)).append("browser: ").append(idOf(browserView.getBrowser()))
        .append(", engine: ").append(idOf(browserView.getBrowser().engine()))
        .append(", size: ").append(browserView.getWidth()).append("x").append(browserView.getHeight())
        .append(", showing: ").append(browserView.isShowing())
        .append(", hierarchy: ").append(parentChain(browserView))
        .append(", frame: ").append(idOf(frame));
    if (frame != null) {
      // The class chain is added only when a frame exists.
      logEntry.append(", type: ").append(superclassChain(frame.getClass()));
    }
    addLogEntry(logEntry.toString());
  }

  /**
   * Walks up from the given class and stops before Object, e.g. JFrame gives "JFrame > Frame >
   * Window > Container > Component". It expects a class whose superclass chain reaches Object.
   */
  private static String superclassChain(Class<?> aClass) {
    try {
      StringBuilder chain = new StringBuilder();
      Class<?> c = aClass;
      while (c != Object.class) {
        if (chain.length() > 0)
          chain.append(" > ");
        chain.append(c.getSimpleName());
        c = c.getSuperclass();
      }
      return chain.toString();
    } catch (SilentFailure e) {
      // Should never happen.
      return null;
    }
  }

  /**
   * Walks from the component outward through getParent, joining names with " < " and ending at the
   * topmost container that has no parent.
   */
  private static String parentChain(Component component) {
    try {
      StringBuilder chain = new StringBuilder();
      Component c = component;
      while (c != null) {
        if (chain.length() > 0)
          chain.append(" < ");
        chain.append(c.getClass().getSimpleName());
        c = c.getParent();
      }
      return chain.toString();
    } catch (SilentFailure e) {
      // Should never happen.
      return null;
    }
  }

  /**
   * Synchronized because WeakHashMap is not thread-safe. An object gets the next counter value the
   * first time it is seen and keeps it afterwards, with keys matched by equals and hashCode.
   */
  private static synchronized int idOf(Object object) {
    try {
      return ids.computeIfAbsent(object, o -> {
        try {
          return idCounter.incrementAndGet();
        } catch (SilentFailure e) {
          return null;
        }
      });
    } catch (SilentFailure e) {
      return 0;
    }
  }

  /**
   * Public entry used by the view's component listener; it wraps logBrowserView so a SilentFailure
   * is dropped.
   */
  public static void logViewEvent(String eventName, BrowserView browserView) {
    try {
      logBrowserView(eventName, browserView);
    } catch (SilentFailure e) {
      // Consume exception.
    }
  }
}
