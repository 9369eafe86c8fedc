/*
 * Exposes methods marked JsAccessible to JavaScript running in a webview, passing most calls on to
 * the host component holder and a few to the browser component. Nearly every call is wrapped in a
 * try block that logs failures to standard error and returns a fallback such as "ERROR", null,
 * false or an empty array, so JavaScript callers get a value instead of an exception. Frame and
 * focus changes are queued through AppletUtils, and slash commands and URL opening are scheduled
 * through AppContext2.runDelayed. hasFunction uses reflection to report which of these methods
 * JavaScript can call.
 */
package base.webview;

import com.teamdev.jxbrowser.js.JsAccessible;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.BrowserComponent;
import unnamed.ComponentHolder;
import unnamed.ConversionException;
import unnamed.Preconditions;
import unnamed.ReconnectTask;

/**
 * Allows to interact with the webview. Provides a public interfaces for all
 * methods in the javascript API.
 */
public class Bridge {

  /**
   * Used only for the page URL, browser kind and browser version.
   */
  @Nonnull
  private final BrowserComponent webView;
  @Nonnull
  private final ComponentHolder host;

  public Bridge(@Nonnull BrowserComponent webView, @Nonnull ComponentHolder host) {
    this.webView = Preconditions.checkNotNull(webView);
    this.host = Preconditions.checkNotNull(host);
  }

  /**
   * Provides a way to print to standard out from the javascript api
   */
  @JsAccessible
  public void logInfo(String msg) {
    // The app id prefix tells apart log lines from different hosts.
    System.out.println("Webview[" + host.getAppId() + "]: INFO: " + msg);
  }

  /**
   * Provides a way to print to standard err from the javascript api
   */
  @JsAccessible
  public void logError(String message) {
    System.err.println("Webview[" + host.getAppId() + "]: ERROR: " + message);
  }

  /**
   * Forwards an event from the javascript api to the host
   */
  @JsAccessible
  public void sendEvent(String eventName, @Nullable String parametersAsJSONArray) {
    try {
      host.sendEvent(eventName, parametersAsJSONArray);
    } catch (Exception e) {
      // The exception is logged with the event name and swallowed, so the JavaScript caller sees
      // no failure.
      logError("Error on sendEvent: " + eventName, e);
    }
  }

  /**
   * Forwards an event from the javascript api to the chat server
   */
  @JsAccessible
  public void sendChatServerEvent(String event, String parameters) {
    try {
      host.sendChatServerEvent(event, parameters);
    } catch (Exception e) {
      logError("Error sendChatServerEvent: " + event, e);
    }
  }

  /**
   * Forwards a client event from the javascript api to the host
   */
  @JsAccessible
  public void sendClientEvent(String event, String parameters) {
    try {
      host.sendClientEvent(event, parameters);
    } catch (Exception e) {
      logError("Error on sendClientEvent: " + event, e);
    }
  }

  /**
   * Allows to test if the java interface provides a function in javascript
   */
  @JsAccessible
  public boolean hasFunction(String name) {
    try {
      // use reflection to look for a public, js-accessible method of that name
      for (Method m : getClass().getMethods()) {
        // getMethods lists public methods, including inherited ones, and the annotation check
        // filters them, e.g. "logInfo" gives true but "hashCode" gives false; any overload with a
        // matching name is enough.
        if (Modifier.isPublic(m.getModifiers()) && m.getName().equals(name) && m.isAnnotationPresent(JsAccessible.class)) {
          return true;
        }
      }
      return false;
    } catch (ConversionException e) {
      return false;
    }
  }

  @JsAccessible
  public String getCodeBase() {
    try {
      return host.getAppContext().getCodeBase();
    } catch (Exception e) {
      logError("Error ", e);
      // The literal "ERROR" is the failure value for the string getters here and below.
      return "ERROR";
    }
  }

  @JsAccessible
  public String getNick() {
    try {
      return host.getAppContext().getNick();
    } catch (Exception e) {
      logError("Error ", e);
      return "ERROR";
    }
  }

