/*
 * Shows a web component on top of a label by painting it into the label's graphics at a stored
 * origin, and passes accepted input events on to it. The constructor adds the component to the
 * parent frame far off-screen and registers with the label's InputDispatcher. It also places
 * itself at the wrapper's anchor in a LayoutContainer that listens to the label. Layout calls
 * containsRect, which stores the origin and resizes the holder. paintImage fades the component in
 * at that origin, and acceptEvent and dispatchEvent use the same origin to hit-test and translate
 * mouse events. dispose, called directly or on the holder's disposed property, undoes these
 * registrations only once.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

public class WebviewOverlay extends CachedImage implements EventFilter, CursorProvider, ShapeTarget {

  private final TextLabel2 label;

  private final ComponentHolder holder;

  private long fadeStartTime;

  /**
   * Position of the component inside the label, set by containsPoint and used for painting,
   * hit-testing and event translation.
   */
  private int originX;

  private LayoutContainer model;

  private boolean disposed;

  private LayoutContainer cornerListener;

  /**
   * Delay after the first paint before opacity starts rising; until then the component is drawn
   * fully transparent.
   */
  private final long FADE_IN_MS = 250;

  /**
   * Length of the linear ramp from transparent to opaque once the delay has passed.
   */
  private final long FADE_DURATION_MS = 750;

  private int originY;

  public WebviewOverlay(ClientContext context, final TextLabel2 host0,
      ComponentHolder wrapper, Hashtable properties) {
    super(context, properties, 150);

    this.label = host0;
    this.holder = wrapper;
    wrapper.setContext(host0.context);
    setVisible(false);
    markFinished(false);
    final Component web = wrapper.getComponent();
    // the web component lives in the frame but is moved far out of sight
    AppletUtils.runOnEdt(new Runnable() {
      public void run() {
        Frame parent = AppletUtils.findParentFrame(host0);
        parent.add(web, 0);
        web.setLocation(0, -100000);
      }
    });
    // Registering lets the dispatcher route events through acceptEvent and dispatchEvent.
    InputDispatcher mgr = host0.getInputDispatcher();
    if (mgr != null) {
      mgr.addTarget(this);
    }

    holder.changeSupport
        .addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent event) {
            // A disposed holder disposes the overlay; a size change lays out the corner container
            // again.
            if ("disposed".equals(event.getPropertyName())) {
              dispose();
            }
            else if ("size".equals(event.getPropertyName())) {
              cornerListener.doLayout();
            }
          }
        });

    cornerListener = new LayoutContainer("WebviewCorner");
    label.addComponentListener(cornerListener);

    Anchor2 corner = wrapper.getAnchor();
    // The overlay sits at the wrapper's anchor with an offset of 10 and keeps its preferred size;
    // as a component listener on the label, the container repositions it when the label changes.
    cornerListener.add(this, corner, "FIX_PREFERRED_SIZE",
                       corner.offset(10));
    // Resizes the holder's view to the label's current size.
    cornerListener.hitTestBorder(host0.getWidth(),
                                   host0.getHeight());
    host0.repaint();
  }

  @Override
  public boolean paintRegion(Graphics g, int x, int y, int width, int height,
                             ImageObserver observer) {
    // Reports only whether the overlay has been disposed; drawing happens in paintImage.
    return disposed;
  }

  @Override
  public void paintImage(Graphics g, int x, int y, ImageObserver observer) {
    Component comp = holder.getComponent();

    long now = System.currentTimeMillis();
    // The first paint starts the fade clock.
    if (fadeStartTime == 0) {
      fadeStartTime = now;
    }
    float oldOpacity = 1;
    long now0 = now - FADE_IN_MS;
    // Example: 625 ms after the first paint, elapsed is 375 ms, giving alpha 0.5. Before 250 ms,
    // elapsed is negative and alpha is 0. From 1000 ms on, no fade is applied.
    long fadeElapsedMs = now0 - fadeStartTime;
    boolean needFade = fadeElapsedMs < FADE_DURATION_MS;
    if (needFade) {
      oldOpacity = GraphicsUtil.getScale(g);
      GraphicsUtil.setAlpha(g,
                            (fadeElapsedMs < 0) ? 0 : (float) fadeElapsedMs
                                                  / (float) FADE_DURATION_MS);
    }
    int transOriginX = originX, transOriginY = originY;
    g.translate(transOriginX, transOriginY);
    comp.paint(g);
    g.translate(-transOriginX, -transOriginY);

    if (needFade) {
      GraphicsUtil.setAlpha(g, oldOpacity);
      // Keeps requesting repaints so the fade advances until it completes.
      label.repaint();
    }
  }

  @Override
  public int getWidgetHeight() {
    try {
      return holder.getViewSize().height;
    }
    catch (StateException16 e) {
      return 0;
    }
  }

  @Override
  public int getWidgetWidth() {
    try {
      return holder.getViewSize().width;
    }
    catch (StateException16 e) {
      return 0;
    }
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    // Set before the deferred cleanup, so repeated calls, including one from the holder's disposed
    // event, return at once.
    disposed = true;

    AppletUtils.runOnEdt(new Runnable() {
      public void run() {
        try {
          InputDispatcher mgr = label.getInputDispatcher();
          if (mgr != null) {
            mgr.removeTarget(WebviewOverlay.this);
          }
          Container parent = holder.getComponent().getParent();
          if (parent != null) {
            parent.remove(holder.getComponent());
          }

          if (cornerListener != null) {
            label.removeComponentListener(cornerListener);
          }
          label.repaint();
        }
        finally {
          // In finally, so holder.dispose is called even if detaching throws.
          holder.dispose();
        }
      }
    });
  }

  @Override
  public boolean acceptEvent(AWTEvent event) {
    if (disposed) {
      return false;
    }

    // Wheel and drag events are always refused. Other mouse events pass only without Shift, with
    // the label unlocked and not consuming them, and only inside the overlay's bounds. Non-mouse
    // events are accepted until disposal.
    if (event.getID() == MouseEvent.MOUSE_WHEEL) {
      return false;
    }
    if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
      return false;
    }
    if (event instanceof MouseEvent) {
      MouseEvent me = (MouseEvent) event;
      if (me.isShiftDown() || label.isLocked()) {
        return false;
      }
      if (label.consumesEvent(me)) {
        return false;
      }
      Rectangle myBounds = new Rectangle(originX, originY, getWidgetWidth(),
                                         getWidgetHeight());

      return myBounds.contains(me.getX(), me.getY());
    }

    return true;
  }

  @Override
  public void dispatchEvent(AWTEvent event) {
    try {
      if (event instanceof MouseEvent) {
        MouseEvent me = (MouseEvent) event;
        // Converts label coordinates into the component's own, matching the translation used in
        // paintImage.
        me.translatePoint(-originX, -originY);
      }

      Component margin = holder.getComponent();

      // Container.getComponentAt gives the child covering the top-left corner, the container
      // itself, or null if the point lies outside.
      Component target = margin.getComponentAt(0, 0);

      if (target == null) {
        return;
      }
      event.setSource(target);
      target.dispatchEvent(event);
      if (event.getID() == MouseEvent.MOUSE_PRESSED) {
        // A press moves keyboard focus to the target, so later key events go to it.
        if (!target.isFocusOwner()) {
          target.requestFocus();
        }
      }
    }
    catch (Exception e) {
      System.err.println("Error Event: " + event);
      e.printStackTrace();
    }
  }

  @Override
  public String getWidgetName() {
    return new StringBuilder().append("WebviewCorner[")
        .append(holder.getName()).append("]").toString();
  }

  @Override
  public Cursor getCursor() {
    Component targetComp = holder.getComponent();
    Component deepComp = targetComp.getComponentAt(0, 0);
    if (deepComp == null) {
      deepComp = holder.getComponent();
    }
    return deepComp.getCursor();
  }

  @Override
  public boolean containsRect(int x, int y, int width, int height) {
    try {
      // The non-short-circuit | makes both the origin update and the resize run; the result is
      // true if either changed.
      return containsPoint(x, y) | hitTestBorder(width, height);
    }
    catch (StateException16 e) {
      return false;
    }
  }

  @Override
  public Dimension getPreferredSize() {
    try {
      return holder.getViewSize();
    }
    catch (StateException16 e) {
      return null;
    }
  }

  @Override
  public int getOffsetX() {
    return originX;
  }

  @Override
  public int getOffsetY() {
    return originY;
  }

  @Override
  public boolean containsPoint(int x, int y) {
    try {
      // Stores x and y as the origin and returns true only when it differs from the previous one.
      boolean changed = originX != x || originY != y;
      if (changed) {
        originX = x;
        originY = y;
      }
      return changed;
    }
    catch (StateException16 e) {
      return false;
    }
  }

  @Override
  public boolean hitTestBorder(int width, int height) {
    Dimension currentSize = holder.getViewSize();
    // Resizes only on a real change and returns whether one happened.
    boolean changed = currentSize.width != width
                      || currentSize.height != height;
    if (changed) {
      holder.resize(new Dimension(width, height));
    }
    return changed;
  }

  @Override
  public boolean isHidden() {
    try {
      // True for as long as the overlay is not disposed.
      return !disposed;
    }
    catch (StateException16 e) {
      return false;
    }
  }

  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public void setModel(LayoutContainer model) {
    try {
      this.model = model;
    }
    catch (StateException16 e) {
      // ignore
    }
  }

  public void notifyListener() {
    // Revalidates the container passed to setModel, if there is one.
    LayoutContainer toInform = this.model;
    if (toInform != null) {
      toInform.revalidate();
    }
  }

  @Override
  public void setClip(Shape clip) {
    try {
      if (clip != null) {
        // Only a null clip is accepted; any other shape throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
      }
    }
    catch (StateException16 e) {
      // ignore
    }
  }
}
