/*
 * Embeds a live AWT component as a sprite on a SpriteCanvas, painting it into the canvas graphics
 * and forwarding key, wheel and mouse input to it. During painting, paintSelf reads the canvas
 * transform and reports screen position to PositionListener components. When unscaled, it moves
 * the real component to device coordinates and cancels the transform's scale. It then draws an
 * optional image or colour layer, clips, paints the component and restores the graphics state.
 * While the canvas is dirty, it also draws orange outlines and a capped history of mouse points.
 * onInit and onDispose run type-specific setup and teardown on the component, choosing by its
 * concrete class.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key input arrives from the host canvas rather than the component itself, because the constructor
 * registers this pane as the canvas's key listener.
 */
public class ScaledComponentPane extends Sprite implements KeyListener, ResultConsumer, MouseWheelListener, ParentWindowProvider {

    /**
     * Canvas passed at construction; it holds the key-listener registration and is asked for focus
     * (canFocus) and the dirty flag.
     */
    private SpriteCanvas host;
    /**
     * Painting, input forwarding and pick tests dereference this without a null check, so a
     * component must be attached before they run.
     */
    private Component component;
    /**
     * When true, paintSelf draws the image or background layer before the component.
     */
    private boolean overlayEnabled = false;
    /**
     * Passed to GraphicsUtil.setAlpha while the overlay image is drawn, then the earlier value is
     * put back.
     */
    private float scale = 1.0F;
    private AnimatedImage imageSource = null;
    private Color normalColor = null;
    private Color selectedColor = null;
    private Color gridColor = null;
    /**
     * True paints the component under the canvas transform; false places it at device size and
     * undoes the scale. The constructor sets it to true.
     */
    private boolean scaled;
    /**
     * Insertion order lets dispatchMouseEvent evict the oldest recorded point first once more than
     * 50 are stored.
     */
    private final Map<Point, Color> markers = Collections.synchronizedMap(new LinkedHashMap<Point, Color>());

    public ScaledComponentPane(int id, SpriteCanvas canvas, String name, int width, int height, Component component) {
        this(id, canvas, name, component);
        // Runs after the delegated constructor, so any component is already attached when the
        // border is set.
        hitTestBorder(width, height);
    }

    public ScaledComponentPane(int depth, SpriteCanvas spritecanvas, String name, Component component) {
        super(depth, name);
        // Listening to its own resizes lets componentResized keep the wrapped component at the
        // widget's size.
        addComponentListener(this);
        host = spritecanvas;
        // With a null component the sprite keeps its inherited width and height.
        if(component != null)
            attachComponent(component);
        scaled = true;
        // The canvas, not the component, receives key input, so key events only reach the
        // component through the forwarding methods below.
        spritecanvas.addKeyListener(this);
        setEventListener(this);
    }

    /**
     * Copies the component's current size into the sprite once; later size changes of the
     * component are not picked up here.
     */
    public void attachComponent(final Component component1) {
        component = component1;
        width = component1.getWidth();
        height = component1.getHeight();
    }

    @Override
    public void detach() {
        try {
            // The key listener is removed before the sprite detaches, so a detached pane stops
            // receiving canvas keys.
            host.removeKeyListener(this);
            super.detach();
        } catch(RuntimeFailure2 ignored) {}
    }

    public void setOverlayEnabled(boolean flag) {
        try {
            overlayEnabled = flag;
        } catch(RuntimeFailure2 ignored) {}
    }

    public void setImageSource(AnimatedImage image) {
        try {
            imageSource = image;
        } catch(RuntimeFailure2 ignored) {}
    }

    public void setColors(Color normal, Color grid) {
        try {
            // Passing null as the selected colour makes focus use the normal colour too.
            setColorScheme(normal, null, grid);
        } catch(RuntimeFailure2 ignored) {}
    }

    public void setColorScheme(Color normal, Color selected, Color grid) {
        try {
            normalColor = normal;
            // Falling back to normal means the fill does not change on focus unless a distinct
            // selected colour is given.
            selectedColor = selected != null ? selected : normal;
            gridColor = grid;
        } catch(RuntimeFailure2 ignored) {}
    }

    public void setScaled(boolean flag) {
        try {
            scaled = flag;
        } catch(RuntimeFailure2 ignored) {}
    }

