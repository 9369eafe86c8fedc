package unnamed;

import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing component that paints a set of {@link Sprite}s in depth order. A sprite whose lookup name
 * names another sprite is painted inside that sprite, with the parent's centre as its origin. The
 * canvas tracks the mouse for hover states, hands mouse events to the sprites under the pointer,
 * and reports a click on a named hover sprite as an action command with the sprite's name.
 */
public class SpriteCanvas extends JComponent implements ComponentHost, StepListener, EventFilter, SpriteCanvasHost, Countable {

    /**
     * Hands out the image observers that sprites draw with.
     */
    public interface ImageLoadObserver extends ImageListener {
        ImageObserver observeImage(Image image);

        ImageObserver observeSprite(AnimatedImage image);
    }

    /**
     * Picks the sprites that take mouse wheel events: those listening for the wheel and those
     * hosting a component.
     */
    public static class MouseWheelFilter implements Filter2 {
        @Override
        public boolean test(Object value) {
            // Anything but a sprite fails, so the filter can run over mixed lists.
            if (!(value instanceof Sprite)) {
                return false;
            }
            Sprite sprite = (Sprite) value;
            // Hosted components take the wheel too, whether they listen for it or not.
            return sprite.getEventListener() instanceof MouseWheelListener || sprite.getComponent() != null;
        }
    }

    /** Deepest nesting painted (the hall of fame's achievement images lie 6 deep); each level uses two of the context's save slots. */
    private static final int MAX_NESTING = 7;

