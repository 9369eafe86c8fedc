/*
 * Manages the app's browser windows and embedded webviews: one registration frame per manager,
 * popup frames cached by reuse key, and webview holders cached by normalized key. Both caches are
 * static maps shared by all manager instances. Entries leave a cache when a window-closed or
 * "disposed" event fires, or when a later lookup finds them stale. captureCookies fills this
 * manager's own cookie store from a URL's response, prewarm starts a background thread per
 * available engine, and clearCache joins the cache-clearing futures.
 */
package melderen;

import unnamed.NonnullByDefault;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;
import melderen.registration.BrowserFrame;
import melderen.registration.RegisterFrame;

import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.BrowserKind;
import unnamed.ComponentHolder;
import unnamed.JxBrowserFactory;
import unnamed.JxBrowserPreloader;
import unnamed.Preconditions;
import unnamed.Stopwatch;
import unnamed.ViewType;

public class BrowserFrameManager
{
  private static final Logger LOG = LogHelper.getLogger();
  private AppContext2 appContext;
  private BrowserFrame register;
  private CookieManager cookieMan = new CookieManager();
  
  /**
   * Static, so every manager sees the same popup frames and webviews.
   */
  private static ConcurrentHashMap<String, BrowserFrame> openBrowserFrames = new ConcurrentHashMap<>();
  private static ConcurrentHashMap<String, ComponentHolder> openWebviews = new ConcurrentHashMap<>();
  /**
   * incrementAndGet starts from 0, so the first generated id number is 1.
   */
  private static AtomicInteger ID_GENERATOR = new AtomicInteger();
  
  public BrowserFrameManager(AppContext2 appContext)
  {
    this.appContext = appContext;
    cookieMan.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }
  public void handleRegister(String url)
  {
    // An existing registration frame is reused only while it is showing; otherwise a new one
    // replaces the field.
    if (register != null && register.isShowing()) {
      register.toFront();
    } else {
      register = new RegisterFrame(appContext);
      register.loadUrl(url);
      register.setVisible(true);
      LOG.info("Open registration at [" + url + "]");
    }
  }

  public void captureCookies(String urlString)
  {
    try {
      // Open connection to capture new cookies
      URL url = new URL(urlString);
      URI uri = url.toURI();
      uri = new URI(uri.getScheme(), uri.getHost(), "/", null);
      URLConnection con = url.openConnection();
      con.connect();
      // Header index 0 is the HTTP status line, which has no key, so scanning starts at 1 and
      // stops at the first null key.
      int i = 1;
      String headerFieldKey = null;
      // for all headers
      while ((headerFieldKey = con.getHeaderFieldKey(i)) != null) {
        // we just need the set-cookie info
        if (headerFieldKey.equals("Set-Cookie")) {
          // get cookie header string
          String cookieString = con.getHeaderField(i);
          // parse cookie data like this: <cookiename>=<cookievalue>; expires=xxx;
          // Secure=true;path=xxx; domain=xxx; Version=1
          int attributesStart = cookieString.indexOf(";");
          // Keeps only the name=value part, e.g. "SID=abc; Path=/x" becomes "SID=abc".
          if (attributesStart >= 0) {
            cookieString = cookieString.substring(0, attributesStart);
          }
          // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; a header without
          // '=' throws and jumps to the catch, skipping the rest.
          String cookieName = cookieString.substring(0, cookieString.indexOf("="));
          String cookieValue = cookieString.substring(cookieString.indexOf("=") + 1);

          // build new cookie
          HttpCookie cookie = new HttpCookie(cookieName, cookieValue);
          // Server attributes are discarded; each cookie gets the longest max age, the request
          // host, root path and version 0.
          cookie.setMaxAge(Long.MAX_VALUE);
          cookie.setDomain(uri.getHost());
          cookie.setPath("/");
          cookie.setVersion(0);
          cookieMan.getCookieStore().add(uri, cookie);
        }
        i++;
      }
      // Add extra cookies
      HttpCookie cookie = new HttpCookie("POPUPCHECK", String.valueOf(System.currentTimeMillis() / 1000));
      cookie.setMaxAge(Long.MAX_VALUE);
      cookie.setDomain(uri.getHost());
      cookie.setPath("/");
      cookie.setVersion(0);
      cookieMan.getCookieStore().add(uri, cookie);
      cookie = new HttpCookie("cookieconsent_dismissed", "yes");
      cookie.setMaxAge(Long.MAX_VALUE);
      cookie.setDomain(uri.getHost());
      cookie.setPath("/");
      cookie.setVersion(0);
      cookieMan.getCookieStore().add(uri, cookie);
    } catch (Exception e) {
      // Any failure is only logged, and cookies added before it stay in the store.
      LOG.error(e);
    }
  }
  
