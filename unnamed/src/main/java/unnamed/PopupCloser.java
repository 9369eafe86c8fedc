/*
 * Dismisses a popup held in a ComponentHost. The constructor subscribes this object to the parent
 * label, its content and scroller, and the optional secondary component. dismiss() removes the
 * targets from the host, undoes those subscriptions, sends each target label a close event, and
 * finally calls the optional listener. It can also be triggered by a remove property, a remove
 * action command, or the second watched property.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This helper class serves to automatically remove a popup menu from the UI
 * when the parent panel it was popped over is pressed on, scrolled, moved,
 * hidden, or navigated with the arrow and page keys
 */

public class PopupCloser implements MouseListener,ComponentListener,AdjustmentListener, KeyListener, PropertyChangeListener {
   public static final String REMOVE_PULLDOWN_ACTION="REMOVE_PULLDOWN";
   public static final String CLOSE_PULLDOWN_ACTION="CLOSE_PULLDOWN";

   public final Component[] targets;
   private final ComponentHost menu;
   public final TextLabel2 host;
   public final Component secondary;

   public final long createdAt=System.currentTimeMillis();
   private ActionListener listener;

   public PopupCloser(TextLabel2 host,ComponentHost vip,TextLabel2 parent, Component secondary) {
      this(new Component[] {host},vip,parent,secondary);
      // The single-target form also listens on the target label's own change support, so a remove
      // property fired there dismisses the popup as well.
      host.changes.addPropertyChangeListener(this);
   }

