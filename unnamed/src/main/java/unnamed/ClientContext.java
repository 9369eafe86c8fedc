package unnamed;

import base.ServerSetting;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.annotation.Nonnull;

/**
 * Services the client offers to panels: resources, windows, chat, players, settings and connection
 * state.
 */
public interface ClientContext
extends IconSource {
  /**
   * Does nothing unless an implementation overrides it.
   */
  default public void registerClass(Class clazz) {
  }

  /**
   * Implementations must return an image, never null.
   */
  @Nonnull
  public AnimatedImage loadImage(String path, Component observer);

  default AnimatedImage loadImage(String path) { return loadImage(path, (Component) null); }

  /** An image of the tile set / resource pack by its name (GameContext2 callers), loaded when handed out: they take its picture at once (under the image's lock, so a load that another thread has begun ends first). */
  default AnimatedImage getAsset(String name) { AnimatedImage image = loadImage(name); synchronized (image) { if (!image.hasRawImage() && this instanceof ImageLoader) ((ImageLoader) this).loadUrl(name, true); } return image; }

  /** The server host name: the address without its port. */
  default String getHost() { String a = getServerAddress(); int i = a == null ? -1 : a.lastIndexOf(':'); return i < 0 ? a : a.substring(0, i); }

  public void setComponentOpacity(Component component, float opacity);

  public String getServerAddress();

  public String getSessionToken();

  public AudioClip loadSound(String path);

  public AudioClip loadMusic(String path);

  public Object getProperty(String key);

  public boolean setProperty(String key, Object value);

  public Object getParameter(String name);

  public void logError(String message, Throwable throwable, String context);

  /** Sends a typed line or command as if entered in the window of the channel (null: the active one). */
  public boolean sendCommand(String channel, String command);

  /** Sends a command as if typed in the given window. */
  public boolean sendCommand(String command, Object source);

  /** Sends a public chat line to the channel. */
  public boolean sendMessage(String channel, String text);

  public void registerHandler(ClientHandler handler);

  /** Drops the waiting tasks that registerHandler queued under this name. */
  default void cancelTask(String name) { if (this instanceof ImageLoader) ((ImageLoader) this).scheduler.cancel(name); }

  /** Runs the task on this client's task queue once its delay has passed. */
  default void submit(DelayedTask task) { if (this instanceof ImageLoader) ((ImageLoader) this).scheduler.submit(task); else AppletUtils.scheduleTask(task); }

  public void setCallback(String name, FramePrompt prompt);

  public void removeCallback(String name, FramePrompt prompt);

  public void logMessage(String message);

  public Enumeration<? extends MainWindow> listEntries();

  public ConfigNode getCurrentScreen();

  public boolean showScreen(ConfigNode screen);

  public WeakListenerRegistry getMenu();

  public MainWindow getChatPanel();

  public void openUrl(String url);

  /**
   * The three flags are passed through unchanged; their meaning is set by the implementation.
   */
  public void showDialog(String message, boolean firstFlag, boolean secondFlag, boolean thirdFlag);

  public TextInput getSoundManager();

  public Set<EventHandler2> getPlayers();

  public void addPlayer(EventHandler2 player);

  public void removePlayer(EventHandler2 player);

  public boolean isIgnored(String name);

  public boolean isConnected();

  public boolean isLoggedIn();

  public boolean isFullscreen();

  public void addToolbar(ParamChecker toolbar);

  public void removeToolbar(ParamChecker toolbar);

  public void setTitle(String title);

  public boolean hasPermission(String permission);

  public void appendChat(MainWindow chat, String name, String message);

  public MainWindow findChat(String name);

  public void setStatus(String key, String value);

  public int getLatency();

  public boolean isMuted();

  public void setMuted(boolean muted);

  public void setNickname(String name, String value);

  public void showPanel(String name, Container container);

  /**
   * Opens a named window with the given label and owner frame; the boolean result reports the
   * outcome chosen by the implementation.
   */
  public boolean openWindow(String name, TextLabel2 label, Frame owner, boolean firstFlag, boolean secondFlag, boolean thirdFlag);

  public void hideWindow(String name);

  public void focusWindow(String name);

  public Font loadFont(String name, boolean bold, boolean italic, int size);

  /**
   * Like loadFont, but also takes a handler.
   */
  public Font loadFontWithStyle(String name, boolean bold, boolean italic, int size, PairHandler handler);

  public LobbyConnection getScene();

  public Vector<String> getLanguages();

  public Map<Object, Object> getSettings();

  public boolean isDebugMode();

  public ClientConfig getInventory();

  public void setSelection(Object selection);

  public TextResolver getProfile();

  public ChannelListController getSession();

  public MessageHandler2 getTheme(String name);

  public WhoisEditWindow getRenderer();

  public ServerSetting getServerSettings();
}
