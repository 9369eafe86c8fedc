package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.KeyEventDispatcher;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;

/**
 *
 * AWT/Swing event relay for interested listeners.
 */
public class AwtEventRelay
  implements KeyEventDispatcher, // Key events
    MouseListener, MouseMotionListener, MouseWheelListener,
    PropertyChangeListener, AWTEventListener
{

  // Event handler for the relayed events.
  private final EventHandler handler;

  // Listened components.
  private final HashSet<Component> li_comps;

  /**
   * Handler for the relayed events.
   */
  public static interface EventHandler {

    /**
     * Handler for old 1.0 <code>java.awt.Event</code> legacy events.
     * @param event Legacy AWT event to process.
     */
    void handleLegacyEvent(Event event);

    /** Handler for <code>AWTEvent</code> events. */
    void handleEvent(AWTEvent event);

  }

  /**
   * Create new event relay with the handler.
   * @param handler Handler to which send all incoming events.
   */
  public AwtEventRelay(final EventHandler handler) {
    this.handler = handler;
    this.li_comps = new HashSet<>();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    eventDispatched(e);
    // Returning false only observes the key event. The keyboard focus manager still passes it on
    // to other dispatchers and to the focused component.
    return false;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    eventDispatched(e);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only this property name carries events. Any other property, or a value of neither event type
    // (including null), is dropped. java.awt.Event is not an AWTEvent, so at most one branch
    // matches.
    if ("GLOBAL_AWT_EVENT".equals(evt.getPropertyName())) {
      Object val = evt.getNewValue();
      if (val instanceof java.awt.Event) {
        forwardLegacyEvent((java.awt.Event) val);
      } else
      if (val instanceof AWTEvent) {
        eventDispatched((AWTEvent) val);
      }
    }
  }

  /**
   * Forward the legacy event when encountered to relay.
   * @param legacyEvent Java 1.0 legacy event.
   */
  public void forwardLegacyEvent(java.awt.Event legacyEvent) {
    handler.handleLegacyEvent(legacyEvent);
  }

  @Override
  public void eventDispatched(AWTEvent e) {
    // Every listener callback above ends up here, so the handler receives mouse, key and global
    // events through one method.
    handler.handleEvent(e);
  }

  // Attachments ///////////////////////////////////////////////////////////////////////////////////

  /**
   * Attach relay to the component and all of its child components.
   * @param component The component to attach the current relay.
   */
  public void attach(Component component) {
    updateListeners(component, true);
  }

  /**
   * Dettach relay from component and all of its child components.
   * @param component Component to remove mouse collectors from
   */
  public void detach(Component component) {
    updateListeners(component, false);
  }

  private final void updateListeners(final Component rc, final boolean add) {
    // A null component or child is skipped, so attach(null) and detach(null) do nothing.
    if (rc == null) {
      return;
    }
    // Only components that already have mouse listeners get their listeners updated.
    MouseListener[] m_lis = rc.getMouseListeners();
    // During detach, this relay is itself one of the mouse listeners, so components it was
    // attached to always pass this check.
    if (m_lis != null && m_lis.length > 0) {
      // Set.add returns false for a component already attached, so attaching twice never registers
      // the listeners twice.
      if (add && li_comps.add(rc)) {
        rc.addMouseListener(this);
        rc.addMouseMotionListener(this);
        rc.addMouseWheelListener(this);
      } else if(!add) {
        li_comps.remove(rc);
        rc.removeMouseListener(this);
        rc.removeMouseMotionListener(this);
        rc.removeMouseWheelListener(this);
      }
    }
    // Children are walked even when the parent had no mouse listeners and was skipped.
    if (rc instanceof Container) {
      // recursive walk to _all_ of the child components
      Component[] sub = ((Container) rc).getComponents();
      if (sub == null) {
        return;
      }
      for (Component subComp : sub) {
         updateListeners(subComp, add);
      }
    }
  }

  /**
   * Call detachment on all of the added components.
   */
  public void detachAll() {
    while (li_comps.size() > 0) {
      // A fresh iterator is taken on each pass because the recursive detach below removes entries
      // from the set.
      Component c = li_comps.iterator().next();
      updateListeners(c, false);
      // The component is also removed here: if it has lost all its mouse listeners, the call above
      // leaves it in the set and the loop would never end.
      li_comps.remove(c);
    }
  }

}
