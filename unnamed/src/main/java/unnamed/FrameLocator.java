/*
 * Keeps a static list of frames ordered by recency, so a new frame can be centred over the last
 * active or just-closed one and kept on its screen. trackFrame adds a frame and attaches the two
 * shared listeners once. Opening or activating a frame moves it to the end, and closing removes it
 * while caching its centre for lastFrameCenter and placeFrame.
 */
package unnamed;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class FrameLocator {
  /**
   * The last element is the most recently tracked, opened or activated frame; trackFrame and the
   * multi-step reads lock on this vector.
   */
  private static Vector<Frame> trackedFrames = new Vector<Frame>();
  private static volatile Point cachedCenter = null;
  /**
   * Set 500 ms after a close; an opening or activation after this time drops the cached centre.
   */
  private static volatile long resetDeadline;
  private static volatile long expiryTime;
  public static final ComponentListener locationListener;
  public static final WindowListener windowListener;

  public static void trackFrame(java.awt.Frame frame)
  {
    synchronized (trackedFrames)
    {
      // Remove then add moves an already tracked frame to the end instead of listing it twice.
      trackedFrames.remove(frame);
      trackedFrames.add(frame);

      attachWindowListener(frame);
      attachComponentListener(frame);
    }
  }

  public static void attachWindowListener(Frame frame)
  {
    try {
      WindowListener[] listeners = frame.getWindowListeners();

      for (WindowListener l : listeners) {
        if (l == windowListener) {
          return;
        }
      }

      frame.addWindowListener(windowListener);
    } catch (WrappedNoSuchElementException wnse) {
    }
  }

  public static void attachComponentListener(Frame frame)
  {
    try {
      ComponentListener[] listeners = frame.getComponentListeners();

      for (ComponentListener l : listeners) {
        if (l == locationListener) {
          return;
        }
      }

      frame.addComponentListener(locationListener);
    } catch (WrappedNoSuchElementException wnse) {
    }
  }

  public static void rememberClosedFrame(Frame frame)
  {
    trackedFrames.remove(frame);

    Point point = frame.getLocation();
    long currentTime = java.lang.System.currentTimeMillis();

    resetDeadline = currentTime + 500;
    expiryTime = currentTime + 2000;

    cachedCenter = new java.awt.Point(
        point.x + frame.getWidth() / 2,
        point.y + frame.getHeight() / 2);
  }

  public static Point lastFrameCenter()
  {
    // The cached centre is handed out only once within its two seconds, because it is cleared on
    // read; a second frame placed in that time falls back to the list.
    if (java.lang.System.currentTimeMillis() < expiryTime)
    {
      Point point = cachedCenter;
      if (point != null) {
        cachedCenter = null;
        return point;
      }
    }

    synchronized (trackedFrames)
    {
    Iterator<Frame> iterator = trackedFrames.iterator();

    while (iterator.hasNext()) {
      // Hidden frames are pruned first, so the result is the centre of the most recent frame still
      // visible.
      if (!iterator.next().isVisible()) {
        iterator.remove();
      }
    }

    if (trackedFrames.isEmpty()) {
      return null;
    }

    Frame frame = trackedFrames.get(trackedFrames.size() - 1);
    Point point = frame.getLocation();

    return new java.awt.Point(
        point.x + frame.getWidth() / 2,
        point.y + frame.getHeight() / 2);
    } // synchronized
  }

  public static boolean placeFrame(Frame frame)
  {
    try {
      if (frame.isLocationByPlatform()) {
        return true;
      }

      Point point = lastFrameCenter();

      if (point != null) {
        // Subtracting half the new frame's size puts its centre on the remembered point; a centre
        // of (800,500) and a 400x300 frame give (600,350) before clamping.
        frame.setLocation(clampToScreen(frame,
              point.x - frame.getWidth() / 2,
              point.y - frame.getHeight() / 2));
        return true;
      } else {
        // With no frame to align to, the frame is centred on screen and false tells the caller no
        // reference point was found.
        frame.setLocationRelativeTo(null);
        return false;
      }
    } catch (WrappedNoSuchElementException wnse) {
    }
    return false;
  }

  public static Point clampToScreen(Frame frame, int x, int y)
  {
    // x and y are adjusted only while the frame is showing; otherwise they come back unchanged.
    if (frame.isShowing()) {
      java.awt.Rectangle bounds = frame.getBounds();
      java.awt.Rectangle screen = frame.getGraphicsConfiguration().getBounds();
      int w = bounds.width;
      int h = bounds.height;
      int left = screen.x;
      int right = screen.x + screen.width;
      int top = screen.y;
      int bottom = screen.y + screen.height;

      // Pulls the frame left or up to fit its screen, then the left or top edge wins: on a 0..1920
      // screen a 400 px frame at x=1700 moves to 1520, one at x=-50 moves to 0, and a 2000 px
      // frame always ends at 0.
      right = Math.min(right, x + w);
      x = Math.max(left, right - w);
      bottom = Math.min(bottom, y + h);
      y = Math.max(top, bottom - h);
    }
    return new Point(x, y);
  }

  // Moves the frame to the end of the list and drops an outdated cached center.
  public static void untrackFrame(Frame frame)
  {
    trackedFrames.remove(frame);
    trackedFrames.add(frame);

    // Within 500 ms of a close the cached centre survives, so another window activated right after
    // the close does not erase it.
    if (java.lang.System.currentTimeMillis() > resetDeadline) {
      cachedCenter = null;
    }
  }

  public static Frame findUnlistedFrame(Frame... toIgnore)
  {
    Set<Frame> ignoreSet = new HashSet<Frame>();
    Collections.addAll(ignoreSet, toIgnore);

    synchronized (trackedFrames)
    {
    // Walks from the end so the most recent tracked frame not in toIgnore is returned; null when
    // every frame is ignored or the list is empty.
    for (int index = trackedFrames.size() - 1; index >= 0; --index) {
      Frame active = trackedFrames.get(index);

      if (!ignoreSet.contains(active)) {
        return active;
      }
    }

    return null;
    } // synchronized
  }

  public static List<Frame> getVisibleFramesExcept(Frame... toIgnore)
  {
    Set<Frame> ignoreSet = new HashSet<Frame>();
    Collections.addAll(ignoreSet, toIgnore);

    List<Frame> result = new ArrayList<Frame>();

    synchronized (trackedFrames)
    {
    for (int index = 0; index < trackedFrames.size(); ++index) {
      Frame active = trackedFrames.get(index);

      if (active.isShowing() && !ignoreSet.contains(active))
        result.add(active);
    }

    return result;
    } // synchronized
  }

  static {
    // Runs when a frame is shown and moves it only when clamping changes its location.
    locationListener = new ComponentAdapter() {
      @Override public void componentShown(ComponentEvent eevent)
      {
        Component comp = eevent.getComponent();

        if (comp instanceof Frame)
        {
          Frame frame = (Frame)comp;

          Point point = frame.getLocation();
          Point corrected = clampToScreen(frame, point.x, point.y);

          if (!point.equals(corrected)) {
            frame.setLocation(corrected);
          }
        }
        return;
      }
    };

    windowListener = new WindowAdapter() {
      private final void handleWindowEvent(WindowEvent eevent)
      {
        Object source = eevent.getSource();

        if (source instanceof Frame) {
          FrameLocator.untrackFrame((Frame)source);
        }

        return;
      }

      @Override public void windowActivated(WindowEvent eevent)
      {
        try {
          handleWindowEvent(eevent);
        } catch (WrappedNoSuchElementException wnse) {
        }

        return;
      }

      @Override public void windowOpened(WindowEvent eevent)
      {
        try {
          handleWindowEvent(eevent);
        } catch (WrappedNoSuchElementException wnse) {
        }

        return;
      }

      @Override public void windowClosed(WindowEvent eevent)
      {
        Object source = eevent.getSource();

        if (source instanceof Frame) {
          FrameLocator.rememberClosedFrame((Frame)source);
        }

        return;
      }
    };
  }
}