    @Override
    public void paintSelf(GraphicsContext graphicscontext) {
        SpriteCanvas spritecanvas = getParent();
        // Debug outline for a dirty canvas: an orange frame with both diagonals; clearing the clip
        // lets it draw outside the previous clip.
        if(spritecanvas != null && spritecanvas.isDirty()) {
            Graphics2D graphics2d = graphicscontext.getGraphics();
            graphics2d.setColor(Color.ORANGE);
            graphics2d.setStroke(new BasicStroke(2.0F));
            graphics2d.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());
            graphics2d.drawLine(0, 0, getWidgetWidth(), getWidgetHeight());
            graphics2d.drawLine(0, getWidgetHeight(), getWidgetWidth(), 0);
            graphics2d.setClip(null);
        }
        Graphics2D g = graphicscontext.getGraphics();
        // Clip saved here is put back in the finally block after the component paints.
        Shape shape = g.getClip();
        AffineTransform transform = graphicscontext.getTransform();
        AffineTransform transform1 = transform;
        int width = getWidgetWidth();
        int height = getWidgetHeight();
        double scaleX = transform1.getScaleX();
        double scaleY = transform1.getScaleY();
        // Screen position is the transform's translation plus the canvas location, e.g. translate
        // (30,40) with the canvas at (100,200) reports (130,240).
        if(component instanceof PositionListener) {
            int screenX = (int)transform1.getTranslateX();
            int screenY = (int)transform1.getTranslateY();
            if(spritecanvas != null) {
                screenX += spritecanvas.getX();
                screenY += spritecanvas.getY();
            }
            PositionListener listener = (PositionListener)component;
            listener.onPositionChanged(screenX, screenY);
        }
        if(!scaled) {
            // place the real component at device size and position, then paint without the transform's scale
            int deviceWidth = (int)(getWidgetWidth() * scaleX);
            width = deviceWidth;
            int deviceHeight = (int)(getWidgetHeight() * scaleY);
            height = deviceHeight;
            Component component1 = component;
            final int k1 = deviceWidth;
            final int l1 = deviceHeight;
            final int i2 = (int)transform1.getTranslateX();
            final int j2 = (int)transform1.getTranslateY();
            final Rectangle bounds = component1.getBounds();
            // Bounds are captured now, and an update is queued only when size or position differs,
            // so repeated paints with unchanged geometry schedule nothing.
            if(bounds.width != deviceWidth || bounds.height != deviceHeight || bounds.x != i2 || bounds.y != j2) {
                AppletUtils.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // A size change needs setBounds; if only the position moved, setLocation
                        // is enough.
                        if(bounds.width != k1 || bounds.height != l1)
                            componentOf(ScaledComponentPane.this).setBounds(i2, j2, k1, l1);
                        else
                            componentOf(ScaledComponentPane.this).setLocation(i2, j2);
                    }
                });
            }
            // Cancels the transform's scale so the component draws in device pixels; the finally
            // block reapplies scaleX and scaleY.
            g.scale(1.0D / scaleX, 1.0D / scaleY);
        }
        try {
            if(overlayEnabled)
                paintLayer(g, width, height);
            // The component is confined to its own area, intersected with any existing clip so it
            // never draws outside what the caller allowed.
            Rectangle rect = new Rectangle(0, 0, width, height);
            Rectangle clipBounds = g.getClip() != null ? g.getClip().getBounds() : null;
            if(clipBounds != null)
                rect = rect.intersection(clipBounds);
            g.setClip(rect);
            g.setStroke(new BasicStroke(1.0F));
            try {
                // Exceptions from the component's paint are printed and swallowed, so the finally
                // block still restores scale and clip.
                component.paint(g);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } finally {
            if(!scaled)
                g.scale(scaleX, scaleY);
            g.setClip(shape);
        }
        if(isVisibleIn(graphicscontext))
            graphicscontext.setCursor(component.getCursor());
        if(spritecanvas != null && spritecanvas.isDirty()) {
            g.setColor(Color.ORANGE);
            g.setStroke(new BasicStroke(2.0F));
            g.drawRect(0, 0, getWidgetWidth(), getWidgetHeight());
            g.drawLine(0, 0, getWidgetWidth(), getWidgetHeight());
            g.drawLine(0, getWidgetHeight(), getWidgetWidth(), 0);
            g.setClip(null);
            // Each recorded point is converted to local coordinates and drawn as a 4-pixel circle
            // centred on it.
            for(Iterator iterator = markers.keySet().iterator(); iterator.hasNext();) {
                Point point = (Point)iterator.next();
                Color color = markers.get(point);
                if(color != null) {
                    g.setColor(color);
                    Point2D point2d = toLocalPoint2D(point.x, point.y);
                    g.drawOval((int)point2d.getX() - 2, (int)point2d.getY() - 2, 4, 4);
                }
            }

        } else if(!markers.isEmpty())
            markers.clear();
    }

    /**
     * The image is used only once fully loaded; until then the colour background is drawn instead.
     */
    private final void paintLayer(Graphics2D graphics2d, int width, int height) {
        try {
            if(imageSource != null && imageSource.isFullyLoaded())
                paintImage(graphics2d, width, height);
            else
                paintBackground(graphics2d, width, height);
        } catch(RuntimeFailure2 ignored) {}
    }

    private final void paintBackground(Graphics2D graphics2d, int width, int height) {
        SpriteCanvas spritecanvas = getParent();
        // The selected colour applies when the parent canvas reports this pane can take focus.
        if(spritecanvas != null && spritecanvas.canFocus(this))
            graphics2d.setColor(selectedColor);
        else
            graphics2d.setColor(normalColor);
        graphics2d.fillRect(0, 0, width, height);
        graphics2d.setColor(gridColor);
        graphics2d.drawRect(0, 0, width, height);
        // Shifts the origin 2 pixels right for the drawing that follows in this paint, including
        // the component itself.
        graphics2d.translate(2, 0);
    }

    /**
     * Scales the image to cover the area, keeping its aspect by taking the larger ratio. For
     * example, a 200x100 area and a 100x100 image give ratios 2 and 1, so the image is drawn at
     * 200x200.
     */
    private final void paintImage(Graphics2D graphics2d, int width, int height) {
        float savedAlpha = GraphicsUtil.getScale(graphics2d);
        int imageWidth = imageSource.getWidth(null);
        int imageHeight = imageSource.getHeight(null);
        double ratio = (double)width / (double)imageWidth;
        double heightRatio = (double)height / (double)imageHeight;
        ratio = Math.max(ratio, heightRatio);
        GraphicsUtil.setAlpha(graphics2d, scale);
        graphics2d.drawImage(imageSource.getDisplayImage(), 0, 0, (int)Math.round((double)imageWidth * ratio), (int)Math.round((double)imageHeight * ratio), null);
        GraphicsUtil.setAlpha(graphics2d, savedAlpha);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mousewheelevent) {
        // Stays true only when the component has no wheel listeners; only then does an
        // EventProcessor receive the event directly.
        boolean flag = true;
        MouseWheelListener amousewheellistener[] = component.getMouseWheelListeners();
        MouseWheelListener amousewheellistener1[] = amousewheellistener;
        for(int i = 0; i < amousewheellistener1.length; i++) {
            MouseWheelListener mousewheellistener = amousewheellistener1[i];
            flag = false;
            mousewheellistener.mouseWheelMoved(mousewheelevent);
        }

        if(flag && (component instanceof EventProcessor))
            ((EventProcessor)component).processEvent(mousewheelevent);
    }

    @Override
    public void keyPressed(KeyEvent keyevent) {
        try {
            // Keys are forwarded only while the host says this pane can take focus. The source is
            // rewritten so the component's handlers see themselves as the source.
            if(host.canFocus(this)) {
                keyevent.setSource(component);
                // An EventProcessor handles the event itself; otherwise each registered key
                // listener is called in order.
                if(component instanceof EventProcessor)
                    ((EventProcessor)component).processEvent(keyevent);
                else {
                    KeyListener akeylistener[] = component.getKeyListeners();
                    KeyListener akeylistener1[] = akeylistener;
                    for(int i = 0; i < akeylistener1.length; i++)
                        akeylistener1[i].keyPressed(keyevent);

                }
            }
        } catch(RuntimeFailure2 ignored) {}
    }

    @Override
    public void keyReleased(KeyEvent keyevent) {
        // Same routing as keyPressed, but here RuntimeFailure2 is not caught.
        if(host.canFocus(this)) {
            keyevent.setSource(component);
            if(component instanceof EventProcessor)
                ((EventProcessor)component).processEvent(keyevent);
            else {
                KeyListener akeylistener[] = component.getKeyListeners();
                KeyListener akeylistener1[] = akeylistener;
                for(int i = 0; i < akeylistener1.length; i++)
                    akeylistener1[i].keyReleased(keyevent);

            }
        }
    }

    @Override
    public void keyTyped(KeyEvent keyevent) {
        try {
            if(host.canFocus(this)) {
                keyevent.setSource(component);
                if(component instanceof EventProcessor)
                    ((EventProcessor)component).processEvent(keyevent);
                else {
                    KeyListener akeylistener[] = component.getKeyListeners();
                    KeyListener akeylistener1[] = akeylistener;
                    for(int i = 0; i < akeylistener1.length; i++)
                        akeylistener1[i].keyTyped(keyevent);

                }
            }
        } catch(RuntimeFailure2 ignored) {}
    }

    @Override
    public void collectImages(Set set) {
        // Image collection is delegated only when the component is itself a ResultConsumer.
        if(component instanceof ResultConsumer)
            ((ResultConsumer)component).collectImages(set);
    }

    @Override
    public boolean isPickable() {
        // Only the three component types that onInit and onDispose handle specially make the pane
        // pickable.
        return asActivator() != null || asToggler() != null || changeSupport() != null;
    }

    private final InputField asActivator() {
        return component instanceof InputField ? (InputField)component : null;
    }

    private final MirroredTextField asToggler() {
        return component instanceof MirroredTextField ? (MirroredTextField)component : null;
    }

    private final FilteredTextScrollPane changeSupport() {
        try {
            return component instanceof FilteredTextScrollPane ? (FilteredTextScrollPane)component : null;
        } catch(RuntimeFailure2 ignored) {
            return null;
        }
    }

    @Override
    public void onDispose() {
        try {
            InputField inputField = asActivator();
            if(inputField != null) {
                inputField.detach();
                return;
            }
            MirroredTextField mirroredField = asToggler();
            if(mirroredField != null) {
                mirroredField.unlinkMirror();
                return;
            }
            FilteredTextScrollPane scrollPane = changeSupport();
            if(scrollPane != null) {
                scrollPane.resetEditor();
                return;
            }
            if(component instanceof EventProcessor) {
                EventProcessor processor = (EventProcessor)component;
                processor.processEvent(new FocusEvent(component, 1005));
            }
        } catch(RuntimeFailure2 ignored) {}
    }

    @Override
    public void onInit() {
        InputField inputField = asActivator();
        if(inputField != null) {
            inputField.attach();
            return;
        }
        MirroredTextField mirroredField = asToggler();
        if(mirroredField != null) {
            mirroredField.linkMirror();
            return;
        }
        FilteredTextScrollPane scrollPane = changeSupport();
        if(scrollPane != null) {
            scrollPane.useInnerArea();
            return;
        }
        if(component instanceof EventProcessor) {
            EventProcessor processor = (EventProcessor)component;
            processor.processEvent(new FocusEvent(component, 1004));
        }
    }

    @Override
    public void dispatchMouseEvent(MouseEvent mouseevent) {
        // A null from translateMouseEvent means the event is not for the component, and it is
        // dropped with no marker recorded.
        MouseEvent mouseevent1 = translateMouseEvent(component, mouseevent);
        if(mouseevent1 != null) {
            if(host != null && host.isDirty()) {
                // Stores the untranslated point, then removes the oldest entries until no more
                // than 50 remain.
                markers.put(mouseevent.getPoint(), Color.CYAN);
                for(; markers.size() > 50; markers.remove(markers.keySet().iterator().next()));
            }
            component.dispatchEvent(mouseevent1);
        }
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public Frame getParentWindow() {
        // No host means no window; otherwise the enclosing frame is looked up from the canvas.
        return host == null ? null : AppletUtils.findParentFrame(host);
    }

    @Override
    public Cursor getCursor() {
        try {
            // The component's cursor takes precedence; the sprite's own cursor is used only when
            // none is attached.
            return component != null ? component.getCursor() : super.getCursor();
        } catch(RuntimeFailure2 ignored) {
            return null;
        }
    }

    @Override
    public void componentResized(ComponentEvent componentevent) {
        if(component != null) {
            // The component sits at the pane's origin and matches the widget size; doLayout lets
            // its children follow.
            component.setBounds(0, 0, getWidgetWidth(), getWidgetHeight());
            component.doLayout();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        // The sprite's own preferred size wins; the component's is used only when that is null,
        // and null results when neither exists.
        return dimension != null ? dimension : component != null ? component.getPreferredSize() : null;
    }

    @Override
    public void setParent(SpriteCanvas spritecanvas) {
        super.setParent(spritecanvas);
        if(spritecanvas != null) {
            // A TabButton component is given the new canvas's current focus owner as its paint
            // target.
            Component component1 = spritecanvas.getFocusOwner();
            if(component instanceof TabButton)
                ((TabButton)component).setPaintTarget(component1);
        }
    }

    public void setScale(float f) {
        try {
            scale = f;
        } catch(RuntimeFailure2 ignored) {}
    }

    /**
     * Static accessor used by the queued Runnable in paintSelf to reach the wrapped component when
     * it runs.
     */
    public static Component componentOf(ScaledComponentPane scaledcomponentpane) {
        return scaledcomponentpane.component;
    }
}