   public PopupCloser(Component[] targets,ComponentHost vip,TextLabel2 parent, Component secondary) {
      this.targets=targets;
      menu=vip;
      host=parent;
      this.secondary=secondary;
      host.addMouseListener(this);
      host.content.addMouseListener(this);
      host.addComponentListener(this);
      host.content.addComponentListener(this);
      host.scroller.addAdjustmentListener(this);
      host.addKeyListener(this);
      host.content.addKeyListener(this);
      host.changes.addPropertyChangeListener(this);
      // If installing the wheel adapter fails, the error is swallowed and construction continues
      // without wheel handling; adapters that are installed point back to this object, which is
      // how detachRegistrations finds them later.
      try {
        WheelToKeyAdapter.install(host.content, this);
      } catch (Throwable t) {
      }
      if(secondary!=null) {
         secondary.addMouseListener(this);
         secondary.addComponentListener(this);
         secondary.addKeyListener(this);
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {}

   @Override
   public void mouseEntered(MouseEvent e) {}

   @Override
   public void mouseExited(MouseEvent e) {}

   @Override
   public void mousePressed(MouseEvent e) {
      // A press on a sprite that wraps one of the targets (a ScaledComponentPane's component or a
      // ZoomPanel's view) counts as inside the popup and returns early; any other press falls
      // through to dismissal.
      if(menu instanceof SpriteCanvasHost) {
         Vector v=((SpriteCanvas)menu).getSpritesAt(e.getX(),e.getY());
         for(Enumeration en=v.elements();en.hasMoreElements();) {
            Sprite s=(Sprite)en.nextElement();
            if(s!=null) {
               Component cPress=null;
               if(s instanceof ScaledComponentPane)cPress=((ScaledComponentPane)s).getComponent();
               else if(s instanceof ZoomPanel)cPress=((ZoomPanel)s).getView();
               //a press on one of the targets keeps the popup open
               if(cPress!=null) {
                  for(int i=0;i<targets.length;i++) {
                     // The match is by identity, not equals().
                     if(targets[i]==cPress)return;
                  }
               }
            }

         }      
      }
      dismiss();
   }

   @Override
   public void mouseReleased(MouseEvent e) {}

   /**
    * There is no guard against repeat calls: each call again removes the targets, fires the close
    * events and notifies the listener.
    */
   public void dismiss() {
      //kill the pane and remove the references made here
      if(targets!=null&&getMenu()!=null) {
         getMenu().removeComponents(targets);
      }
      if(host!=null) {
         host.removeMouseListener(this);
         host.removeComponentListener(this);
         host.removeKeyListener(this);
         if(host.content!=null) {
            host.content.removeComponentListener(this);
            host.content.removeMouseListener(this);
            host.content.removeKeyListener(this);
         }
         if(host.scroller!=null)host.scroller.removeAdjustmentListener(this);
         // Removes the closer together with any proxies wrapping it from the parent's change
         // support; target labels are handled below.
         host.changes.removeListenerAndProxies(this);
         // detach the wheel adapters registered for this closer
         try {
            // On a legacy JVM the wheel adapters are left in place, and any error raised while
            // detaching them is ignored.
            if(!AppletUtils.legacyJvm) {
               detachRegistrations();
            }
         } catch(Throwable ignore) {}
         // Only TextLabel2 targets get their subscription removed and a CLOSE_PULLDOWN event, with
         // 0 as the old value and the target's identity hash as the new value; other targets are
         // only removed from the host.
         for(int i=0;i<targets.length;i++) {
            if(targets[i] instanceof TextLabel2) {
               ((TextLabel2)targets[i]).changes.removeListenerAndProxies(this);
               ((TextLabel2)targets[i]).changes.firePropertyChange(CLOSE_PULLDOWN_ACTION,new Integer(0),new Integer(System.identityHashCode(targets[i])));
            }
         }
      }

      if(secondary!=null) {
         secondary.removeMouseListener(this);
         secondary.removeComponentListener(this);
         secondary.removeKeyListener(this);
      }
      // The listener receives this closer as the event source, with id 0 and the command "remove".
      if(listener!=null)listener.actionPerformed(new ActionEvent(this,0,"remove"));
   }

   /**
    * Removes the adapters registered on the host's content that point to this PopupCloser instance.
    */
   private final void detachRegistrations() {
      // Scans every registration on the content and removes only the WheelToKeyAdapters whose
      // target is this closer, leaving adapters that belong to other closers in place.
      Object[] regs=AppContext2.getRegistrations(host.content);
      for(int i=0;i<regs.length;i++) {
         if(regs[i] instanceof WheelToKeyAdapter && ((WheelToKeyAdapter)regs[i]).getTarget()==this) {
            AppContext2.removeRegistration(host.content, regs[i]);
         }
      }
   }

   @Override
   public void componentHidden(ComponentEvent ce) {
      dismiss();
   }

   @Override
   public void componentMoved(ComponentEvent ce) {
      // Moving or hiding the parent dismisses the popup; resizing or showing it does not.
      dismiss();
   }

   @Override
   public void componentResized(ComponentEvent ce) {}

   @Override
   public void componentShown(ComponentEvent ce) {}

   @Override
   public void adjustmentValueChanged(AdjustmentEvent ae) {
      // Any scroll adjustment of the parent dismisses the popup, whatever its source.
      dismiss();
   }

   @Override
   public void keyPressed(KeyEvent e) {
      // Only these four keys dismiss the popup; other keys, including left, right and Enter, are
      // ignored.
      switch(e.getKeyCode()) {
         case KeyEvent.VK_UP:
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_PAGE_UP:
         case KeyEvent.VK_PAGE_DOWN:
            dismiss();
            break;
      }
   }

   @Override
   public void keyReleased(KeyEvent e) {}

   @Override
   public void keyTyped(KeyEvent e) {}

   public void onRemoveCommand(final ActionEvent e0) {
      // Any other action command is ignored.
      if(REMOVE_PULLDOWN_ACTION.equals(e0.getActionCommand())) {
         dismiss();
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      if(REMOVE_PULLDOWN_ACTION.equals(evt.getPropertyName())) {
         // Boolean.TRUE.equals means a false or null new value is ignored.
         if(Boolean.TRUE.equals(evt.getNewValue())) {
            dismiss();
         }
      }
      else if("wntTBHdn".equals(evt.getPropertyName())) {
         // The same rule applies to this property: only a TRUE new value dismisses.
         if(Boolean.TRUE.equals(evt.getNewValue()))dismiss();
      }
   }

   /**
    * @param l The listener to set.
    */
   public void setListener(ActionListener l) {
      // Setting a listener replaces the previous one; only one listener is notified on dismissal.
      listener=l;
   }

	/**
	 * @return Returns the listener.
	 */
	public ActionListener getListener() {
		return listener;
	}
	/**
	 * @return Returns the menu.
	 */
	public ComponentHost getMenu() {
		return menu;
	}
	
}