    private final ClientContext context;
    private final ImageLoadObserver observerHost = new Observers();
    private final Object lock = new Object();
    private final Vector<Sprite> sprites;
    private final Vector<Sprite> queued = new Vector<>();
    private final List<ImageRenderer> renderers = new CopyOnWriteArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Component, ComponentFactory> factories = new IdentityHashMap<>();
    private final Map<Component, Sprite> componentSprites = new IdentityHashMap<>();
    private final TaskQueue audio = new TaskQueue();
    private final List<String> audioNames = new CopyOnWriteArrayList<>();
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());

    private EventListener primaryListener;
    private Filter2 activeFilter;
    private int canvasWidth;
    private int canvasHeight;
    private Dimension fixedSize;
    /** Set by a board that fits its canvas into the component's size (see MainFrame.onResizeTick). */
    private boolean scaleToFit;
    private boolean paintEnabled = true;
    /** Set once something outside steps the canvas (the channel windows' stages); with painting off only it paints then. */
    private volatile boolean stepped;
    private boolean autoRepaint;
    private boolean inputEnabled = true;
    private boolean debug;
    private boolean sortPending;
    private volatile boolean needsPaint = true;
    private volatile int updateDepth;
    private long paintCount;
    private Color[] backgroundColors;
    private Container wrapper;
    private Component focusOwner;
    private Sprite focused;
    private volatile Sprite hoverSprite;
    private Map lastProperties = new HashMap();
    private Vector<Sprite> hovered = new Vector<>();
    private int mouseX = Integer.MIN_VALUE;
    private int mouseY = Integer.MIN_VALUE;
    private boolean mousePressed;
    private int layer;
    private float rotation;
    private int frameDelay = 15;
    private boolean borderVisible = true;
    /** Sprites by name while a paint is running. */
    private Map<String, Sprite> paintIndex;

    public SpriteCanvas(ClientContext context, int width, int height) {
        this(context, width, height, 100);
    }

    public SpriteCanvas(ClientContext context, int width, int height, int capacity) {
        this.context = context;
        this.canvasWidth = width;
        this.canvasHeight = height;
        // Capacity is clamped to 10 to 10000; 5 gives 10, 50000 gives 10000.
        this.sprites = new Vector<>(Math.min(Math.max(capacity, 10), 10000));
        setOpaque(true);
        setFocusable(true);
        setSize(width, height);
        Mouse mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
        addKeyListener(new Keys());
        // Each paint that wants a next frame restarts the timer, so it never fires on its own.
        frameTimer.setRepeats(false);
    }

    /**
     * A canvas of the given size whose drawing buffer may grow to bufferWidth by bufferHeight.
     */
    public SpriteCanvas(ClientContext context, int width, int height, int bufferWidth, int bufferHeight) {
        this(context, width, height, 100);
    }

    // ---------------------------------------------------------------- sprites

    public void addSprite(Sprite sprite) {
        synchronized (lock) {
            // Adding a sprite that is already there does nothing, not even onInit.
            if (!sprites.contains(sprite)) {
                // in the list before its parent is set, so what it adds on attach (a shop card's price) lies above it
                insertByDepth(sprite);
                sprite.setParent(this);
                sprite.onInit();
                sprite.refreshSteps();
            }
        }
        requestRepaint();
    }

    private final void insertByDepth(Sprite sprite) {
        int i = sprites.size();
        // Walks back from the end past deeper sprites only, so a new sprite lands after the ones
        // of equal depth; depths 1, 3, 3, 5 take a new 3 at index 3.
        while (i > 0 && sprites.get(i - 1).getDepth() > sprite.getDepth()) {
            i--;
        }
        sprites.add(i, sprite);
    }

    public void addChild(Sprite sprite) {
        addSprite(sprite);
    }

    public void addWidget(Sprite sprite) {
        addSprite(sprite);
    }

    /**
     * Holds a sprite back until {@link #flushQueue()} adds all queued sprites at once.
     */
    public void queueSprite(Sprite sprite) {
        // Outside the lock; the Vector keeps a single add consistent, and flushQueue clears the
        // queue under the lock.
        queued.add(sprite);
    }

    public void flushQueue() {
        synchronized (lock) {
            for (Sprite sprite : queued) {
                if (!sprites.contains(sprite)) {
                    sprite.setParent(this);
                    // Appended without insertByDepth; sortPending makes the next paint sort the
                    // list by depth.
                    sprites.add(sprite);
                    sprite.onInit();
                    sprite.refreshSteps();
                }
            }
            queued.clear();
            sortPending = true;
        }
        requestRepaint();
    }

    public void removeSprite(Sprite sprite) {
        if (sprite == null) {
            return;
        }
        synchronized (lock) {
            if (sprites.remove(sprite)) {
                // Focus is dropped together with the sprite so canFocus lets other sprites take it
                // again.
                if (focused == sprite) {
                    focused = null;
                }
                // onDispose runs while the sprite still has this canvas as parent.
                sprite.onDispose();
                sprite.setParent(null);
            }
        }
        requestRepaint();
    }

    public void removeItem(Sprite sprite) {
        removeSprite(sprite);
    }

    public void removeWidget(Sprite sprite) {
        removeSprite(sprite);
    }

    public Sprite getSprite(String name) {
        if (name == null) {
            return null;
        }
        Map<String, Sprite> index = paintIndex;
        // Only the painting thread holds the lock while the index is set; other threads search the
        // list.
        if (index != null && Thread.holdsLock(lock)) {
            return index.get(name);
        }
        synchronized (lock) {
            for (Sprite sprite : sprites) {
                if (name.equals(sprite.getName())) {
                    return sprite;
                }
            }
        }
        return null;
    }

    public Sprite getGroup(String name) {
        return getSprite(name);
    }

    public Sprite findWidget(String name) {
        return getSprite(name);
    }

    public List<Sprite> getSprites(String[] names) {
        List<Sprite> result = new ArrayList<>();
        for (String name : names) {
            Sprite sprite = getSprite(name);
            if (sprite != null) {
                result.add(sprite);
            }
        }
        return result;
    }

    /**
     * Creates an empty group sprite with the given name inside the parent group (or at top level
     * for null) and adds it.
     */
    public Sprite addNamedItem(String name, String parentName) {
        Sprite group = new Group(name);
        group.setLookupName(parentName);
        addSprite(group);
        return group;
    }

    public Sprite createItem(String name) {
        return addNamedItem(name, null);
    }

    public Sprite createGroup(String name) {
        return addNamedItem(name, null);
    }

    public Sprite createGroup(String name, String parentName) {
        return addNamedItem(name, parentName);
    }

    /** Removes the named sprite together with everything inside it. */
    public void removeNamed(String name) {
        Sprite sprite = getSprite(name);
        if (sprite != null) {
            removeChildrenOf(name);
            removeSprite(sprite);
        }
    }

    /** Removes the named sprite with everything inside it and returns it (null if none). */
    public Sprite takeByName(String name) {
        // Looked up before removal, since afterwards the name finds nothing.
        Sprite sprite = getSprite(name);
        removeNamed(name);
        return sprite;
    }

    public void removeNamedItems(String name) {
        removeNamed(name);
    }

    public void removeByName(String name) {
        removeNamed(name);
    }

    public void removeWidget(String name) {
        removeNamed(name);
    }

    public void prepareRemoval(String name) {
        removeNamed(name);
    }

    /** Removes everything inside the named group but keeps the group. */
    public void removeChildrenOf(String name) {
        if (name == null) {
            return;
        }
        for (Sprite child : findPagesNamed(name)) {
            // Skipping a child named like the group itself keeps a sprite that names itself its
            // parent from recursing without end.
            if (child.getName() != null && !child.getName().equals(name)) {
                // Depth-first, so nested groups are emptied before their group sprite goes.
                removeChildrenOf(child.getName());
            }
            removeSprite(child);
        }
    }

    public void clearGroup(String name) {
        removeChildrenOf(name);
    }

    /** Removes everything inside the named group, and the group sprite itself if there is one. */
    public void removeGroup(String name) {
        removeChildrenOf(name);
        Sprite group = getSprite(name);
        if (group != null) {
            removeSprite(group);
        }
    }

    /** Makes sure a group of this name exists inside the parent group, creating or moving it. */
    public void setGroupFilter(String name, String parentName) {
        // Looked up twice; the second lookup relies on the sprite still being there between the
        // two.
        if (getSprite(name) == null) {
            addNamedItem(name, parentName);
        } else {
            getSprite(name).setLookupName(parentName);
            requestRepaint();
        }
    }

    public void forwardToLayers(String name) {
        removeChildrenOf(name);
    }

    public void clearBothLayers() {
        synchronized (lock) {
            // Iterates a copy because removeSprite changes the list; the lock is reentrant.
            for (Sprite sprite : new ArrayList<>(sprites)) {
                removeSprite(sprite);
            }
            queued.clear();
        }
    }

    /** The sprites directly inside the named group. */
    public List<Sprite> findPagesNamed(String name) {
        List<Sprite> result = new ArrayList<>();
        synchronized (lock) {
            for (Sprite sprite : sprites) {
                // A null name matches nothing here, unlike alignChildren where null means top
                // level.
                if (name != null && name.equals(sprite.getLookupName())) {
                    result.add(sprite);
                }
            }
        }
        return result;
    }

    /** The sprites that pass the filter; a null filter passes all. */
    public Vector<Sprite> getItems(Filter2 filter) {
        Vector<Sprite> result = new Vector<>();
        synchronized (lock) {
            for (Sprite sprite : sprites) {
                if (filter == null || filter.test(sprite)) {
                    result.add(sprite);
                }
            }
        }
        return result;
    }

    public List<Sprite> findPagesMatching(Filter2 filter) {
        return getItems(filter);
    }

    public List<Sprite> pagesMatching(Filter2 filter) {
        return getItems(filter);
    }

    /**
     * The sprites under the point that pass the filter, topmost first; sprites are hit where
     * they were last painted.
     */
    public Vector<Sprite> findSprites(int x, int y, Filter2 filter) {
        Vector<Sprite> result = new Vector<>();
        synchronized (lock) {
            // Walks from the top of the depth order down, so the topmost sprite comes first.
            for (int i = sprites.size() - 1; i >= 0; i--) {
                Sprite sprite = sprites.get(i);
                Keyframe step = sprite.getCurrentStep();
                // a sprite counts as shown while set visible or while its step draws it (a step that moved it after it was hidden)
                boolean shown = sprite.isHidden() || step != null && step.opacity > 0 && step.opacity != Keyframe.UNSET;
                if (shown && sprite.isClickable() && sprite.hitTest(x, y)
                        && (filter == null || filter.test(sprite))) {
                    result.add(sprite);
                }
            }
        }
        return result;
    }

    public Vector<Sprite> getSpritesAt(int x, int y) {
        return findSprites(x, y, getDefaultFilter());
    }

    public Vector<Sprite> pagesAt(int x, int y) {
        return findSprites(x, y, getDefaultFilter());
    }

    public Filter2 getDefaultFilter() {
        // Groups are left out, so only sprites that draw something are hit.
        return value -> value instanceof Sprite && !(value instanceof Group);
    }

    public void setActiveFilter(Filter2 filter) {
        this.activeFilter = filter;
    }

    /** The screen position of the sprite's centre where it was last painted. */
    public Point findLocationOf(Sprite sprite) {
        Point p = sprite.getGlobalPosition();
        // Centre of the last painted position; a sprite at 10, 20 sized 40 by 30 gives 30, 35, and
        // one never painted gives 0, 0.
        return p == null ? new Point() : new Point(p.x + sprite.getWidgetWidth() / 2, p.y + sprite.getWidgetHeight() / 2);
    }

    /**
     * Moves the sprites of the pivot's group that sit below it by deltaY.
     */
    public void alignChildren(Sprite pivot, int deltaY, boolean unused, boolean includeSize) {
        Keyframe pivotStep = pivot.getTopStep();
        if (pivotStep == null) {
            return;
        }
        // With includeSize the limit is the pivot's lower edge rather than its centre.
        int limit = pivotStep.posY + (includeSize ? pivot.getWidgetHeight() / 2 : 0);
        String group = pivot.getLookupName();
        synchronized (lock) {
            for (Sprite sprite : sprites) {
                Keyframe step = sprite.getTopStep();
                if (sprite != pivot && step != null && step.posY > limit
                        && (group == null ? sprite.getLookupName() == null : group.equals(sprite.getLookupName()))) {
                    // Queued as a new step, so the move animates from where the sprite stands.
                    sprite.queueStep(new Keyframe(step.posX, step.posY + deltaY));
                }
            }
        }
        requestRepaint();
    }

    /**
     * Places the sprites in rows of perRow (one row if perRow is 0 or less), the first centred at
     * x, y, each further one dx to the right, each row dy lower.
     */
    public void layoutList(List<? extends Sprite> list, int x, int y, int perRow, int dy) {
        layoutListAligned(list, x, y, perRow, list.isEmpty() ? 0 : list.get(0).getWidgetWidth(), dy, false);
    }

    public void layoutListAligned(List<? extends Sprite> list, int x, int y, int perRow, int dx, int dy,
            boolean centred) {
        int count = list.size();
        // Fewer sprites than perRow shrink the row, so centring uses the sprites that are really
        // there.
        int columns = perRow > 0 ? Math.min(perRow, count) : count;
        // Centring shifts the start back by half the row's span; 3 columns 40 apart start at x
        // minus 40.
        int startX = centred ? x - (columns - 1) * dx / 2 : x;
        for (int i = 0; i < count; i++) {
            int column = perRow > 0 ? i % perRow : i;
            int row = perRow > 0 ? i / perRow : 0;
            list.get(i).queueStep(new Keyframe(startX + column * dx, y + row * dy));
        }
        requestRepaint();
    }

    /**
     * Places the sprites side by side, each the previous one's width plus gap further right, the
     * first centred at x, y; rows of perRow (one row for 0 or less), each row the tallest sprite's
     * height plus gap lower.
     */
    public void arrangeGrid(List<? extends Sprite> list, int x, int y, int perRow, int gap) {
        layoutListSpaced(list, x, y, perRow, 0, gap);
    }

    /** As arrangeGrid, each further row starting rowShift further right than the one above. */
    public void layoutListSpaced(List<? extends Sprite> list, int x, int y, int perRow, int rowShift, int gap) {
        int cx = x;
        int cy = y;
        int row = 0;
        int rowHeight = 0;
        Sprite previous = null;
        for (int i = 0; i < list.size(); i++) {
            Sprite sprite = list.get(i);
            if (perRow > 0 && i > 0 && i % perRow == 0) {
                row++;
                // A new row starts again at x, shifted by rowShift per row, and drops by the
                // tallest sprite of the row above plus gap.
                cx = x + row * rowShift;
                cy += rowHeight + gap;
                rowHeight = 0;
                previous = null;
            } else if (previous != null) {
                // Each sprite's centre is half of each width plus the gap from the previous one;
                // widths 20 and 30 with gap 4 put the second 29 further right.
                cx += previous.getWidgetWidth() / 2 + gap + sprite.getWidgetWidth() / 2;
            }
            sprite.queueStep(new Keyframe(cx, cy));
            rowHeight = Math.max(rowHeight, sprite.getWidgetHeight());
            previous = sprite;
        }
        requestRepaint();
    }

    public void markDirty() {
        sortPending = true;
        requestRepaint();
    }

    public Object getLock() {
        return lock;
    }

    public Sprite getHoverSprite() {
        return hoverSprite;
    }

    public Point getOriginOffset() {
        return new Point(0, 0);
    }

    /** The clock that keyframes run on: System.nanoTime. */
    public long getTimeMicros() {
        return System.nanoTime();
    }

    // ---------------------------------------------------------------- focus

    public boolean hasFocus(Sprite sprite) {
        // A null sprite is never focused, even when nothing has focus.
        return focused == sprite && sprite != null;
    }

    public boolean isFocused(Sprite sprite) {
        return hasFocus(sprite);
    }

    public boolean canFocus(Sprite sprite) {
        // Any sprite may take focus while none holds it.
        return focused == null || focused == sprite;
    }

    public void setFocusedPage(Sprite sprite, boolean focus) {
        if (focus) {
            focused = sprite;
        } else if (focused == sprite) {
            focused = null;
        }
        requestRepaint();
    }

    public void clearFocus() {
        focused = null;
        requestRepaint();
    }

    public void setFocusOwner(Component owner) {
        this.focusOwner = owner;
    }

    public Component getFocusOwner() {
        return focusOwner != null ? focusOwner : this;
    }

    // ---------------------------------------------------------------- size

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getPanelWidth() {
        return canvasWidth;
    }

    public int getViewWidth() {
        return canvasWidth;
    }

    public int getViewHeight() {
        return canvasHeight;
    }

    public int getBaseWidth() {
        return canvasWidth;
    }

    public int getBaseHeight() {
        return canvasHeight;
    }

    public Dimension getCanvasSize() {
        return new Dimension(canvasWidth, canvasHeight);
    }

    public Dimension getViewSize() {
        return getCanvasSize();
    }

    public Dimension getBaseSize() {
        return getCanvasSize();
    }

    public Dimension getPreferredDimension() {
        return getCanvasSize();
    }

    public Rectangle getCanvasBounds() {
        return new Rectangle(0, 0, canvasWidth, canvasHeight);
    }

    public void setCanvasSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        requestRepaint();
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public void resizeCanvas(int width, int height) {
        setCanvasSize(width, height);
    }

    /** Fixes the canvas size and makes it the preferred, minimum and maximum size. */
    public void setFixedSize(int width, int height) {
        this.fixedSize = new Dimension(width, height);
        setCanvasSize(width, height);
        setPreferredSize(fixedSize);
        setMinimumSize(fixedSize);
        setMaximumSize(fixedSize);
    }

    // ---------------------------------------------------------------- listeners

    public void addRenderer(ImageRenderer renderer) {
        renderers.add(renderer);
        requestRepaint();
    }

    public void removeRenderer(ImageRenderer renderer) {
        renderers.remove(renderer);
        requestRepaint();
    }

    public void addHitListener(ImageRenderer renderer) {
        addRenderer(renderer);
    }

    public void attachTo(ImageRenderer renderer) {
        addRenderer(renderer);
    }

    public void addPaintListener(ImageRenderer renderer) {
        addRenderer(renderer);
    }

    public void addDrawable(ImageRenderer renderer) {
        addRenderer(renderer);
    }

    public void addListener(EventListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addActionListener(ActionListener listener) {
        addListener(listener);
    }

    public void addCanvasListener(EventListener listener) {
        addListener(listener);
    }

    public void attachEditor(EventListener listener) {
        addListener(listener);
    }

    public void register(EventListener listener) {
        addListener(listener);
    }

    public void registerListener(EventListener listener) {
        addListener(listener);
    }

    /** Sets the one listener that gets the canvas's actions, mouse and key events. */
    public void setListener(EventListener listener) {
        this.primaryListener = listener;
    }

    public void setActionListener(EventListener listener) {
        setListener(listener);
    }

    public void setCommandListener(ActionListener listener) {
        setListener(listener);
    }

    public void setInputListener(EventListener listener) {
        setListener(listener);
    }

    public void setEventHandler(EventListener listener) {
        setListener(listener);
    }

    public void setScreenListener(EventListener listener) {
        setListener(listener);
    }

    public void setMouseListener(EventListener listener) {
        setListener(listener);
    }

    public void setTextListener(EventListener listener) {
        setListener(listener);
    }

    public void setOwner(EventListener listener) {
        setListener(listener);
    }

    public void setHostFrame(EventListener listener) {
        setListener(listener);
    }

    private final List<EventListener> allListeners() {
        List<EventListener> all = new ArrayList<>(listeners);
        EventListener primary = primaryListener;
        if (primary != null && !all.contains(primary)) {
            // The primary listener hears events first and is not called twice if it is also
            // registered.
            all.add(0, primary);
        }
        return all;
    }

    /** Sends an action with the given command to the listeners. */
    public void fireAction(String command) {
        fireAction(this, command);
    }

    /** The same with its source: a clicked sprite is the source of its own click command. */
    public void fireAction(Object source, String command) {
        fireAction(source, command, 0);
    }

    /** The same with the click's modifiers (its button, Shift, Ctrl …), which the listeners read. */
    public void fireAction(Object source, String command, int modifiers) {
        ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command, modifiers);
        // Iterates a snapshot, so a listener may add or remove listeners while being called.
        for (EventListener l : allListeners()) {
            if (l instanceof ActionListener) {
                ((ActionListener) l).actionPerformed(event);
            }
        }
    }

    // ---------------------------------------------------------------- settings

    public void setPaintEnabled(boolean paintEnabled) {
        this.paintEnabled = paintEnabled;
        if (paintEnabled) {
            repaint();
        }
    }

    public void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint = autoRepaint;
        requestRepaint();
    }

    public void setForceRepaint(boolean force) {
        this.autoRepaint = force;
    }

    /** The pause between two animation frames in milliseconds. */
    public void setGap(int millis) {
        // At least 1 ms, so the timer never gets a zero delay.
        this.frameDelay = Math.max(1, millis);
    }

    public void setBackgroundColors(Color[] colors) {
        this.backgroundColors = colors;
        requestRepaint();
    }

    public void setPalette(Color[] colors) {
        setBackgroundColors(colors);
    }

    /**
     * Input methods (text composition) on the stage; mouse and keys still reach it (the profile
     * editor turns them off at its start and blocks input with an overlay of its own).
     */
    public void setInputEnabled(boolean enabled) {
        enableInputMethods(enabled);
    }

    public void setTrackingEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    /** Debug mode outlines the sprites. */
    public void setDirty(boolean debug) {
        this.debug = debug;
        requestRepaint();
    }

    public boolean isDirty() {
        return debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDebugMode() {
        return debug;
    }

    public void setWrapperContainer(Container wrapper) {
        this.wrapper = wrapper;
    }

    /** The layer this canvas sits on within its host. */
    public void setLineCount(int layer) {
        this.layer = layer;
    }

    /** Its layer, by which a label's input dispatcher orders it among its other targets. */
    @Override
    public int count() {
        return layer;
    }

    /** Rotation of the canvas in radians; pi marks a mirrored canvas. */
    public float getLineSpacing() {
        return rotation;
    }

    public void setLocked(boolean locked) {
        attributes.put("locked", locked);
    }

    public void setDraggable(boolean draggable) {
        attributes.put("draggable", draggable);
    }

    public void setCapturing(boolean capturing) {
        attributes.put("capturing", capturing);
    }

    public void setCached(boolean cached) {
        setDoubleBuffered(cached);
    }

    public void setBuffered(boolean buffered) {
        setDoubleBuffered(buffered);
    }

    public void setCompatMode(boolean compat) {
        attributes.put("compat", compat);
    }

    public void setPlainText(boolean plain) {
        attributes.put("plainText", plain);
    }

    public void setHeight(boolean flag) {
        attributes.put("height", flag);
    }

    public void setClipEnabled(boolean clip) {
        attributes.put("clip", clip);
    }

    public void setInteractive(boolean interactive) {
        this.inputEnabled = interactive;
    }

    public void putProperty(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public Object getProperty(String key) {
        return attributes.get(key);
    }

    public void setProperty(String key, Object value) {
        attributes.put(key, value);
    }

    /** The style handed to the smiley buttons of texts on this canvas: the canvas font. */
    public Object getTextStyle() {
        return getFont();
    }

    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
        requestRepaint();
    }

    public void setDoubleBuffering(boolean buffered) {
        setDoubleBuffered(buffered);
    }

    public void setPageCursor(Cursor cursor) {
        setCursor(cursor);
    }

    public ClientContext getEventSink() {
        return context;
    }

    public ClientContext getClientContext() {
        return context;
    }

    public ClientContext getSessionToken() {
        return context;
    }

    // ---------------------------------------------------------------- sound and timed tasks

    public TaskQueue getAudioPlayer() {
        return audio;
    }

    /** Plays the clip after delayMillis; a named clip can be stopped with {@link #clearAudio()}. */
    public void playAudio(AudioClip clip, long delayMillis, String name) {
        if (clip == null) {
            return;
        }
        // Unnamed clips share one name, so clearAudio cancels all of them together.
        String id = name != null ? name : "audio";
        audioNames.add(id);
        // Delay in ms turned into nanoseconds; 250 ms fires 250,000,000 ns after now.
        audio.schedule(new SoundPlayer(clip, AppletUtils.nanoTime() + delayMillis * 1_000_000L, id));
    }

    /** Plays the clip after delayMillis if the condition still holds then. */
    public void playAudioWith(final AudioClip clip, int delayMillis, String name, final Validatable condition) {
        if (clip == null) {
            return;
        }
        String id = name != null ? name : "audio";
        audioNames.add(id);
        audio.schedule(new GatedAudioClip(clip, AppletUtils.nanoTime() + delayMillis * 1_000_000L, id, condition));
    }

    public void clearAudio() {
        // Cancels every name ever scheduled since the last clear, including clips that have
        // already played.
        for (String name : audioNames) {
            audio.cancel(name);
        }
        audioNames.clear();
    }

    // ---------------------------------------------------------------- updates

    /** Holds back painting until {@link #endUpdate()}, at most timeoutMillis long. */
    public void beginUpdate(int timeoutMillis) {
        // Nested calls stack up; painting resumes only when every beginUpdate has been ended or
        // its timer has fired.
        updateDepth++;
        final int depth = updateDepth;
        AppletUtils.scheduleDelayed(timeoutMillis, () -> {
            // The timer only resets if no endUpdate has brought the depth below its own level;
            // with two open updates the first timer fires at depth 2 and still resets to 0.
            if (updateDepth >= depth) {
                updateDepth = 0;
                requestRepaint();
            }
        });
    }

    public void awaitIdle(int timeoutMillis) {
        beginUpdate(timeoutMillis);
    }

    /** Batch of changes: holds painting back until refresh(), at most millis long. */
    public void setAnimationDuration(int millis) {
        beginUpdate(millis);
    }

    public void setFrameDelay(int millis) {
        beginUpdate(millis);
    }

    public void setDelay(int millis) {
        beginUpdate(millis);
    }

    /** Ends a batch of changes begun by beginUpdate (or its aliases) and paints them. */
    public void refresh() {
        endUpdate();
    }

    public void endUpdate() {
        // Extra endUpdate calls leave the depth at 0 and just request a paint.
        if (updateDepth > 0) {
            updateDepth--;
        }
        requestRepaint();
    }

    /** Waits until the canvas has painted once more, or the time is up. */
    public void waitForPaint(long millis) {
        long until = System.currentTimeMillis() + millis;
        // The repaint is requested under the lock, but the paint itself needs the lock too, which
        // lock.wait releases while it waits.
        synchronized (lock) {
            long count = paintCount;
            repaint();
            while (paintCount == count) {
                // Waits again after a wakeup that came before the count changed, but never beyond
                // the deadline taken at the start.
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait by throwing InterruptException.
                    throw new InterruptException();
                }
            }
        }
    }

    public void reset() {
        clearBothLayers();
        renderers.clear();
        listeners.clear();
        primaryListener = null;
        clearAudio();
    }

    // ---------------------------------------------------------------- text fields

    /**
     * Adds a one-line text field with the given text, font size and size as a sprite named name
     * (a ScaledComponentPane at the given depth and position) and returns it; requestFocus gives it
     * the keyboard focus.
     */
    public TextInput createTextInput(int depth, String name, String text, int fontSize, int width, int height,
            Keyframe position, boolean requestFocus) {
        TextField field = new TextField(text);
        field.setFont(AppletUtils.getDefaultFont(false, false, fontSize));
        field.setSize(width, height);
        ScaledComponentPane pane = new ScaledComponentPane(depth, this, name, field);
        pane.addStep(position);
        addSprite(pane);
        if (requestFocus) {
            setFocusedPage(pane, true);
            // The canvas marks the pane focused before the field asks Swing for the keyboard
            // focus.
            field.requestFocusInWindow();
        }
        return field;
    }

    public TextInput createLabel(int depth, String name, String text, int fontSize, int width, int height,
            Keyframe position, boolean requestFocus) {
        return createTextInput(depth, name, text, fontSize, width, height, position, requestFocus);
    }

    /** As createTextInput; the three further flags are the same at every caller and change nothing. */
    public TextInput buildPage(int depth, String name, String text, int fontSize, int width, int height,
            Keyframe position, boolean requestFocus, boolean flag2, boolean flag3, boolean flag4) {
        return createTextInput(depth, name, text, fontSize, width, height, position, requestFocus);
    }

    /** The one-line text field of createTextInput: a JTextField that is its own TextInput. */
    public class TextField extends javax.swing.JTextField implements TextInput, EventProcessor {
        private static final long serialVersionUID = 1L;
        private char maskChar;
        private boolean marked;
        private String promptText;

        public TextField(String text) {
            super(text);
        }

        /** The keys its ScaledComponentPane hands on from the canvas edit the text; the canvas shows it. */
        public void processEvent(AWTEvent e) {
            // Repaints after each event, since the field is seen only through the canvas.
            super.processEvent(e);
            requestRepaint();
        }

        public Component getInputComponent() {
            return this;
        }

        public javax.swing.text.JTextComponent getTextComponent() {
            return this;
        }

        public void setHintText(String text) {
            setToolTipText(text);
        }

        public void setPromptText(String text) {
            this.promptText = text;
        }

        public String getPromptText() {
            return promptText;
        }

        /** Kept for callers; a plain field shows the characters anyway. */
        public void setMaskChar(char echoChar) {
            this.maskChar = echoChar;
        }

        public char getMaskChar() {
            return maskChar;
        }

        public int getInputWidth() {
            return getWidth();
        }

        public void clearInput() {
            setText("");
        }

        public TextCallback getTextCallback() {
            return null;
        }

        public boolean isMarked() {
            return marked;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }
    }

    // ---------------------------------------------------------------- painting

    public void requestRepaint() {
        needsPaint = true;
        // With painting turned off and an outside stepper driving the canvas, only onStep paints;
        // needsPaint still tells the stepper that a paint is due.
        if ((paintEnabled || !stepped) && updateDepth == 0) {
            repaint();
        }
    }

    @Override
    public boolean isReady(int ms) {
        // The stepper paints when something changed or while auto repaint is on.
        return needsPaint || autoRepaint;
    }

    @Override
    public void onStep() {
        stepped = true;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (fixedSize != null) {
            return fixedSize;
        }
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return new Dimension(canvasWidth, canvasHeight);
    }

    /** The whole canvas, which the sprites paint from its origin whatever part Swing repaints; a paint takes it for itself. */
    private final AtomicReference<BufferedImage> buffer = new AtomicReference<>();

    /** The next animation frame comes frameDelay after a paint (repaint(ms) would not wait). */
    private final javax.swing.Timer frameTimer = new javax.swing.Timer(0, e -> repaint());

    @Override
    protected void paintComponent(Graphics g) {
        paintBackground(g);
        // Sprites keep the paint transform and clip for hit tests, so mouse positions map back through the same scale;
        // a part Swing repaints (its clip, its offset in Swing's back buffer) would leave them a wrong hit area
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        // Taking the buffer out of the reference means a paint that starts while another still
        // runs draws into an image of its own, never into the one being shown.
        BufferedImage b = buffer.getAndSet(null);
        if (b == null || b.getWidth() != w || b.getHeight() != h) {
            b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        }
        Graphics2D g2 = b.createGraphics();
        // A reused buffer still holds the last frame, so it is cleared to transparent first;
        // SrcOver is then restored so the sprites blend over the background.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, w, h);
        g2.setComposite(AlphaComposite.SrcOver);
        if (scaleToFit && canvasWidth > 0 && canvasHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // Draws the logical canvas stretched to the component; a 400 by 300 canvas in an 800
            // by 600 component is drawn at scale 2 on both axes.
            g2.scale(getWidth() / (double) canvasWidth, getHeight() / (double) canvasHeight);
        }
        paintSprites(g2);
        g2.dispose();
        g.drawImage(b, 0, 0, null);
        buffer.set(b);
    }

    /**
     * A canvas that is not opaque and sits in a heavyweight container would have Swing hand every
     * repaint to that container, which clears its area and paints on screen (a blank flash each
     * frame). Such a canvas paints itself through one buffer over the container's background,
     * together with the lightweight components that lie above it there (such as a page view).
     */
    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        Container parent = getParent();
        // Opaque canvases, lightweight parents, hidden canvases and empty areas take Swing's usual
        // path.
        if (isOpaque() || parent == null || parent instanceof JComponent || !isShowing() || w <= 0 || h <= 0) {
            super.paintImmediately(x, y, w, h);
            return;
        }
        Graphics g = getGraphics();
        if (g == null) {
            return;
        }
        // Filled with the parent's background first, because this canvas is not opaque and the
        // container under it is not painted here.
        java.awt.image.BufferedImage buffer = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Graphics2D bg = buffer.createGraphics();
        try {
            bg.setColor(parent.getBackground());
            bg.fillRect(0, 0, w, h);
            // Moves the requested area to the buffer's origin so the canvas paints in its own
            // coordinates.
            bg.translate(-x, -y);
            bg.setClip(x, y, w, h);
            paint(bg);
            // Components placed before this canvas lie above it, so they are painted over it into
            // the same buffer; the loop stops at the canvas itself.
            for (Component c : parent.getComponents()) {
                if (c == this) {
                    break;
                }
                if (c.isVisible() && c.isLightweight()) {
                    // Child coordinates are made relative to this canvas, which is where the
                    // buffer's origin lies.
                    Graphics cg = bg.create(c.getX() - getX(), c.getY() - getY(), c.getWidth(), c.getHeight());
                    c.paint(cg);
                    cg.dispose();
                }
            }
            g.drawImage(buffer, x, y, null);
        } finally {
            bg.dispose();
            g.dispose();
        }
    }

    private final void paintBackground(Graphics g) {
        int w = getWidth() > 0 ? getWidth() : canvasWidth;
        int h = getHeight() > 0 ? getHeight() : canvasHeight;
        Color[] colors = backgroundColors;
        // Two or more colours give a top to bottom gradient of the first two; further colours are
        // ignored.
        if (colors != null && colors.length > 1 && g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(new GradientPaint(0, 0, colors[0], 0, h, colors[1]));
            g2.fillRect(0, 0, w, h);
        } else if (colors != null && colors.length == 1) {
            g.setColor(colors[0]);
            g.fillRect(0, 0, w, h);
        } else if (isOpaque() && getBackground() != null) { // none while hosted in a text label (it is no child there): its text stays seen
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
        }
    }

    /**
     * Paints the background renderers, the sprites and the foreground renderers once. Callers
     * that drive painting themselves call this (through {@link #paint(Graphics)}) even while
     * painting is disabled.
     */
    private final void paintSprites(Graphics2D g) {
        // While an update is open nothing is painted and needsPaint stays set, so the held-back
        // changes get painted once the update ends.
        if (updateDepth > 0) {
            return;
        }
        needsPaint = false;
        for (ImageRenderer r : renderers) {
            r.drawBackground(g, 0, 0, this);
        }
        Map properties;
        boolean animating = false;
        synchronized (lock) {
            // Depths are committed before sorting, so a depth changed since the last paint takes
            // effect only here.
            if (sortPending) {
                sortPending = false;
                for (Sprite sprite : sprites) {
                    sprite.commitDepth();
                }
                Collections.sort(sprites);
            }
            Graphics2D g2 = (Graphics2D) g.create();
            GraphicsContext ctx = new GraphicsContext(g2, observerHost, mouseX, mouseY, mousePressed, getTimeMicros(),
                    lastProperties, false);
            ctx.setItems(hovered);
            // Done only while the mouse is over the canvas; MIN_VALUE marks it outside.
            if (mouseX != Integer.MIN_VALUE) {
                ctx.markFinished();
            }
            Rectangle clip = g.getClipBounds();
            ctx.setClipBounds(clip);
            Map<String, List<Sprite>> children = new HashMap<>();
            List<Sprite> roots = new ArrayList<>();
            Map<String, Sprite> names = new HashMap<>();
            // Walking from the top down lets the lowest sprite of a duplicated name win, the same
            // one getSprite's front-to-back search returns.
            for (int i = sprites.size() - 1; i >= 0; i--) {
                Sprite sprite = sprites.get(i);
                if (sprite.getName() != null) {
                    names.put(sprite.getName(), sprite);
                }
            }
            // getSprite answers from this map only on the thread holding the lock, so a sprite's
            // lookups during its own paint skip the list search.
            paintIndex = names;
            for (Sprite sprite : sprites) {
                String parent = sprite.getLookupName();
                // A sprite naming itself or a missing sprite as its parent is painted at top level
                // instead of being dropped; children keep the list's depth order.
                if (parent != null && !parent.equals(sprite.getName()) && names.containsKey(parent)) {
                    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(sprite);
                } else {
                    roots.add(sprite);
                }
            }
            // paintTree sets this for every sprite that still has steps or text to run; it decides
            // below whether another frame is needed.
            stepsLeft = false;
            try {
                for (Sprite sprite : roots) {
                    paintTree(ctx, sprite, children, 0);
                }
            } finally {
                paintIndex = null;
            }
            animating = stepsLeft;
            properties = ctx.getProperties();
            // The cursor changes only while the mouse is over the canvas.
            if (ctx.getCursor() != null && ctx.getCursor() != getCursor() && mouseX != Integer.MIN_VALUE) {
                setCursor(ctx.getCursor());
            }
            g2.dispose();
            // hover changes need one more paint with the new properties as defaults
            animating |= !properties.equals(lastProperties);
            lastProperties = properties;
            // The hit test runs after painting because sprites are hit where they were last
            // painted, so hover follows this frame's positions.
            hovered = findSprites(mouseX, mouseY, null);
            hoverSprite = hovered.isEmpty() ? null : hovered.get(0);
            // a sprite whose last step, a deleting one, has ended leaves with what is inside it
            for (Sprite sprite : new ArrayList<>(sprites)) {
                if (sprite.isAnimating() && sprite.getTopStep() == sprite.getCurrentStep()) {
                    removeChildrenOf(sprite.getName());
                    removeSprite(sprite);
                }
            }
            paintCount++;
            // Wakes waitForPaint, which waits on the same lock for paintCount to change.
            lock.notifyAll();
        }
        for (ImageRenderer r : renderers) {
            r.drawForeground(g, 0, 0, this);
        }
        // With painting off and an outside stepper the stepper paints, so no timer is started
        // then.
        if ((animating || autoRepaint) && (paintEnabled || !stepped)) {
            needsPaint = true;
            // A single-shot timer restarted after a paint, so the frameDelay pause runs from the
            // end of one paint to the next; a timer already running is left alone.
            if (!frameTimer.isRunning()) {
                frameTimer.setInitialDelay(frameDelay);
                frameTimer.start();
            }
        }
    }

    /** Set by a paint that painted a sprite with steps or text still to go: only those need a next frame. */
    private boolean stepsLeft;

    private final void paintTree(GraphicsContext ctx, Sprite sprite, Map<String, List<Sprite>> children, int level) {
        // Every state pushed here is popped in the finally, so a sprite that throws leaves the
        // context as it found it.
        ctx.pushState();
        try {
            if (sprite.sizer != null) {
                sprite.sizer.run(ctx);
            }
            sprite.paint(ctx, false);
            // a text still revealing its characters (a tutorial's speech bubble) asks for its next frame too
            stepsLeft |= sprite.hasActiveAnimation() || sprite instanceof TextSpan && !((TextSpan) sprite).isDone();
            if (sprite.sizer != null) {
                sprite.sizer.applyTo(ctx);
            }
            // Read before render, so what the sprite itself draws does not decide whether its
            // children are painted.
            boolean visible = ctx.getAlpha() > 0;
            sprite.render(ctx);
            if (visible) {
                ctx.popState();
                if (debug) {
                    ctx.getGraphics().setColor(Color.MAGENTA);
                    ctx.getGraphics().drawRect(0, 0, sprite.getWidgetWidth(), sprite.getWidgetHeight());
                }
                List<Sprite> inner = sprite.getName() == null ? null : children.get(sprite.getName());
                // Level counts from 0 at the roots, so children are painted down to level
                // MAX_NESTING and no deeper.
                if (inner != null && level < MAX_NESTING) {
                    // Children take the parent's centre as origin; a parent 100 wide and 40 high
                    // moves their origin by 50, 20.
                    ctx.translateInts(sprite.getWidgetWidth() / 2, sprite.getWidgetHeight() / 2);
                    for (Sprite child : inner) {
                        paintTree(ctx, child, children, level + 1);
                    }
                }
            }
        } catch (RuntimeException e) {
            AppletUtils.logThrottled("Sprite paint failed: " + sprite + ": " + e);
        } finally {
            ctx.popState();
        }
    }

    // ---------------------------------------------------------------- image observers

    public ImageObserver getSpriteObserver(AnimatedImage image) {
        return this;
    }

    /** The observer host handed to the sprites: every image update repaints this canvas. */
    private final class Observers implements ImageLoadObserver {
        @Override
        public ImageObserver observeImage(Image image) {
            return SpriteCanvas.this;
        }

        @Override
        public ImageObserver observeSprite(AnimatedImage image) {
            return SpriteCanvas.this;
        }

        /**
         * An ImageBox tells this at each paint: a stepper paints again (isReady), but the canvas does not repaint
         * itself at each paint; the image's new frames come through imageUpdate (its observer is this canvas).
         */
        @Override
        public void onFrameReady(AnimatedImage image) {
            needsPaint = true;
        }

        @Override
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            return SpriteCanvas.this.imageUpdate(img, flags, x, y, w, h);
        }
    }

    @Override
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        // Any new frame or a finished image repaints, which is how animated images keep moving.
        if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
            requestRepaint();
        }
        // Returning false once the image is complete, aborted or failed follows the ImageObserver
        // contract and stops further updates.
        return (flags & (ALLBITS | ABORT | ERROR)) == 0;
    }

    // ---------------------------------------------------------------- hosted components

    @Override
    public void registerFactory(Component source, ComponentFactory factory) {
        factories.put(source, factory);
        setComponents(new Component[] {source});
    }

    /** Shows each component as a sprite, made by its registered factory; one without a factory (a list) lies on top of the canvas's container. */
    @Override
    public void setComponents(Component[] components) {
        for (Component c : components) {
            // A component shown once is skipped, so calling this again adds no second sprite.
            if (componentSprites.containsKey(c)) {
                continue;
            }
            ComponentFactory factory = factories.get(c);
            if (factory == null) {
                // Index 0 puts the component in front of the container's other children.
                getContainer().add(c, 0);
                continue;
            }
            Sprite sprite = factory.create(c, c.getName(), this);
            if (sprite != null) {
                componentSprites.put(c, sprite);
                addSprite(sprite);
            }
        }
    }

    @Override
    public void removeComponents(Component[] components) {
        for (Component c : components) {
            // A component that never had a sprite gives null, which removeSprite ignores.
            removeSprite(componentSprites.remove(c));
            factories.remove(c);
            getContainer().remove(c);
        }
    }

    @Override
    public Rectangle getContentBounds() {
        return getCanvasBounds();
    }

    @Override
    public Container getContainer() {
        return wrapper != null ? wrapper : this;
    }

    @Override
    public DialogHost getRoot() {
        Component c = getContainer();
        // Walks up the parents; null when no DialogHost encloses the container.
        while (c != null && !(c instanceof DialogHost)) {
            c = c.getParent();
        }
        return (DialogHost) c;
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean acceptEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            // Only mouse events are accepted, and only over a shown, clickable sprite, without
            // filter.
            return !findSprites(e.getX(), e.getY(), null).isEmpty();
        }
        return false;
    }

    /** The component of a sprite the mouse was over last; it gets an exit when the mouse leaves it. */
    private Component mouseComponent;

    private final void setMouseComponent(Component c) {
        // The previous component gets an exit event only when the mouse moves to another one or to
        // none.
        if (mouseComponent != null && mouseComponent != c) {
            mouseComponent.dispatchEvent(new MouseEvent(mouseComponent, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, -1, -1, 0, false));
        }
        mouseComponent = c;
    }

    /** Hands a mouse event to the topmost sprite under it that wants events. */
    private final void dispatchToSprites(MouseEvent e) {
        Vector<Sprite> hits = findSprites(e.getX(), e.getY(),
                e.getID() == MouseEvent.MOUSE_WHEEL && activeFilter != null ? activeFilter : null);
        for (Sprite sprite : hits) {
            String command = sprite.getClickCommand();
            // The click command fires on left clicks only, with the sprite as source.
            if (command != null && e.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isLeftMouseButton(e)) {
                fireAction(sprite, command, e.getModifiers());
                // A sprite with nothing further to hand the click to takes it and stops the search
                // here.
                if (sprite.getEventListener() == null && sprite.getComponent() == null) {
                    return;
                }
            }
            Component c = sprite.getComponent();
            if (c != null) {
                MouseEvent converted = sprite.translateMouseEvent(c, e);
                // A component that does not take the event (null) lets the search go on to the
                // sprite below.
                if (converted != null) {
                    setMouseComponent(c);
                    c.dispatchEvent(converted);
                    return;
                }
            } else if (sprite.getEventListener() != null && (e instanceof MouseWheelEvent || !(sprite.getEventListener() instanceof ScrollWheelHandler))
                    || sprite instanceof MouseListener || sprite.hasValue()) {
                // (a wheel handler, over a list it scrolls, takes the wheel only: a click goes on to the list)
                // a sprite that listens itself (a text panel) or takes mouse events (hasValue: a toolbar,
                // a menu, a blocking overlay) takes the event in canvas coordinates
                MouseEvent copy = e instanceof MouseWheelEvent
                        ? new MouseWheelEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                                e.getClickCount(), e.isPopupTrigger(), ((MouseWheelEvent) e).getScrollType(),
                                ((MouseWheelEvent) e).getScrollAmount(), ((MouseWheelEvent) e).getWheelRotation())
                        : new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                                e.getClickCount(), e.isPopupTrigger(), e.getButton());
                // a listening sprite (a text panel) hands the event on to its listener itself
                if (sprite instanceof MouseListener) {
                    notify((EventListener) sprite, copy);
                } else {
                    sprite.dispatchMouseEvent(copy);
                }
                return;
            }
        }
        // The mouse over no component sends the last one its exit.
        setMouseComponent(null);
    }

    private final void notifyListeners(MouseEvent e) {
        for (EventListener l : allListeners()) {
            notify(l, e);
        }
    }

    private static void notify(EventListener l, MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (l instanceof MouseListener) ((MouseListener) l).mousePressed(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            if (l instanceof MouseListener) ((MouseListener) l).mouseReleased(e);
            break;
        case MouseEvent.MOUSE_CLICKED:
            if (l instanceof MouseListener) ((MouseListener) l).mouseClicked(e);
            break;
        case MouseEvent.MOUSE_ENTERED:
            if (l instanceof MouseListener) ((MouseListener) l).mouseEntered(e);
            break;
        case MouseEvent.MOUSE_EXITED:
            if (l instanceof MouseListener) ((MouseListener) l).mouseExited(e);
            break;
        case MouseEvent.MOUSE_MOVED:
            if (l instanceof MouseMotionListener) ((MouseMotionListener) l).mouseMoved(e);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            if (l instanceof MouseMotionListener) ((MouseMotionListener) l).mouseDragged(e);
            break;
        case MouseEvent.MOUSE_WHEEL:
            if (l instanceof MouseWheelListener) ((MouseWheelListener) l).mouseWheelMoved((MouseWheelEvent) e);
            break;
        default:
            break;
        }
    }

    /** The names of the hover sprites under the mouse in the last paint. */
    private final List<String> hoveredNames() {
        List<String> names = new ArrayList<>();
        for (Object key : lastProperties.keySet()) {
            if (key instanceof String && ((String) key).startsWith("hover-")) {
                // The 6 characters of "hover-" are cut off, so a key "hover-ok" gives the name
                // "ok".
                names.add(((String) key).substring(6));
            }
        }
        return names;
    }

    private final class Mouse implements MouseListener, MouseMotionListener, MouseWheelListener {
        private final void handle(MouseEvent e) {
            if (!inputEnabled) {
                return;
            }
            if (e.getID() == MouseEvent.MOUSE_EXITED) {
                // MIN_VALUE marks the mouse as outside, which painting and hover tests check for.
                mouseX = Integer.MIN_VALUE;
                mouseY = Integer.MIN_VALUE;
            } else {
                mouseX = e.getX();
                mouseY = e.getY();
            }
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                mousePressed = true;
                if (isFocusable()) {
                    requestFocusInWindow();
                }
            } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                mousePressed = false;
            }
            // Sprites get the event before the listeners, and hover actions fire last, after both.
            dispatchToSprites(e);
            notifyListeners(e);
            if (e.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isLeftMouseButton(e)) {
                for (String name : hoveredNames()) {
                    fireAction(name);
                }
            }
            // Any mouse event marks a paint as due, since hover states may have changed.
            needsPaint = true;
            if (paintEnabled || !stepped) {
                repaint();
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            handle(e);
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            handle(e);
        }
    }

    private final class Keys implements KeyListener {
        private final void handle(KeyEvent e) {
            if (!inputEnabled) {
                return;
            }
            for (EventListener l : allListeners()) {
                if (l instanceof KeyListener) {
                    KeyListener k = (KeyListener) l;
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        k.keyPressed(e);
                    } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                        k.keyReleased(e);
                    } else {
                        // Any key event that is neither pressed nor released is passed on as
                        // typed.
                        k.keyTyped(e);
                    }
                }
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            handle(e);
        }

        @Override
        public void keyPressed(KeyEvent e) {
            handle(e);
        }

        @Override
        public void keyReleased(KeyEvent e) {
            handle(e);
        }
    }

    /**
     * An empty sprite that only carries a name and a position for the sprites inside it.
     */
    private static final class Group extends Sprite {
        Group(String name) {
            // Depth 0 and no drawing of its own.
            super(0, name);
        }

        @Override
        public void paintSelf(GraphicsContext context) {
        }
    }
}
