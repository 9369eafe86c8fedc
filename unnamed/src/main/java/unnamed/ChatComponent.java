/*
 * Hosts a SpriteCanvas inside an AWT container and paints it as a cached image, with a background
 * pass before the canvas and a foreground pass after it. The constructor picks one of two wirings
 * by container type. A TextLabel2 gets the canvas as an input target, and its panel becomes the
 * step delegate. Any other container gets the canvas as a child and this object as its resize
 * listener, and the canvas becomes the delegate. Step callbacks forward to that delegate, dispose
 * undoes whichever wiring was chosen, and the paused flag decides whether paintRegion or
 * paintImage does the drawing.
 */
package unnamed;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Random;

public class ChatComponent extends CachedImage implements ActionListener, StepListener, ComponentListener, ImageRenderer
{
   public final java.util.Random random = new Random();
   public final SpriteCanvas canvas;
   /**
    * Not checked for null; getFrame treats a null client like one that is not a Frame and searches
    * the container's parents instead.
    */
   private final MainWindow client;
   public final Container container;
   /**
    * Set at the start of dispose and never cleared, so afterwards paintRegion draws nothing and
    * isAlive reports false.
    */
   private boolean disposed = false;
   /**
    * Volatile because step callbacks may read it on another thread while dispose clears it.
    */
   public volatile StepListener delegate;
   /**
    * Null when built through the shorter constructor, which also makes getWidgetName, and so the
    * canvas name, null.
    */
   private String name;
   
   public ChatComponent(MainWindow client, ClientContext context, Container container, Hashtable options, int glyph)
   {
      // Passes a null name; glyph becomes the line count that is handed to the canvas and tested
      // against zero for a TextLabel2.
      this(null, client, context, container, options, glyph);
   }
   
   public ChatComponent(String name, MainWindow client, ClientContext context, Container wrapper, Hashtable options, int lineNumber)
   {
      super(context, options, lineNumber);
      // Fails early because every later step, and dispose, dereference the container.
      if(wrapper == null)
      {
         throw new NullPointerException();
      }
      this.name = name;
      this.client = client;
      this.container = wrapper;
      this.canvas = new SpriteCanvas(context, 0, 0, 2500, 5000);
      this.canvas.setWrapperContainer(wrapper);
      this.canvas.setLineCount(lineNumber);
      this.canvas.setName(getWidgetName());
      this.canvas.setPaintEnabled(false);
      this.canvas.setOwner(this);
      if(wrapper instanceof TextLabel2)
      {
         TextLabel2 label = (TextLabel2)wrapper;
         // A line count of zero leaves the canvas out of the label's dispatcher; dispose still
         // calls removeTarget on it either way.
         if(lineNumber != 0)
         {
            label.getDispatcher().addTarget(canvas);         
         }
         
         this.canvas.setFocusOwner(label.panel.getFocusComponent());
         this.delegate = label.panel;
      }
      else
      {
         // Only this branch registers for resize events, so componentResized runs only for
         // containers that are not a TextLabel2.
         wrapper.addComponentListener(this);
         wrapper.add(canvas);
         
         this.canvas.addHitListener(this);
         this.delegate = canvas;
      }
      this.setVisible(false);
   }
   
   /**
    * Selects the paint path: while false, paintRegion draws and paintImage does nothing; while
    * true, the roles swap.
    */
   private boolean frozen = false;
   public void setPaused(boolean b)
   {
      frozen = b;
   }
   
   @Override
   public void dispose()
   {
      // Raised before any teardown so a paintRegion call arriving during dispose returns at once.
      disposed = true;
      if(container instanceof TextLabel2)
      {
         TextLabel2 label = (TextLabel2)container;
         InputDispatcher dispatcher = label.getDispatcher();
         if(dispatcher != null)
         {
            dispatcher.removeTarget(this.canvas);
         }
         if(label.panel != null)
         {
            label.panel.repaint();
         }
         this.canvas.setFocusOwner(null);
         delegate = null;
      }
      else
      {
         container.removeComponentListener(this);
         container.remove(canvas);
         delegate = null;
      }
      // This class does not implement PropertyChangeListener itself, so this is true only for a
      // subclass that does, which is then unregistered from the shared property source.
      if (this instanceof PropertyChangeListener)
      {
        AppContext2.propertySource.removePropertyChangeListener((PropertyChangeListener) this);
      }
      this.canvas.reset();
   }
   
   @Override
   public void onStep()
   {
      // After dispose the delegate is null, so step callbacks are dropped and isReady answers
      // false.
      if(delegate!=null)
      {
         delegate.onStep();
      }
   }
   