  @JsAccessible
  public void close() {
    try {
      host.close();
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public String getTitle() {
    try {
      return host.getTitle();
    } catch (Exception e) {
      logError("Error ", e);
      return "ERROR";
    }
  }

  @JsAccessible
  public void setTitle(String title) {
    try {
      host.setTitle(title);
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public void setFrameVisible(boolean visible) {
    try {
      final Frame f = host.getFrame();
      if (f != null) {
        // The visibility change runs through AppletUtils.runOnEdt; with no frame nothing happens,
        // and a ConversionException inside the task is dropped rather than logged.
        AppletUtils.runOnEdt(() -> {
          try {
            f.setVisible(visible);
          } catch (ConversionException e) {
            // ignore
          }
        });
      }
    } catch (Exception e) {
      logError("Error ", e);
      return;
    }
  }

  @JsAccessible
  public String[] getFrameIcons() {
    try {
      return host.getFrameIcons();
    } catch (Exception e) {
      logError("Error ", e);
      return new String[0];
    }
  }

  @JsAccessible
  public void setFrameIcons(String imageList) {
    try {
      if (imageList == null)
        return;
      // A comma list such as "a.png,b.png" becomes two names; String.split drops trailing empty
      // entries, so "a.png," gives one.
      host.setFrameIcons(imageList.split(","));
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public String getType() {
    // A constant reported to JavaScript; it needs no host access and cannot fail.
    return "Applet";
  }

  @JsAccessible
  public String getVersion() {
    try {
      return host.getAppContext().getVersion();
    } catch (Exception e) {
      logError("Error ", e);
      return "ERROR";
    }
  }

  @JsAccessible
  public String getJavaVersion() {
    return AppletUtils.platformDescription;
  }

  @JsAccessible
  public String getPageData() {
    try {
      return host.getPageData();
    } catch (Exception e) {
      logError("Error ", e);
      return null;
    }
  }

  @JsAccessible
  public void setResizable(boolean resizable) {
    try {
      host.setResizable(resizable);
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public boolean isResizeable() {
    try {
      return host.isResizable();
    } catch (Exception e) {
      logError("Error ", e);
      return false;
    }
  }

  @JsAccessible
  public void setMinSize(int limit, int limit2) {
    try {
      // The first argument is the width and the second the height, in Dimension order.
      host.setMinSize(new Dimension(limit, limit2));
    } catch (Exception e) {
      logError("Error", e);
    }
  }

  @JsAccessible
  public void setMaxSize(int limit, int limit2) {
    try {
      host.setMaxSize(new Dimension(limit, limit2));
    } catch (Exception e) {
      logError("Error", e);
    }
  }

  @JsAccessible
  public void setSize(int width, int height) {
    try {
      host.setSize(new Dimension(width, height));
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public String getUrl() {
    try {
      return webView.getUrl();
    } catch (Exception e) {
      logError("Error ", e);
      // The fallback here is a javascript: URL string rather than "ERROR".
      return "javascript:alert('error');";
    }
  }

  @JsAccessible
  public String getAppId() {
    try {
      return host.getAppId();
    } catch (Exception e) {
      logError("Error ", e);
      return "ERROR";
    }
  }

  @JsAccessible
  public void executeSlashCommand(String command) {
    try {
      final var ctx = host.getAppContext();
      // The command is handed to a ReconnectTask run through runDelayed with a delay argument of
      // 1, so it is not executed inside this call.
      AppContext2.runDelayed(ctx, 1L, new ReconnectTask(command, ctx, host));
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public void playSound(String file) {
    try {
      host.playSound(file);
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public void repaint() {
    try {
      host.getComponent().repaint();
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public void focus() {
    try {
      // Bringing the frame to front is queued with invokeLater; a ConversionException inside the
      // task is ignored.
      AppletUtils.invokeLater(() -> {
        try {
          AppletUtils.bringToFront(host.getFrame());
        } catch (ConversionException e) {
          // ignore
        }
      });
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @Override
  @JsAccessible
  public String toString() {
    // getAppId and getVersion catch their own failures, so this yields text such as "Bridge[id,
    // Applet version]" with "ERROR" in place of any value that could not be read.
    StringBuilder sb = new StringBuilder();
    sb.append("Bridge[");
    sb.append(getAppId());
    sb.append(", ");
    sb.append(getType());
    sb.append(" ");
    sb.append(getVersion());
    sb.append("]");
    return sb.toString();
  }

  @JsAccessible
  public String valueOf() {
    // JavaScript calls valueOf when converting an object to a primitive, so the result matches
    // toString.
    return toString();
  }

  /**
   * Checks whether a recent mouse click or key press of the given type happened
   * within 10 ms of the given timestamp.
   */
  @JsAccessible
  public boolean isTrustedEvent(String type, long lastEventTimeStamp) {
    try {
      for (Object event : host.getRecentEvents()) {
        // Each recent event is cast to AWTEvent; a ClassCastException is caught below, so the
        // method returns false.
        AWTEvent awtEvent = (AWTEvent) event;
        long when = 0l;
        // Only mouse events for "click" and key events for "keydown" set a time; every other
        // pairing leaves 0 and is skipped.
        if (awtEvent instanceof MouseEvent && "click".equals(type)) {
          when = ((MouseEvent) awtEvent).getWhen();
        } else if (awtEvent instanceof KeyEvent && "keydown".equals(type)) {
          when = ((KeyEvent) awtEvent).getWhen();
        }
        // The gap must be under 10 ms either way: with a timestamp of 1000, an event at 1009
        // passes but one at 1010 does not.
        if (when > 0 && Math.abs(when - lastEventTimeStamp) < 10l)
          return true;
      }
      return false;
    } catch (Exception e) {
      logError("Error ", e);
      return false;
    }
  }

  @JsAccessible
  public void onAppReady() {
    // Called by the web app once it is ready
    try {
      // The ready flag is set before the host is made active.
      host.setAppReady(true);
      host.setActive(true);
    } catch (Exception e) {
      logError("Error ", e);
    }
  }

  @JsAccessible
  public void openBrowserWindow(String url, String target) {
    try {
      final var url1 = url;
      final var target1 = target;
      final var ctx = host.getAppContext();
      // Opening is deferred through runDelayed; a ConversionException inside the task is ignored,
      // so the log below covers only failures while scheduling.
      AppContext2.runDelayed(ctx, 1L, () -> {
        try {
          ctx.openUrl(url1, target1);
        } catch (ConversionException e) {
          // ignore
        }
      });
    } catch (Exception e) {
      logError("Error opening url in browser: " + url + " with target: " + target, e);
    }
  }

  // ///////////////////// helper ///////////////////////

  private final void logError(String msg, Exception e) {
    // The message is printed even when e is null; the stack trace goes to standard error only for
    // a non-null exception.
    System.err.println(msg);
    if (e != null) {
      e.printStackTrace();
    }
  }

  @JsAccessible
  public String getBrowserType() {
    try {
      // Only ConversionException is caught here and turned into null; other exceptions reach the
      // caller.
      return webView.getKind().getKey();
    } catch (ConversionException e) {
      return null;
    }
  }

  @JsAccessible
  public String getBrowserVersion() {
    try {
      return webView.getBrowserVersion();
    } catch (ConversionException e) {
      return null;
    }
  }
}
