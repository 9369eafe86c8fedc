/*
 * Shows a TextLabel2 view as a sprite on a canvas: it paints the view's content into the sprite's
 * area, forwards mouse and wheel input to the view in content coordinates, and relays the view's
 * property changes to its own listeners. Every public constructor ends in the private one, which
 * stores the size, attaches the cursor label, optionally sizes the view, builds the wheel adapter
 * and subscribes to the view's events. On each frame, paintBackground runs updateLayout to
 * reconcile widget and view sizes, and paintSelf then paints the content. setParent, onInit,
 * onDispose and detach attach the view to the canvas and later unhook it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

import javax.swing.event.ChangeEvent;

public class ZoomPanel
extends Sprite
implements MouseListener, MouseMotionListener,
MouseWheelListener,
PropertyChangeListener,
ImageSource,
ChangeSupplier {

    /**
     * Margin added on each side of the clip rectangle in paintSelf, so content may paint a little
     * past the widget's edges.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * When false, paintSelf resizes the view to the scaled size and paints it with the scale
     * undone.
     */
    private boolean scaleDisabled;
    /**
     * Attached to the content in the private constructor; paintSelf copies its cursor to the
     * graphics context.
     */
    private Label cursorLabel;
    /**
     * Read once into a local in paintSelf so the whole paint uses a single view.
     */
    private volatile TextLabel2 view;
    /**
     * When false, the mouse handlers stop after the base widget has handled the raw event;
     * hasValue also reports this flag.
     */
    private boolean eventsEnabled = true;
    /**
     * Receives translated wheel events; set to null by detach.
     */
    private WheelToKeyAdapter wheelHandler;
    private boolean cursorEnabled = true;
    /**
     * Set on press only when translation succeeds and cleared on release; translateDragEvent
     * receives it.
     */
    private boolean mouseDown;
    /**
     * Makes the preferred and laid-out height follow the view's content height.
     */
    private boolean fitHeight = false;
    /**
     * Re-fires the view's property events and this panel's own SIZE events to listeners registered
     * through changeSupport.
     */
    private SafePropertyChangeSupport dispatcher = new SafePropertyChangeSupport(this);
    /**
     * When true, paintSelf leaves the context cursor alone.
     */
    private boolean cursorFixed = false;
    private boolean detachOnDispose; // whether detach() also releases the view
    /**
     * limitHeight, refreshOnLimit and maxSize are set together by configureLimit and read at the
     * end of updateLayout.
     */
    private boolean limitHeight;
    private boolean refreshOnLimit;
    private int maxSize;
    /**
     * Makes the widget take the view's size in updateLayout.
     */
    private boolean syncSize;
    /**
     * Makes the view take the widget's size in updateLayout; on by default.
     */
    private boolean autoResize = true;

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     int width,
                     int height)
    {
        // Resizable by default.
        this(categoryId, context, name, width, height, true);
    }

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     int width,
                     int height,
                     boolean resizable)
    {
        // Defaults to a zoom range of 200 to 2000 with multiline editing on.
        this(categoryId,
             context,
             name,
             width,
             height,
             resizable,
             200,
             2000,
             true);
    }

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     int width,
                     int height,
                     boolean resizable,
                     int minZoom,
                     int maxZoom,
                     boolean multilineEdit)
    {
        // Editable by default.
        this(categoryId, context, name, width, height,
             resizable,
             minZoom, maxZoom,
             multilineEdit,
             true);
    }

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     int width,
                     int height,
                     boolean resizable,
                     int minZoom,
                     int maxZoom,
                     boolean multilineEdit,
                     boolean editable)
    {
        // Builds its own view, so the context must also be an ImageLoader or the cast throws
        // ClassCastException.
        this(categoryId,
             context,
             name,
             width,
             height,
             new TextLabel2(
                            (ImageLoader)context,
                            minZoom,
                            maxZoom,
                            true,
                            true,
                            editable,
                            null,
                            null,
                            null,
                            resizable,
                            true));
        // Font settings are applied only after the private constructor has run, so they replace
        // whatever that constructor left.
        view.fontSize = 12;
        view.font = AppletUtils.getDefaultFont(false, false, 3);
        view.setMultiline(multilineEdit);
        // The private constructor clears this flag; it is set again because this panel created the
        // view, so detach releases it.
        detachOnDispose = true;
        if (name != null) {
            getView().setName(name);
        }
    }

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     int width,
                     int height,
                     TextLabel2 panel)
    {
        // Sizes the supplied view to the given width and height.
        this(categoryId,
             context,
             name,
             width,
             height, panel, true);
    }

    public ZoomPanel(
                     int categoryId,
                     ClientContext context,
                     String name,
                     TextLabel2 zp)
    {
        // Takes the size from the existing view and passes false so that view's geometry is left
        // unchanged; zp must not be null.
        this(categoryId, context, name, zp.getWidth(), zp.getHeight(), zp, false);
    }

    private ZoomPanel(
                      int categoryId,
                      ClientContext context,
                      String name,
                      int width,
                      int height,
                      TextLabel2 panel,
                      boolean resize)
    {
        super(categoryId, name);
        // The panel listens to its own component events, so componentResized and componentHidden
        // keep the view in step.
        addComponentListener(this);

        this.width = width;
        this.height = height;

        view = panel;
        detachOnDispose = false;

        // The content drives this label's cursor, and paintSelf reads it back each frame.
        cursorLabel = new Label();
        view.setFlags(true, false);
        view.smiley.attachLabel(cursorLabel);

        // Skipped for a view passed in without a size, which keeps its own dimensions.
        if (resize) {
            view.setGeometry(width, height);

            view.setSize(width, height);
            view.smiley.setSize(width, height);
        }

        wheelHandler = new WheelToKeyAdapter(view);
        // Without this subscription propertyChange would never see the view's SETBOUNDS or text
        // events.
        view.events.addPropertyChangeListener(this);

        if (name != null) {
            getView().setName(name);
        }
    }

    /**
     * Sets the growth rule: when limitFlag is on, updateLayout grows the widget toward the content
     * height but never past maxentries.
     */
    public void configureLimit(boolean limitFlag, int maxentries, boolean refreshOnLimitFlag) {

        this.limitHeight = limitFlag;
        this.maxSize = maxentries;
        this.refreshOnLimit = refreshOnLimitFlag;
    }

    /**
     * Calls that throw StaleViewException on the view are ignored here and in most setters below.
     */
    public void resetView() {
        try {
            view.setFlags(true, true);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setZoom(int zoom) {
        try {
            view.applyZoom(zoom);
        } catch (StaleViewException e) {
            // OK
        }
    }

    @Override
    public void paintSelf(GraphicsContext context) {
        // The parent canvas position is added to the transform translation, so the view's offset
        // is relative to the canvas's container.
        SpriteCanvas c = getParent();

        TextLabel2 panel = view;

        if (panel == null || panel.smiley == null) {
            return;
        }

        TextLabel2.SmileyButton content = panel.smiley;

        Graphics2D g = context.getGraphics();

        // Saved so the finally block can restore the caller's clip whatever the paint does.
        Shape savedClip = g.getClip();

        int clipWidth = getWidgetWidth();
        int clipHeight = getWidgetHeight();

        // current transform of the graphics context
        AffineTransform t = context.getTransform();

        double us = 1.0;
        double vs = 1.0;

        us = t.getScaleX();
        vs = t.getScaleY();

        int x = 0;
        int y = 0;

        // The translation is cut to whole pixels; for example 10.7 becomes 10.
        x = (int)t.getTranslateX();
        y = (int)t.getTranslateY();

        if (c != null) {
            // translation to account for parent transform
            x += c.getX();
            y += c.getY();
        }

        panel.setOffset(x, y);

        // unless scaling is disabled, the view is laid out at the scaled size
        // and the graphics are painted unscaled
        if (!scaleDisabled) {
            int xx = (int)t.getTranslateX();
            int yy = (int)t.getTranslateY();

            // Widget size in device pixels; for example a width of 200 at scale 1.5 gives 300.
            int newWidth = (int)(getWidgetWidth() * us);
            int newHeight = (int)(getWidgetHeight() * vs);

            // The clip uses the scaled size because the graphics are about to be unscaled.
            clipWidth = newWidth;
            clipHeight = newHeight;

            Rectangle r = panel.getBounds();

            // The view's bounds are changed only when they differ, and then on a later event-loop
            // turn rather than inside the paint.
            if (r.width != newWidth ||
                r.height != newHeight ||
                r.x != xx ||
                r.y != yy) {
                AppletUtils.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // r is the bounds captured at paint time. A size change calls
                            // setBounds, which also moves the view, so a move on its own is
                            // handled only in the else branch.
                            if (r.width != newWidth ||
                                r.height != newHeight) {
                                panel.setBounds(xx, yy, newWidth, newHeight);
                                content.setSize(newWidth, newHeight);
                                panel.layoutNow();
                            } else {
                                if (r.x != xx || r.y != yy) {
                                    panel.setLocation(xx, yy);
                                }
                            }
                        }
                    });
            }
            // Undoes the context scale, for example 1/1.5, so the content paints at device
            // resolution into the view laid out at 300 pixels.
            g.scale(1.0 / us, 1.0 / vs);
        }

        try {
            // The clip grows by the offsets on every side; with offset 4 and width 300 it spans x
            // from -4 with width 308.
            Rectangle bounds = new Rectangle(0 - offsetX,
                                             0 - offsetY,
                                             clipWidth + 2 * offsetX,
                                             clipHeight + 2 * offsetY);

            if (g.getClipBounds() != null) {
                // Intersecting keeps painting inside any clip the caller already set.
                bounds = bounds.intersection(g.getClipBounds());
            }
            g.setClip(bounds);

            content.paint(g);
        } catch (Throwable ex) {
            System.err.println("Error in paint loop on painting content data");
            ex.printStackTrace();
        } finally {
            // Restores the scale before the clip, reversing the order used above.
            if (!scaleDisabled) {
                g.scale(us, vs);
            }
            g.setClip(savedClip);

            // The pending flag is cleared before the listener is notified, so one change produces
            // one stateChanged; nothing happens without a listener.
            if (panel.isChangePending() && changeListener != null) {
                panel.setPendingChange(false);
                changeListener.stateChanged(new ChangeEvent(this));
                content.redraw();
            }
        }

        if (!cursorFixed && isVisibleIn(context) && cursorEnabled) {
            // The cursor is applied only when the sprite is not almost fully transparent.
            if (context.getAlpha() >= 0.01) {
                Cursor cursor = cursorLabel.getCursor();
                context.setCursor(cursor);
            }
        }

    }

    public void setCursorEnabled(boolean flag) {
        try {
            cursorEnabled = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        int w = getWidgetWidth();
        int h = getWidgetHeight();
        view.setGeometry(w, h);
        view.setSize(w, h);

        TextLabel2.SmileyButton content = view.smiley;

        if (content != null) {
            content.setSize(w, h);
            content.relayout(true);
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // The content's tips are hidden when the panel is hidden.
        TextLabel2.SmileyButton content = view.smiley;

        if (content != null) {
            content.hideTips();
        }
    }

    public void setScaleDisabled(boolean scaleDisabled) {
        try {
            this.scaleDisabled = scaleDisabled;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setLabel(String labelArg) {
        try {
            view.setText(labelArg, true, true);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setHeader(String header) {
        try {
            view.setHeaderText(header, false);
        } catch (StaleViewException e) {
            // OK
        }
    }

    /**
     * Every translate helper maps the raw event into the content's coordinates; the handlers have
     * already let the base widget handle it.
     */
    private final MouseEvent translateEvent(MouseEvent e) {
        if(view == null) {
            return null;
        }

        return super.translateMouseEvent(view.smiley, e);
    }

    /**
     * The press state is passed on, so a drag is converted with respect to whether a press began
     * on this panel.
     */
    private final MouseEvent translateDragEvent(MouseEvent e, boolean flagArg) {
        return super.convertMouseEvent(view.smiley, e, flagArg);
    }

    /**
     * Returns null if the view throws StaleViewException, and mouseWheelMoved then drops the
     * event.
     */
    private final MouseWheelEvent translateWheelEvent(MouseWheelEvent e) {
        try {
            return super.translateWheelEvent(view.smiley, e);
        } catch (StaleViewException ex) {
            return null;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Calls the base dispatchMouseEvent, not this class's override, so the raw event is not
        // also posted to the event queue.
        super.dispatchMouseEvent(e);
        if (!eventsEnabled) {
            return;
        }

        MouseEvent e2 = translateEvent(e);
        if (e2 != null) {
            view.mouseClicked(e2);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        try {
            super.dispatchMouseEvent(e);
            if (!eventsEnabled) {
                return;
            }

            MouseEvent e2 = translateEvent(e);
            if (e2 != null) {
                view.mouseEntered(e2);
            }
        } catch (StaleViewException ex) {
            // OK
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        super.dispatchMouseEvent(e);
        if (!eventsEnabled) {
            return;
        }

        MouseEvent e2 = translateEvent(e);
        if (e2 != null) {
            view.mouseExited(e2);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.dispatchMouseEvent(e);
        if (!eventsEnabled) {
            return;
        }

        MouseEvent e2 = translateEvent(e);
        if (e2 != null) {
            // Set only when the press reaches the view, so a drag that begins elsewhere is
            // converted without press state.
            mouseDown = true;
            view.mousePressed(e2);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        try {
            super.dispatchMouseEvent(e);
            if (!eventsEnabled) {
                return;
            }
            // Cleared before translation, so the flag resets even when no translated event is
            // produced.
            mouseDown = false;

            MouseEvent e2 = translateEvent(e);
            if (e2 != null) {
                view.mouseReleased(e2);
            }
        } catch (StaleViewException ex) {
            // OK
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        try {
            super.dispatchMouseEvent(e);
            if (!eventsEnabled) {
                return;
            }

            // Drags use convertMouseEvent with the press state instead of the plain translation.
            MouseEvent e2 = translateDragEvent(e, mouseDown);
            if (e2 != null) {
                view.mouseDragged(e2);
            }
        } catch (StaleViewException ex) {
            // OK
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.dispatchMouseEvent(e);
        if (!eventsEnabled) {
            return;
        }

        MouseEvent e2 = translateEvent(e);
        if (e2 != null) {
            view.mouseMoved(e2);
        }
    }

    @Override
    public void detach() {
        // Removes this panel's canvas mouse listeners and its view subscription before the base
        // detach runs.
        SpriteCanvas c = getParent();
        if (c != null) {
            c.removeMouseListener(this);
            c.removeMouseMotionListener(this);
        }
        view.events.removeListenerAndProxies(this);
        // The view is released only when this panel owns it; a view passed in by the caller stays
        // usable.
        if (detachOnDispose) {
            view.release();
        }
        wheelHandler = null;
        super.detach();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        super.dispatchMouseEvent(e);
        if (!eventsEnabled) {
            return;
        }

        MouseWheelEvent e2 = translateWheelEvent(e);
        if (e2 != null) {
            wheelHandler.mouseWheelMoved(e2);
        }
    }

    public void setAnimated(boolean flag) {
        try {
            view.setAnimated(flag);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void addItem(ComponentHost item) {
        try {
            view.addItem(item);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void refresh() {
        if (view != null) {
            view.redraw();
        }
    }

    /**
     * Returns the view's scroll bar, or null if the view throws StaleViewException.
     */
    public ScrollbarApi getModel() {
        try {
            return view.scrollBar;
        } catch (StaleViewException e) {
        }
        return null;
    }

    public void setLabelFont(Font labelFont) {
        try {
            view.setFont(labelFont);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setGridColor(Color c) {
        try {
            view.setBackgroundColor(c);
        } catch (StaleViewException e) {
            // OK
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();

        // Events from any other source are dropped, so only the current view is relayed.
        if (source != view) {
            return;
        }

        String propertyName = e.getPropertyName();
        if ("SETBOUNDS".equals(propertyName)) {
            Object newValue = e.getNewValue();

            // A SETBOUNDS event must carry a Rectangle as its new value.
            Rectangle rectangle = (Rectangle)newValue;
            Point pt = rectangle.getLocation();

            // For an anchor other than top-left, the point goes through applyAnchorToPoint twice
            // with the widget's size: first with TOP_LEFT, then with the opposite of the sprite's
            // anchor.
            if (getAnchor() != Anchor2.TOP_LEFT) {
                int sz = getWidgetWidth();
                int ovr = getWidgetHeight();

                applyAnchorToPoint(pt, Anchor2.TOP_LEFT, sz, ovr);
                applyAnchorToPoint(pt, getAnchor().opposite(), sz, ovr);
            }

            Point2 p = new Point2(pt.x, pt.y);
            // The adjusted point is handed to addStep.
            addStep(p);
        } else if ("text".equals(propertyName) && getParent() != null) {
            // the view is drawn by the canvas, which paints its new text only when asked
            getParent().requestRepaint();
        }

        // Every event from the view, handled above or not, is fired again to this panel's own
        // listeners.
        dispatcher.firePropertyChange(e);

    }

    public void removeItem(ComponentHost item) {
        try {
            view.removeItem(item);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setBorderColor(Color c) {
        try {
            view.setTitleColor(c);
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setSnapEnabled(boolean flag) {
        try {
            view.setSnapEnabled(flag);
        } catch (StaleViewException e) {
            // OK
        }
    }

    /**
     * Sets the clip margins used by paintSelf.
     */
    public void setOffset(int xarg, int yarg) {
        try {
            this.offsetX = xarg;
            this.offsetY = yarg;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setEventsEnabled(boolean flag) {
        try {
            this.eventsEnabled = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void clearAll() {
        try {
            view.clear();
        } catch (StaleViewException e) {
            // OK
        }
    }

    /**
     * May return null only if the view field is null; the constructors always set it.
     */
    public TextLabel2 getView() {
        return view;
    }

    @Override
    public void collectImages(Set entries) {
        if (view != null) {
            view.setEntries(entries);
        }
    }

    @Override
    public boolean hasValue() {
        return eventsEnabled;
    }

    @Override
    public void dispatchMouseEvent(MouseEvent e) {
        // The base widget handles the raw event; translated to the content, it is then posted to
        // the system event queue.
        super.dispatchMouseEvent(e);
        final MouseEvent e2 = translateEvent(e);
        if (e2 != null) {
            // The translated event's source must be a Component for the direct dispatch below.
            final Component comp = (Component)e2.getSource();

            try {
                EventQueue queue =
                        AppletUtils.getToolkit().getSystemEventQueue();
                queue.postEvent(e2);
            } catch (Exception ex) {
                // If getting or posting to the system queue fails, the event is dispatched at once
                // on the calling thread instead.
                comp.dispatchEvent(e2);
            }
        }
    }

    public void setLayer(int layerArg) {
        try {
            view.setLayer(layerArg);
        } catch (StaleViewException e) {
        }
    }

    @Override
    public void paintBackground(GraphicsContext context) {
        // Runs the layout checks on every background paint, before the content is painted.
        updateLayout();
    }

    @Override
    public Dimension getPreferredSize() {
        try {
            Dimension d = super.getPreferredSize();

            // With fitHeight the width comes from the base size, or 0 when that is null, and the
            // height is the view's content height.
            if (fitHeight) {
                int h = 0;
                int w = d != null ? d.width : 0;

                h = getView().getContentHeight();

                return new Dimension(w, h);
            }
            return d;
        } catch (StaleViewException e) {
            // Returns null if the view throws StaleViewException.
            return null;
        }
    }

    public void updateLayout() {

        // Applies only when a tooltip owner exists.
        if (fitHeight && getTooltipOwner() != null) {
            int h = getView().getContentHeight();

            // Odd heights are rounded up, for example 37 becomes 38.
            if (h % 2 > 0) {
                h++;
            }

            // A content height of 0 or less is ignored.
            if (h > 0) {
                int oldHeight = Math.max(0, getWidgetHeight());
                if (h != oldHeight) {
                    int w = getWidgetWidth();

                    // The new size goes to hitTestBorder and a SIZE event reports the old and new
                    // heights, for example 30 and 38.
                    hitTestBorder(w, h);

                    dispatcher.firePropertyChange(
                                                  new PropertyChangeEvent(
                                                                          this,
                                                                          "SIZE",
                                                                          oldHeight,
                                                                          h));
                }
            }
        }

        if (syncSize) {
            int w0 = super.getWidgetWidth();
            int h0 = super.getWidgetHeight();

            int w1 = view.getWidth();
            int h1 = view.getHeight();

            // The widget follows the view.
            if (w0 != w1 || h0 != h1) {
                hitTestBorder(w1, h1);
            }
        }

        if (autoResize) {
            int w0 = getWidgetWidth();
            int h0 = getWidgetHeight();

            int w1 = view.getWidth();
            int h1 = view.getHeight();

            // The reverse direction: the view and its content follow the widget, then relayout.
            if (w0 != w1 || h0 != h1) {
                view.setGeometry(w0, h0);
                view.setSize(w0, h0);
                view.smiley.setSize(w0, h0);
                view.smiley.relayout(true);
            }
        }

        if (limitHeight) {

            int h = getWidgetHeight();

            int contentHeight = view.getContentHeight();
            // Grows only while the content is taller than the widget and the widget is below
            // maxSize. For example, widget 100, content 250 and maxSize 200 give 200; on the next
            // pass 200 is not below 200, so growth stops.
            boolean refresh = contentHeight > h && h < maxSize;
            if (refresh) {
                hitTestBorder(getWidgetWidth(), Math.min(contentHeight, maxSize));
                if (refreshOnLimit) {
                    // The view is flushed only on a pass that grows the widget.
                    view.flush();
                }
            }
        }
    }

    public void setFitHeight(boolean flag) {
        try {
            this.fitHeight = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    @Override
    public PropertyChangeSupport changeSupport() {
        return dispatcher;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public void onInit() {
        SpriteCanvas c = getParent();
        TextLabel2 panel = getView();
        if (c != null && panel != null) {
            c.addKeyListener(panel);
        }
    }

    @Override
    public void onDispose() {
        SpriteCanvas c = getParent();
        TextLabel2 panel = getView();
        if (c != null && panel != null) {
            c.removeKeyListener(panel);
        }
    }

    public void setCursorFixed(boolean flag) {
        try {
            this.cursorFixed = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public void setDetachOnDispose(boolean flag) {
        try {
            detachOnDispose = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public boolean isDetachOnDispose() {
        return detachOnDispose;
    }

    @Override
    public void setParent(SpriteCanvas n) {
        super.setParent(n);
        // A null parent leaves the view attached to its previous canvas.
        if (view != null) {
            if (n != null) {
                view.attach(n);
                view.smiley.setHost(n);
                // The content's parent is the canvas's focus owner, or the canvas itself when
                // nothing holds focus.
                Component focusComp = n.getFocusOwner();

                if (focusComp == null) {
                    focusComp = n;
                }

                view.smiley.setContentParent(focusComp);
            }
        }
    }

    public void setSyncSize(boolean flag) {
        try {
            this.syncSize = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }

    public boolean isSyncSize() {
        return syncSize;
    }

    public void setAutoResize(boolean flag) {
        try {
            this.autoResize = flag;
        } catch (StaleViewException e) {
            // OK
        }
    }
}