  public void openBrowserPopup(String url, String reuseKey, int width, int height, boolean forcePopup)
  {
    // With no reuse key, the same URL reuses the same frame.
    String key = reuseKey != null ? reuseKey : url;
    BrowserFrame browserFrame = openBrowserFrames.get(key);
    if (browserFrame != null) {
      if (!browserFrame.isShowing() || browserFrame.getBrowser().isClosed()) {
        // browser window is probably closed -> remove from cache
        openBrowserFrames.remove(key, browserFrame);
      } else {
        browserFrame.loadUrl(url);
        AppletUtils.bringToFront(browserFrame);
        return;
      }
    }
    final BrowserFrame newFrame = new BrowserFrame(appContext, forcePopup, "openBrowserPopup");
    
    newFrame.setSize(width, height);
    newFrame.loadUrl(url);
    newFrame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        // Removes by value, so every key still pointing at this frame is cleared.
        openBrowserFrames.values().remove(newFrame);
      }
    });
    newFrame.setVisible(true);
    // Stored after showing, replacing any earlier entry for the key.
    openBrowserFrames.put(key, newFrame);
  }
  
  @NonnullByDefault
  public ComponentHolder createBrowser(@Nullable String url, @Nullable String reuseKey,
      boolean reuse, boolean forcePopup, BrowserKind engine, ViewType viewType,
      String idType)
  {
    String key = Preconditions.normalizeKey(reuseKey != null ? reuseKey : url);
    ComponentHolder compo = openWebviews.get(key);
    if (compo != null) {
      // A live cached holder is reused and navigated whatever the reuse argument is; that argument
      // only reaches the constructor.
      if (!compo.isDisposed() && !compo.getBrowser().isClosed()) {
        compo.getBrowser().loadUrl(url);
        return compo;
      } else {
        // webview is probably closed -> remove from cache
        openWebviews.remove(key, compo);
      }
    }
    // Id is idType plus the counter, e.g. "popup:3"; the holder starts at 200x200.
    compo = new ComponentHolder(idType + ":" + ID_GENERATOR.incrementAndGet(),
        null, appContext, viewType, new Dimension(200, 200), reuse,
        forcePopup, engine);

    final ComponentHolder finalCompo = compo;
    compo.changeSupport.addPropertyChangeListener("disposed", e -> {
      // cleanup browser map
      openWebviews.remove(key, finalCompo);
    });
    openWebviews.put(key, finalCompo);
    // A new holder navigates only when a URL is given.
    if (url != null) {
      compo.getBrowser().loadUrl(url);
    }
    return compo;
  }
  
  public void prewarm() {
    for (BrowserKind engine : BrowserKind.values()) {
      // Skips NONE and engines the factory reports as unavailable.
      if (engine != BrowserKind.NONE && JxBrowserFactory.isAvailable(engine)) {
        new Thread(() -> {
          LOG.info(engine + " Starting Browser-Prewarm ...");
          Stopwatch watch = new Stopwatch();
          watch.start();
          try {
            BrowserFrame frame = new BrowserFrame(appContext, false, engine, false, "BrowserPrewarm");
            LOG.info(engine + " Browser-Prewarm DONE: " + watch.accumulate().formatElapsedMs());
            // The frame stays alive for five seconds before it is disposed.
            Thread.sleep(5000);
            watch.start();
            frame.dispose();
            LOG.info(engine + " Browser-Prewarm DISPOSED: " + watch.accumulate().formatElapsedMs());
          } catch (Exception e) {
            // Any failure is logged with the elapsed time, and the thread ends.
            LOG.error(engine + " Browser-Prewarm FAILED: " + watch.accumulate().formatElapsedMs(), e);
          }
        }, "Browser-Prewarm: " + engine).start();
      }
    }
    
  }
  
  public CompletableFuture<Void> clearCache() {
    List<CompletableFuture<Void>> futures = new ArrayList<>();
    // Only popup frames are cleared here; holders in openWebviews are not visited.
    openBrowserFrames.forEach((key, frame) -> {
      futures.add(frame.getWebview().getBrowser().clearCache());
    });
    futures.add(JxBrowserPreloader.clearAllCaches());
    // The combined future completes when all parts do, and completes exceptionally if any part
    // fails.
    return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
  }
}