   @Override
   public boolean isReady(int step)
   {
      if(delegate!=null)
      {
         return delegate.isReady(step);
      }
      return false;
   }
   
   @Override
   public int getWidgetHeight()
   {
      return canvas.getHeight();
   }
   
   @Override
   public int getWidgetWidth()
   {
      return canvas.getWidth();
   }
   
   @Override
   public boolean isEnabled()
   {
      return true; 
   }
   
   public SpriteCanvas getCanvas()
   {
      return this.canvas;
   }
   
   @Override
   public final boolean paintRegion(Graphics g, int prefWidth, int prefHeight, int w, int h, ImageObserver observer)
   {
      // Returns true only for a disposed component, without drawing; every other call returns
      // false, including paused calls that draw nothing here.
      if(disposed)
      {
         return true;
      }
      if(!frozen)
      { 
         // Resizes only on a change: a canvas of 300x200 painted at 320x200 is resized and
         // onResize(300, 200, 320, 200) runs; a second call at 320x200 skips this block.
         if(canvas.getWidth() != w || canvas.getHeight() != h)
         {
            int oldWidth = canvas.getWidth();
            int oldHeight = canvas.getHeight();
            canvas.setSize(w, h); 
            canvas.resizeCanvas(w, h);
            onResize(oldWidth, oldHeight, w, h);
         }
         // Background, canvas, then foreground, so each later pass paints over the earlier ones.
         drawBackground(g, w, h, observer);
         this.canvas.paint(g);
         drawForeground(g, w, h, observer);
      }
      return false;
   }
   
   @Override
   public void paintImage(Graphics g, int w, int h, ImageObserver observer)
   {
      // Mirrors paintRegion with the flag inverted, so for any one value of frozen exactly one of
      // the two methods paints.
      if(frozen)
      {
         if(canvas.getWidth() != w || canvas.getHeight() != h)
         {
            int oldWidth = canvas.getWidth();
            int oldHeight = canvas.getHeight();
            canvas.setSize(w, h); 
            canvas.resizeCanvas(w, h);
            onResize(oldWidth, oldHeight, w, h);
         }
         drawBackground(g, w, h, observer);
         this.canvas.paint(g);
         drawForeground(g, w, h, observer);
      }
   }
   
   /**
    * Empty here; called after the canvas has taken its new size, with both the old and the new
    * dimensions.
    */
   public void onResize(int oldWidth, int oldHeight, int newWidth, int newHeight)
   {
   }
   @Override
   public void drawBackground(Graphics g, int w, int h, ImageObserver observer)
   {
   }
   
   @Override
   public void drawForeground(Graphics g, int w, int h, ImageObserver observer)
   {
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      // Only commands starting with a slash are forwarded to the client; any other command is
      // ignored.
      if (cmd.startsWith("/"))
      {
         getClient().askChoice(cmd, false, true); 
      }
   }
   @Override
   public String getWidgetName()
   {
      return name;
   }
   public MainWindow getClient()
   {
         // Falls back to the current channel window when none was given to the constructor.
         return client != null ? client : ImageLoader.instance.getChannel();
   }
   public Frame getFrame()
   {
      // A client that is a Frame wins; otherwise the container's parent chain is walked up to the
      // first Frame.
      if(client instanceof Frame)
      {
         return (Frame)client;      
      }
      Container c = container;
      while(c != null && !(c instanceof Frame))
      {
         c = c.getParent();
      }
      if(c instanceof Frame)
      {
         return (Frame)c;
      }
      // Reached when neither the client nor any ancestor of the container is a Frame, so callers
      // must expect an exception rather than null.
      throw new NullPointerException("NO FRAME!");
   }
   
   @Override
   public void componentResized(ComponentEvent e)
   {
      // Compares the canvas's own drawing size rather than getWidth, unlike the paint paths; a
      // container growing from 400x300 to 400x320 triggers onResize(400, 300, 400, 320).
      int oldWidth = (canvas.getCanvasWidth());
      int oldHeight = canvas.getCanvasHeight();
      int cw = container.getWidth();
      int ch = container.getHeight();
      if(oldWidth != cw || oldHeight != ch)
      {
         this.canvas.setSize(cw, ch); 
         this.canvas.resizeCanvas(cw, ch);
         this.onResize(oldWidth, oldHeight, cw, ch);
      }
   }
   
   @Override
   public void componentMoved(ComponentEvent e)
   {
   }
   
   @Override
   public void componentShown(ComponentEvent e)
   {
   }
   
   @Override
   public void componentHidden(ComponentEvent e)
   {
   }
   
   public boolean isAlive()
   {
      return !disposed;
   }
}
