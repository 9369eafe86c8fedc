package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

/**
 * Base class of an animated sprite that is drawn into a {@link SpriteCanvas}.
 * Position, size and visibility changes are queued as animation steps.
 */

public abstract class Sprite implements Comparable, ResultConsumer, ShapeTarget, ComponentListener {

    private static final Logger LOGGER = LogHelper.getLogger();

    /**
     * Cursor value that indicates a sprite can be grabbed.
     */
    public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private static final Keyframe ZERO_STEP = new Keyframe(0, 0, 0, 0);

    private int depth;

    private int pendingDepth;

    private boolean locked;

    private volatile Keyframe[] animationSteps;

    private Keyframe activeStep;

    public NodeProperties sizer;

    protected String name;

    private volatile String lookupName;

    private boolean pressed;

    private volatile boolean mouseInside;

    public volatile boolean dragging;

    private AffineTransform transform;

    private Shape hitArea;

    /**
     * Current parent. Might not be set for offscreen sprites.
     */
    public @Nullable volatile SpriteCanvas parent;

    private boolean visible = true;

    private boolean attached = false;

    /**
     * Optional change listener.
     */
    public ChangeListener changeListener;

    private boolean interactive = false;

    private Sprite tooltipOwner;

    private Cursor cursor;

    private Cursor dragCursor;

    private Object userData = null;
    private volatile String clickCommand;

    private EventListener eventListener;

    private volatile ComponentListener componentListeners;

    private boolean exclusive;

    private Map<String, Object> properties = null;

    private boolean clickable = true;

    private Anchor2 anchor = Anchor2.CENTER;

    private Anchor2 parentAnchor = Anchor2.CENTER;

    public int width;

    public int height;

    private volatile int x = -1;

    private volatile int y = -1;

    private volatile int cachedScreenX = -1;

    private volatile int cachedScreenY = -1;

    private volatile int lastWidth;

    private volatile int lastHeight;

    private volatile Dimension size;

    private volatile boolean cacheable;

    private LayoutContainer scene;

    private boolean trackMouse;

    private boolean dirty;

    private boolean clipsChildren = true;

    private Shape clipRegion;

    private Set<EventRenderer> painters = new LinkedHashSet<>();

    private ThreadLocal<Boolean> inPaintDispatch = new ThreadLocal<>();

    /**
     * Create a new sprite without a name.
     *
     * @param depth
     */
    public Sprite(int depth) {
        this(depth, null);
    }

    /**
     * Create a new sprite.
     *
     * @param depth
     * @param name
     */
    public Sprite(int depth, String name) {
        this.depth = depth;
        this.pendingDepth = depth;
        this.name = name;
        this.animationSteps = new Keyframe[0];
    }

    /**
     * Move the sprite to the given position by queuing a step.
     *
     * @param x
     * @param y
     *
     * @return Whether the position changed.
     */
    @Override
    public boolean containsPoint(int x, int y) {
        // Without an active step the first position becomes the initial step directly and always
        // reports a change. Afterwards a step is queued, and an event fires only when x or y
        // actually differs.
        if (this.activeStep == null) {
            this.addStep(new Keyframe(x, y));
            this.x = x;
            this.y = y;
            if (this.scene != null && this.scene.getDebugLevel() > 0) {
                System.out.println(TextUtils.repeat("  ", this.scene.getDebugLevel() - 1) + this.scene
                        + " setPosition(): " + AppletUtils.formatStackElement(new Exception()
                                .getStackTrace()[1]) + " @ " + this);
            }
            this.dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
            return true;
        }
        this.queueStep(new ShapeRule(x, y));
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            if (this.scene != null && this.scene.getDebugLevel() > 0) {
                System.out.println(TextUtils.repeat("  ", this.scene.getDebugLevel() - 1) + this.scene
                        + " setPosition(): " + AppletUtils.formatStackElement(new Exception()
                                .getStackTrace()[1]) + " @ " + this);
            }
            this.dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
            return true;
        }
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        this.setVisibleWithTween(selected, true);
    }

    /**
     * Fade in or fade out with the current fade time.
     *
     * @param show
     *
     * @return
     */
    public Keyframe showVisible(boolean show) {
        return setVisibleWithTween(show, true);
    }

    /**
     * Set the visibility, optionally queuing a step that changes the opacity.
     *
     * @param visibleValue The new state of the item.
     * @param useDefault   Whether to queue the opacity step.
     *
     * @return The queued step, or null.
     */
    public Keyframe setVisibleWithTween(boolean visibleValue, boolean useDefault) {
        Keyframe frame = null;
        if (useDefault) {
            if (this.activeStep == null) {
                frame = new Keyframe(0, 0, 0, visibleValue ? 255 : 0);
            } else {
                frame = new ShapeRule(0, visibleValue ? 255 : 0, false);
            }
            this.queueStep(frame);
        }
        this.visible = visibleValue;
        return frame;
    }

    /**
     * Set the sprite size; -1 leaves a dimension unchanged.
     *
     * @param width
     * @param height
     *
     * @return Whether the size changed.
     */
    @Override
    public boolean hitTestBorder(int width, int height) {
        boolean result = false;
        int oldWidth = this.getWidgetWidth();
        int oldHeight = this.getWidgetHeight();
        // -1 leaves that dimension unchanged. The comparison uses getWidgetWidth/getWidgetHeight, so when a
        // sizer is set, changes to the fields alone never count as a change.
        if (width != -1) {
            this.width = width;
        }
        if (height != -1) {
            this.height = height;
        }
        if ((oldWidth != this.getWidgetWidth() || oldHeight != this.getWidgetHeight())) {
            if (this.scene != null && this.scene.getDebugLevel() > 0) {
                System.out.println(TextUtils.repeat("  ", this.scene.getDebugLevel() - 1) + this.scene
                        + " setSize(): " + AppletUtils.formatStackElement(new Exception()
                                .getStackTrace()[1]) + " @ " + this);
            }
            // Inside containsRect the per-call resize event is suppressed, so that method can fire
            // one combined event. The thread-local keeps other threads' calls unaffected.
            Boolean inDispatch = this.inPaintDispatch.get();
            if (inDispatch == null || inDispatch == false) {
                this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
            }
            result = true;
        }
        return result;
    }

    /**
     * Notify component listeners that this sprite has been updated.
     *
     * @param eventId
     */
    private final void dispatchComponentEvent(int eventId) {
        ComponentListener listener = this.componentListeners;
        if (listener != null) {
            if (this.scene != null && this.scene.getDebugLevel() > 0) {
                System.out.println(TextUtils.repeat("  ", this.scene.getDebugLevel() - 1) + this.scene
                        + " dispatchComponentEvent(): " + eventId + " @ " + AppletUtils.formatStackElement(
                                new Exception().getStackTrace()[1]) + " @ " + this);
            }
            if (eventId == ComponentEvent.COMPONENT_MOVED) {
                listener.componentMoved(new SourceComponentEvent(this, eventId));
            } else if (eventId == ComponentEvent.COMPONENT_RESIZED) {
                listener.componentResized(new SourceComponentEvent(this, eventId));
            } else if (eventId == ComponentEvent.COMPONENT_SHOWN) {
                listener.componentShown(new SourceComponentEvent(this, eventId));
            } else if (eventId == ComponentEvent.COMPONENT_HIDDEN) {
                listener.componentHidden(new SourceComponentEvent(this, eventId));
            }
        }
    }

    @Override
    public int getWidgetWidth() {
        // A sizer, when present, overrides the stored width. The public width field is then
        // ignored for layout, hit testing and anchoring.
        return sizer != null ? sizer.getWidth() : this.width;
    }

    @Override
    public int getWidgetHeight() {
        return sizer != null ? sizer.getHeight() : this.height;
    }

    public void setWidth(int value) {
        int oldValue = this.width;
        this.width = value;
        if (oldValue != this.width) {
            this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
        }
    }

    public void setHeight(int height) {
        int oldValue = this.height;
        this.height = height;
        if (oldValue != this.height) {
            this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
        }
    }

    /**
     * The position the sprite was last moved to.
     */
    public Point getPosition() {
        return new Point(this.x, this.y);
    }

    /**
     * Get the x position.
     *
     * @return The offset.
     */
    @Override
    public int getOffsetX() {
        return this.x;
    }

    /**
     * Get the y position.
     *
     * @return The offset.
     */
    @Override
    public int getOffsetY() {
        return this.y;
    }

    /**
     * Set position and size at once, firing a single resize event.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     *
     * @return Whether the size or the position changed.
     */
    @Override
    public boolean containsRect(int x, int y, int width, int height) {
        boolean borderHit = true;
        boolean pixelHit = true;
        try {
            // The flag is removed in finally, so an exception from the size or position update
            // cannot leave resize events suppressed on this thread.
            this.inPaintDispatch.set(true);
            borderHit = this.hitTestBorder(width, height);
            // containsPoint(int,int) is the position setter here, not a hit test. Its move event
            // is still dispatched, because only resize events check the flag.
            pixelHit = this.containsPoint(x, y);
            if (borderHit) {
                this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
            }
        } finally {
            this.inPaintDispatch.remove();
        }
        return borderHit || pixelHit;
    }

    /**
     * Whether the sprite is set visible.
     *
     * @return The visible flag.
     */
    @Override
    public boolean isHidden() {
        // Returns true when the sprite is set visible, despite the method name.
        return this.visible;
    }

    /**
     * The last step before the first queued step with a non-zero duration,
     * starting from the active step.
     */
    public Keyframe getLastStep() {
        Keyframe q = this.activeStep;
        for (Keyframe s : this.animationSteps) {
            if (s.duration != 0) {
                break;
            } else {
                q = s;
            }
        }
        return q;
    }

    /**
     * Do not allow changing depth.
     *
     * @param locked
     */
    public void setLocked(boolean locked) {
        // Locking can only be toggled before the sprite has a parent.
        if (this.parent == null) {
            this.locked = locked;
        } else {
            this.throwNotAllowed();
        }
    }

    /**
     * Get the optional image name.
     *
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the optional image name.
     *
     * @param name The name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the current layer, with the lowest as back.
     *
     * @return The layer.
     */
    public int getDepth() {
        return this.depth;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Set the depth index into the stage where the lowest depth is furthest
     * back.
     *
     * @param depth The layer.
     */
    public void setDepth(int depth) {
        // Depth may change only while the sprite is unattached or explicitly locked; an attached,
        // unlocked sprite throws. Attached sprites only record the pending depth and mark the
        // canvas dirty, and commitDepth applies it later.
        if (!this.locked && this.parent != null) {
            this.throwNotAllowed();
        } else if (this.depth != depth) {
            this.pendingDepth = depth;
            if (this.parent != null) {
                this.parent.markDirty();
            } else {
                this.depth = depth;
            }
        }
    }

    public boolean commitDepth() {
        // Returns whether the stored depth actually moved, so the caller can decide whether to
        // re-sort.
        boolean changed = this.depth != this.pendingDepth;
        this.depth = this.pendingDepth;
        return changed;
    }

    private final void throwNotAllowed() {
        throw new RuntimeException("not allowed");
    }

    /**
     * The canvas, or null if detached.
     *
     * @return
     */
    public @Nullable SpriteCanvas getParent() {
        return this.parent;
    }

    /**
     * Set the canvas. Set to null to detach.
     *
     * @param canvas
     */
    public void setParent(SpriteCanvas canvas) {
        this.parent = canvas;
        if (canvas == null) {
            this.setAttached(false);
        }
    }

    /**
     * Set the optional lookup name. It also names the sprite whose size is used
     * for the parent anchor.
     *
     * @param lookupName The ID.
     */
    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    /**
     * Get the optional lookup name.
     *
     * @return The ID.
     */
    public String getLookupName() {
        return this.lookupName;
    }

    /** The group name the sprites inside this one are given: its own name. */
    public String getGroupName() {
        return this.getName();
    }

    /**
     * Remove the first queued step and start the next one at the given time, or
     * at the end time of the removed step if that is earlier.
     *
     * @param time
     *
     * @return The removed step.
     */
    public final synchronized Keyframe advanceAnimation(long time) {
        // Precondition: the queue is non-empty, otherwise indexing the array throws.
        // advanceAnimations only calls this when the length is positive.
        Keyframe first = this.animationSteps[0];
        first.releaseSprite(this);
        long firstEnd = first.getEndTime();
        // The next step starts no later than the removed step's end time. A late frame therefore
        // does not shift the timeline: if the end was 1000 and time is 1500, the next step starts
        // at 1000.
        if (firstEnd < time) {
            time = firstEnd;
        }
        Keyframe[] oldSteps = this.animationSteps;
        // The array is replaced, never modified in place, so readers of the volatile field see
        // either the old or the new array, never a half-updated one.
        Keyframe[] steps = new Keyframe[oldSteps.length - 1];
        System.arraycopy(oldSteps, 1, steps, 0, oldSteps.length - 1);
        if (steps.length > 0) {
            steps[0].startAt(time);
            steps[0].dispose(this);
        }
        this.animationSteps = steps;
        return oldSteps[0];
    }

    /**
     * Append a step to the animation queue.
     *
     * @param frame
     */
    public synchronized void addStep(Keyframe frame) {
        // The first step ever added becomes the active step as well as the first queued entry. A
        // ShapeRule that is not valid is first overlaid with the all-zero step, so unset fields
        // get a base.
        if (this.activeStep == null) {
            if (frame instanceof ShapeRule && !frame.isValid()) {
                frame.overlay(ZERO_STEP);
            }
            this.activeStep = frame;
        } else {
            // Later steps are overlaid on the last queued step, or on the active step if the queue
            // is empty, so a partial step inherits the values it does not set.
            Keyframe last = this.animationSteps == null || this.animationSteps.length == 0 ? this.activeStep
                    : this.animationSteps[this.animationSteps.length - 1];
            frame.overlay(last);
        }
        Keyframe[] original = this.animationSteps;
        int originalLength = original.length;
        Keyframe[] next = new Keyframe[originalLength + 1];
        System.arraycopy(original, 0, next, 0, originalLength);
        next[originalLength] = frame;
        // Only a step that lands in an empty queue is started here, and only with a parent to
        // supply the clock. Later steps are started when advanceAnimation promotes them.
        if (originalLength == 0) {
            if (this.parent != null) {
                frame.startAt(this.parent.getTimeMicros());
                frame.dispose(this);
            }
        }
        this.animationSteps = next;
        this.requestRepaint();
    }

    /** Moves the sprite by this step (at once, or over the step's duration). */
    public void setPosition(Keyframe frame) {
        addStep(frame);
    }

    /** Same as addStep (tutorial callers). */
    public void addAnimation(Keyframe frame) {
        addStep(frame);
    }

    public synchronized void queueStep(Keyframe frame) {
        if (this.activeStep == null) {
            this.addStep(frame);
            return;
        }
        Keyframe last = this.getTopStep();
        frame.overlay(last);
        // A step equal to the current top with the same delete flag is dropped, so repeated
        // identical requests do not lengthen the queue. Otherwise the in-flight animation is
        // collapsed first, so the new step starts from the current interpolated state.
        if (last == null || last.differsFrom(frame) || last.delete != frame.delete) {
            this.settleScale();
            this.addStep(frame);
        }
    }

    public void requestRepaint() {
        if (this.parent != null) {
            this.parent.repaint();
        }
    }

    public boolean isAnimating() {
        // Here "animating" means the active step carries the delete flag.
        return this.activeStep != null && this.activeStep.isDeleted();
    }

    public boolean hasActiveAnimation() {
        return !(this.animationSteps.length == 0 && !this.isAnimating());
    }

    /**
     * Paint the sprite, including the current animation image, if there is one.
     *
     * @param context The context.
     * @param capture
     */
    public final synchronized void paint(GraphicsContext context, boolean capture) {
        this.advanceAnimations(context);
        this.paintBackground(context);
        if (this.clipRegion != null) {
            context.setClip(AppletUtils.intersectShapes(this.clipRegion, context.getClip()));
        }
        // With no steps at all the alpha is set to zero and nothing is drawn. Position, clip and
        // mouse tracking are also skipped.
        if (this.animationSteps.length == 0 && this.activeStep == null) {
            context.setAlpha(0.0F);
        } else {
            if (this.animationSteps.length == 0) {
                this.activeStep.draw(context, capture, this);
            } else {
                // While a step is queued, the head step is drawn as a tween from the active step.
                this.animationSteps[0].drawTween(this.activeStep, context, capture, this);
            }
            AffineTransform transform = context.getTransform();
            this.applyAnchorTransform(transform);
            context.getGraphics().setTransform(transform);
            if (this instanceof PlaceholderShape) {
                this.updateClip(context);
            }
            if (!capture && this.trackMouse) {
                Point position = this.getGlobalPosition();
                // Screen position and size are compared with the last values seen at paint time,
                // so movement caused by parents or sizers also produces events. Capture paints are
                // excluded.
                if (position != null && (this.cachedScreenX != position.x || this.cachedScreenY != position.y)) {
                    this.cachedScreenX = position.x;
                    this.cachedScreenY = position.y;
                    this.dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
                }
                int width = this.getWidgetWidth();
                int height = this.getWidgetHeight();
                if (this.lastWidth != width || this.lastHeight != height) {
                    this.lastWidth = width;
                    this.lastHeight = height;
                    this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
                }
            }
        }
    }

    private final void updateClip(GraphicsContext context) {
        // A fully transparent paint detaches the sprite and clears the hit area and transform, so
        // hitTest fails until it is painted visibly again.
        if (context.getAlpha() <= 0) {
            this.setAttached(false);
            this.hitArea = null;
            this.transform = null;
        } else {
            this.hitArea = context.getClip();
            this.transform = context.getTransformCopy(this.transform);
        }
    }

    /**
     * Apply the sprite's anchor and the anchor relative to the parent, or to the
     * sprite named by the lookup name, to the transform.
     *
     * @param transform
     */
    public void applyAnchorTransform(AffineTransform transform) {
        this.applyAnchor(transform, this.anchor, this.getWidgetWidth(), this.getWidgetHeight());
        String parentAnchorLayer = this.lookupName;
        SpriteCanvas canvas = this.parent;
        if (canvas != null) {
            int parentWidth = 0;
            int parentHeight = 0;
            if (parentAnchorLayer != null) {
                Sprite sprite = canvas.getSprite(parentAnchorLayer);
                if (sprite != null) {
                    parentWidth = sprite.getWidgetWidth();
                    parentHeight = sprite.getWidgetHeight();
                }
            } else {
                parentWidth = canvas.getWidth();
                parentHeight = canvas.getHeight();
            }
            // The parent anchor uses negated parent sizes. With the canvas at 800x600 and
            // parentAnchor TOP_LEFT, the translation is -400,-300, moving the sprite to the
            // parent's top-left corner. With a lookup name that matches no sprite, both sizes stay
            // 0 and no parent anchor is applied.
            if (parentWidth != 0 || parentHeight != 0) {
                int addX = -parentWidth;
                int addY = -parentHeight;
                this.applyAnchor(transform, this.parentAnchor, addX, addY);
            }
        }
    }

    /**
     * Hook called before the current step is drawn; empty by default.
     *
     * @param context
     */
    public void paintBackground(GraphicsContext context) {
    }

    /**
     * Apply the anchor point to a transformation.
     *
     * @param transform
     * @param anchor
     * @param width
     * @param height
     */
    public void applyAnchor(AffineTransform transform, Anchor2 anchor, int width, int height) {
        // Integer division truncates: a width of 5 shifts by 2. CENTER and any other unlisted
        // anchor leave the transform unchanged.
        if (width == 0 && height == 0) {
            return;
        }
        switch (anchor) {
        case BOTTOM:
            transform.translate(0, -height / 2);
            break;
        case BOTTOM_LEFT:
            transform.translate(width / 2, -height / 2);
            break;
        case BOTTOM_RIGHT:
            transform.translate(-width / 2, -height / 2);
            break;
        case LEFT:
            transform.translate(width / 2, 0);
            break;
        case RIGHT:
            transform.translate(-width / 2, 0);
            break;
        case TOP:
            transform.translate(0, height / 2);
            break;
        case TOP_LEFT:
            transform.translate(width / 2, height / 2);
            break;
        case TOP_RIGHT:
            transform.translate(-width / 2, height / 2);
            break;
        }
    }

    /**
     * Move the point to account for the anchor offset.
     *
     * @param position
     * @param anchor
     * @param width
     * @param height
     */
    public void applyAnchorToPoint(Point position, Anchor2 anchor, int width, int height) {
        // Mirrors applyAnchor for points and truncates the same way.
        if (width == 0 && height == 0) {
            return;
        }
        switch (anchor) {
        case BOTTOM:
            position.translate(0, -height / 2);
            break;
        case BOTTOM_LEFT:
            position.translate(width / 2, -height / 2);
            break;
        case BOTTOM_RIGHT:
            position.translate(-width / 2, -height / 2);
            break;
        case LEFT:
            position.translate(width / 2, 0);
            break;
        case RIGHT:
            position.translate(-width / 2, 0);
            break;
        case TOP:
            position.translate(0, height / 2);
            break;
        case TOP_LEFT:
            position.translate(width / 2, height / 2);
            break;
        case TOP_RIGHT:
            position.translate(-width / 2, height / 2);
            break;
        }
    }

    /**
     * Collapse the queued steps into a single step at the current progress.
     *
     * @param interruptible Whether the interrupted step is released.
     *
     * @return The progress reached, or 1 if nothing was collapsed.
     */
    public synchronized float getAnimatedScale(boolean interruptible) {
        return this.computeScaleFactor(interruptible, false);
    }

    public synchronized float computeScaleFactor(boolean interruptible, boolean create) {
        Keyframe q = this.activeStep;
        if (q == null) {
            return 1;
        }
        Keyframe target = this.animationSteps.length > 0 ? this.animationSteps[0] : null;
        float t = 1;
        if (target != null) {
            t = target.progress();
            // Progress within float rounding of 1 counts as complete. The target becomes the new
            // base as is, or interpolated when create is set and the target has the delete flag,
            // and is not released.
            if (t >= 0.99999999) {
                interruptible = false;
                if (create && target.delete) {
                    q = target.interpolate(target, t, create);
                } else {
                    q = target;
                }
            } else {
                q = target.interpolate(q, t, create);
            }
        } else if (create && q.delete) {
            interruptible = false;
            t = 1.0F;
            q = q.interpolate(q, t, create);
        } else {
            return 1;
        }
        // Clearing both fields makes addStep treat q as the first step, so the queue restarts with
        // a single step at the current state.
        this.activeStep = null;
        this.animationSteps = new Keyframe[0];
        this.addStep(q);
        // The interrupted head step is released only when it was cut short and interruptible was
        // requested; a completed step keeps its sprite.
        if (target != null && interruptible) {
            target.releaseSprite(this);
        }
        return t;
    }

    public float getScale() {
        return this.getAnimatedScale(true);
    }

    public float settleScale() {
        return this.computeScaleFactor(true, true);
    }

    private final void advanceAnimations(GraphicsContext context) {
        int count = 0;
        // Loops while steps are queued and either nothing is active yet or the head step has
        // finished at the context stamp. Several steps that finished within one frame are consumed
        // in a single paint.
        while (this.animationSteps.length > 0 && (this.activeStep == null
                || this.animationSteps[0].isFinishedAt(context.getStamp()))) {
            this.activeStep = this.advanceAnimation(context.getStamp());
            count++;
            // Guards against steps that never report finished. After 1000 advances in one paint
            // the loop logs a warning with the queue contents and stops, leaving the rest for
            // later frames.
            if (count > 1000) {
                LOGGER.warn(new Exception(
                        "Detected potential endless loop painting: " + this + ", stage: " + this.parent
                                + ", animationSteps: " + Arrays.toString(this.animationSteps)));
                break;
            }
        }
    }

    /**
     * Paint the animation if the current context is active.
     *
     * @param context
     */
    public final void render(GraphicsContext context) {
        this.updateClip(context);
        if (context.getAlpha() > 0) {
            context.pushState();
            boolean hitTest = false;
            hitTest = context.intersectsClip(this);
            if ((this.exclusive || hitTest) && this.cursor != null && this.isVisibleIn(context)) {
                if (this.exclusive && this.dragCursor != null) {
                    context.setCursor(this.dragCursor);
                } else {
                    context.setCursor(this.cursor);
                }
            }
            if (hitTest) {
                this.setAttached(true);
                if (this.isCacheable()) {
                    if (context.isHiQuality()) {
                        if (this.isHitBy(context)) {
                            // Hovered cacheable sprites are shifted by 2 pixels in high-quality
                            // mode.
                            context.translateInts(2, 2);
                        }
                    }
                }
                this.paintPainters(context);
                this.paintSelf(context);
            } else {
                this.setAttached(false);
            }
        }
    }

    private final void paintPainters(GraphicsContext context) {
        for (EventRenderer painter : this.painters) {
            Shape previous = context.getClip();
            // Painters run with no clip and the previous clip is restored after each, so one
            // painter cannot clip the next. The set is a LinkedHashSet, so painters run in
            // insertion order and duplicates are ignored.
            context.setClip(null);
            painter.render(this, context);
            context.setClip(previous);
        }
    }

    /**
     * Event renderers. Will be called if visible.
     *
     * @return
     */
    public Set<EventRenderer> getPainters() {
        return this.painters;
    }

    public void addPainter(EventRenderer e) {
        this.painters.add(e);
    }

    public void removePainter(EventRenderer e) {
        this.painters.remove(e);
    }

    private final void setAttached(boolean attached) {
        // Callbacks fire only on a real state change, so repeated paints do not flood shown or
        // hidden events.
        if (this.attached != attached) {
            this.attached = attached;
            if (this.attached) {
                this.onAttached();
            } else {
                this.onDetached();
            }
        }
    }

    public void onAttached() {
        if (this.parent != null) {
            this.parent.requestRepaint();
        }
        this.invalidateScene();
        this.dispatchComponentEvent(ComponentEvent.COMPONENT_SHOWN);
    }

    public void onDetached() {
        if (this.parent != null) {
            this.parent.requestRepaint();
        }
        this.invalidateScene();
        this.dispatchComponentEvent(ComponentEvent.COMPONENT_HIDDEN);
    }

    public void invalidateScene() {
        LayoutContainer s = this.scene;
        if (s != null) {
            s.revalidate();
        }
    }

    public void notifyResized() {
        this.dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
    }

    /**
     * Draw the sprite's own content.
     *
     * @param context
     */
    public abstract void paintSelf(GraphicsContext context);

    /**
     * Compare by depth.
     *
     * @param disp
     *
     * @return
     */
    public int compareLayer(Sprite disp) {
        return Integer.compare(this.depth, disp.depth);
    }

    /**
     * Hit test against the last painted transform.
     *
     * @param x The x coordinate
     * @param y The y coordinate
     *
     * @return Whether the event hit this animation.
     */
    public boolean hitTest(int x, int y) {
        boolean result = false;
        if (this.transform != null) {
            Point p = this.toLocalPoint(x, y);
            if (p != null) {
                if (this.containsPoint(p)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public Point toLocalPoint(int x, int y) {
        Point l = new Point(x, y);
        try {
            // The transform is the one captured at the last visible paint; callers must check it
            // for null first, as hitTest does.
            this.transform.inverseTransform(l, l);
            return l;
        } catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    public Point getGlobalPosition() {
        Point l = new Point();
        // This is null until the sprite has been painted visibly at least once.
        l = this.transform == null ? null : (Point) this.transform.transform(l, l);
        SpriteCanvas p = this.parent;
        if (l != null && p != null) {
            Point origin = p.getOriginOffset();
            l.translate(-origin.x, -origin.y);
        }
        return l;
    }

    /**
     * Get the position of the center of this sprite.
     *
     * @return
     */
    public Point2D getCenter() {
        Point pos = this.getGlobalPosition();
        return pos == null ? null
                : new Point2D.Double(pos.x + this.getWidgetWidth() / 2.0, pos.y + this.getWidgetHeight() / 2.0);
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public MouseEvent translateMouseEvent(Component source, MouseEvent e) {
        return this.convertMouseEvent(source, e, this.dragging);
    }

    public MouseEvent convertMouseEvent(Component source, MouseEvent e, boolean forceDispatch) {
        if (source == null) {
            return null;
        }
        Point2D global = new Point2D.Double(e.getX(), e.getY());
        Point2D pt = global;
        // Without a transform, or with a non-invertible one, the point becomes NaN, and
        // withinBounds then rejects it because every NaN comparison is false.
        this.inverseTransformPoint(pt);
        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            this.pressed = false;
        }
        this.dragging = e.getID() == MouseEvent.MOUSE_DRAGGED;
        // Drags and exits are forwarded even outside the bounds, so a drag that leaves the sprite
        // keeps reaching it.
        if (forceDispatch || e.getID() == MouseEvent.MOUSE_DRAGGED
                || e.getID() == MouseEvent.MOUSE_EXITED || containsPoint(pt)) {
            this.updateMouseEnterExit(source, true);
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                this.pressed = true;
            }
            this.scaleToComponent(source, pt);
            if (e.getID() == MouseEvent.MOUSE_WHEEL) {
                MouseWheelEvent w = (MouseWheelEvent) e;
                // Old and extended modifier bits are ORed into the modifiers argument.
                return new MouseWheelEvent(source, e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
                        (int) pt.getX(), (int) pt.getY(), e.getClickCount(), e.isPopupTrigger(),
                        w.getScrollType(), w.getScrollAmount(), w.getWheelRotation());
            }
            return new MouseEvent(source, e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
                    (int) pt.getX(), (int) pt.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
        } else {
            this.updateMouseEnterExit(source, false);
            return null;
        }
    }

    /**
     * Scale the local point to the size of the component.
     *
     * @param source
     * @param pt
     */
    private final void scaleToComponent(Component source, Point2D pt) {
        if (this.getWidgetWidth() > 0 && this.getWidgetHeight() > 0) {
            Dimension dim = source.getSize();
            // Local coordinates are scaled from sprite size to component size. A local x of 50 in
            // a 100-wide sprite over a 200-wide component gives 100. With a zero size the point is
            // left unscaled.
            pt.setLocation(pt.getX() * dim.width / this.getWidgetWidth(),
                    pt.getY() * dim.height / this.getWidgetHeight());
        }
    }

    public void updateMouseEnterExit(Component source, boolean entered) {
        if (entered != this.mouseInside) {
            this.mouseInside = entered;
            MouseEvent fwd = new MouseEvent(source,
                    this.mouseInside ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED,
                    System.currentTimeMillis(), 0, this.mouseInside ? 1 : -1, this.mouseInside ? 1 : -1, 0,
                    false);
            if (source instanceof EventProcessor) {
                ((EventProcessor) source).processEvent(fwd);
            }
            if (this.eventListener instanceof MouseListener) {
                MouseListener l = (MouseListener) this.eventListener;
                if (entered) {
                    l.mouseEntered(fwd);
                } else {
                    l.mouseExited(fwd);
                }
            }
        }
    }

    public MouseWheelEvent translateWheelEvent(Component source, MouseWheelEvent e) {
        Point2D pt = new Point2D.Double(e.getX(), e.getY());
        this.inverseTransformPoint(pt);
        if (this.containsPoint(pt)) {
            return new MouseWheelEvent(source, e.getID(), e.getWhen(), e.getModifiers(), (int) pt.getX(),
                    (int) pt.getY(), e.getClickCount(), e.isPopupTrigger(), e.getScrollType(),
                    e.getScrollAmount(), e.getWheelRotation());
        }
        return null;
    }

    public boolean containsPoint(Point2D local) {
        return local != null && withinBounds(local) && withinShape(local) && !isExcluded(local);
    }

    public boolean withinBounds(Point2D local) {
        // The bounds are half-open: 0 is inside, while width and height are outside.
        return local.getX() < getWidgetWidth() && local.getY() < getWidgetHeight() && local.getX() >= 0
                && local.getY() >= 0;
    }

    public Shape getHitArea() {
        return this.hitArea;
    }

    public boolean withinShape(Point2D local) {
        return this.hitArea == null || this.hitArea.contains(local);
    }

    public boolean isExcluded(Point2D pt) {
        return false;
    }

    public AffineTransform getTransform() {
        return this.transform;
    }

    public Point2D toLocalPoint2D(int offsetX, int offsetY) {
        Point2D local = new Point2D.Double(offsetX, offsetY);
        this.inverseTransformPoint(local);
        return local;
    }

    public void inverseTransformPoint(Point2D point) {
        if (this.transform == null) {
            point.setLocation(Double.NaN, Double.NaN);
        } else {
            try {
                // Reassigning point has no effect on the caller; the result is visible only because
                // the transform writes into the same point.
                point = this.transform.inverseTransform(point, point);
            } catch (NoninvertibleTransformException e) {
                point.setLocation(Double.NaN, Double.NaN);
            }
        }
    }

    public Object getUserData() {
        return this.userData;
    }

    /** A left click on the sprite sends this command to the canvas listeners (null: none). */
    public void setClickCommand(String command) {
        this.clickCommand = command;
    }

    /** Else its user data names it (a background's close command, a blocker's "nothing"). */
    public String getClickCommand() {
        return this.clickCommand == null && this.getUserData() instanceof String ? (String) this.getUserData() : this.clickCommand;
    }

    /**
     * Set the user data.
     *
     * @param object
     */
    public void setUserData(Object object) {
        this.userData = object;
    }

    public boolean hasUserData() {
        return this.getUserData() != null;
    }

    /**
     * Check whether the sprite has an active or queued step.
     *
     * @return
     */
    public boolean hasSteps() {
        return this.activeStep != null || this.animationSteps.length > 0;
    }

    /**
     * Clear the listeners, the user data and the reference to the canvas.
     */
    public void detach() {
        this.eventListener = null;
        this.changeListener = null;
        this.userData = null;
        this.parent = null;
    }

    /**
     * Check whether the sprite can be used for picking.
     *
     * @return
     */
    public boolean isPickable() {
        return false;
    }

    /**
     * Check whether another sprite can grab focus.
     *
     * @return
     */
    public boolean isFocusable() {
        return false;
    }

    /** The last queued step, or the active step if none is queued. */
    public Keyframe getTopStep() {
        return this.animationSteps.length > 0 ? this.animationSteps[this.animationSteps.length - 1]
                : this.activeStep;
    }

    public synchronized void refreshSteps() {
        SpriteCanvas p = this.getParent();
        if (p != null) {
            if (this.animationSteps.length > 0) {
                // Restarts the head step at the canvas clock.
                this.animationSteps[0].startAt(p.getTimeMicros());
            }
        }
    }

    /**
     * Set change listener.
     *
     * @param changeListener
     */
    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void onInit() {
    }

    public void onDispose() {
    }

    /**
     * Whether the cursor of this sprite applies: always for an exclusive sprite,
     * otherwise only if the hovered sprite is not exclusive and the context hits
     * this sprite.
     *
     * @param context
     *
     * @return
     */
    public boolean isVisibleIn(GraphicsContext context) {
        SpriteCanvas parent2 = this.parent;
        Sprite hoverSprite = parent2 != null ? parent2.getHoverSprite() : null;
        // Operator precedence groups this as exclusive OR ((no hover sprite OR hover sprite not
        // exclusive) AND hit). So an exclusive sprite always wins, and a non-exclusive one is
        // suppressed while an exclusive sprite is hovered.
        return this.exclusive || (hoverSprite == null || !hoverSprite.exclusive) && this.hitTestIn(context);
    }

    /**
     * If the sprite at this context seems hit.
     *
     * @param context
     *
     * @return
     */
    public boolean isHitBy(GraphicsContext context) {
        return context.isFinished()
                && this.hitTest(context.getOffsetX(), context.getOffsetY());
    }

    /**
     * Whether the context hits this sprite and the context accepts it.
     *
     * @param context
     *
     * @return
     */
    public boolean hitTestIn(GraphicsContext context) {
        return context.isFinished()
                && this.hitTest(context.getOffsetX(), context.getOffsetY()) && context.containsItem(this);
    }

    public boolean hasValue() {
        return this.getUserData() != null;
    }

    public void dispatchMouseEvent(MouseEvent evt) {
        if (this.eventListener != null) {
            evt.setSource(this);
            if (this.eventListener instanceof MouseMotionListener) {
                MouseMotionListener l = (MouseMotionListener) this.eventListener;
                if (evt.getID() == MouseEvent.MOUSE_MOVED) {
                    l.mouseMoved(evt);
                } else if (evt.getID() == MouseEvent.MOUSE_DRAGGED) {
                    l.mouseDragged(evt);
                }
            }
            if (this.eventListener instanceof MouseListener) {
                MouseListener l = (MouseListener) this.eventListener;
                if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
                    l.mouseEntered(evt);
                } else if (evt.getID() == MouseEvent.MOUSE_EXITED) {
                    l.mouseExited(evt);
                } else if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                    l.mousePressed(evt);
                } else if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
                    l.mouseReleased(evt);
                } else if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
                    l.mouseClicked(evt);
                }
            }
            if (this.eventListener instanceof MouseWheelListener) {
                MouseWheelListener l = (MouseWheelListener) this.eventListener;
                if (evt.getID() == MouseEvent.MOUSE_WHEEL) {
                    l.mouseWheelMoved((MouseWheelEvent) evt);
                }
            }
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public EventListener getEventListener() {
        return this.eventListener;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    @Override
    public String toString() {
        Keyframe cur = this.getCurrentStep();
        return new StringBuilder().append(this.getClass().getSimpleName()).append("[")
                .append(this.getName()).append("<").append(this.hashCode()).append("> @ ")
                .append(this.getLookupName()).append(", ").append(this.getWidgetWidth()).append("x")
                .append(this.getWidgetHeight()).append(", pos: ").append(this.getOffsetX()).append("/")
                .append(this.getOffsetY()).append(", screen: ").append(this.getGlobalPosition())
                .append(", opacity: ").append(cur == null ? "null" : cur.opacity).append(", visible: ")
                .append(this.visible).append(", showing: ").append(this.attached).append(", pref: ")
                .append(this.getPreferredSize()).append(", ani: ").append(this.getCurrentStep()).append("]")
                .toString();
    }

    /**
     * Convenience methods. Collect.
     *
     * @param set
     * @param box
     */
    public void collectInto(Set set) {
        collectImages(set);
    }

    public static void collectInto(Set set, ImageBox box) {
        if (box != null) {
            box.collectImages(set);
        }
    }

    public static void collectAll(Set set, AnimatedImage[] collect) {
        if (collect != null) {
            for (AnimatedImage img : collect) {
                collectOne(set, img);
            }
        }
    }

    public static void collectOne(Set set, AnimatedImage collect) {
        if (collect != null) {
            set.add(collect);
        }
    }

    /**
     * The tooltip sprite attached to this sprite.
     *
     * @return
     */
    public Sprite getTooltipOwner() {
        return this.tooltipOwner;
    }

    /**
     * @param dirty
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Attach a tooltip sprite with a transparent first step.
     *
     * @param tooltip
     */
    public void setTooltipOwner(Sprite tooltip) {
        this.attachTooltip(tooltip, new Keyframe(0, 0, 0, 0));
    }

    /**
     * Attach a tooltip sprite, add the given step to it and give it this
     * sprite's name as lookup name.
     *
     * @param tooltip
     * @param step
     */
    public void attachTooltip(Sprite tooltip, Keyframe step) {
        // Once AppletUtils.ready is set, a sprite must have a name before a tooltip can be
        // attached, because the tooltip anchors to it through that name as lookup name.
        if (AppletUtils.ready && this.getName() == null) {
            throw new RuntimeException("Can't add tooltip: This sprite needs an ID: " + this);
        }
        this.tooltipOwner = tooltip;
        if (tooltip != null) {
            if (step != null) {
                tooltip.addStep(step);
            }
            tooltip.setLookupName(this.getName());
        }
    }

    public Rectangle getBounds2() {
        return new Rectangle(this.getWidgetWidth(), this.getWidgetHeight());
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public void setDragCursor(Cursor cursor) {
        this.dragCursor = cursor;
    }

    public Cursor getDragCursor() {
        return this.dragCursor;
    }

    public Keyframe getCurrentStep() {
        return this.activeStep;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public boolean isExclusive() {
        return this.exclusive;
    }

    public void setProperty(String key, Object value) {
        if (this.properties == null) {
            this.properties = Collections.synchronizedMap(new HashMap<>());
        }
        // A null value removes the key, so a stored value is never null. The map is created lazily
        // on the first call.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }
    }

    public Object getProperty(String key) {
        return this.properties == null ? null : this.properties.get(key);
    }

    public Component getComponent() {
        return null;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    /**
     * Set clickable state.
     *
     * @param clickable
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Convenience method. Apply clickable state to all.
     *
     * @param clickable
     * @param l
     */
    public static void setClickableAll(boolean clickable, Sprite... l) {
        for (Sprite s : l) {
            s.setClickable(clickable);
        }
    }

    /**
     * Anchor2 for positioning the image.
     *
     * @param anchor
     */
    public void setAnchor(Anchor2 anchor) {
        this.anchor = anchor;
    }

    /**
     * Anchor2 for positioning the image.
     *
     * @return
     */
    public Anchor2 getAnchor() {
        return this.anchor;
    }

    /**
     * Anchor2 for positioning relative to the parent.
     *
     * @param parentAnchor
     */
    public void setParentAnchor(Anchor2 parentAnchor) {
        this.parentAnchor = parentAnchor;
    }

    /**
     * Anchor2 for positioning relative to the parent.
     *
     * @return
     */
    public Anchor2 getParentAnchor() {
        return this.parentAnchor;
    }

    /**
     * Convenience.
     *
     * @param componentListener
     */
    public synchronized void addComponentListener(ComponentListener componentListener) {
        if (componentListener == null) {
            return;
        }
        // The multicaster returns the same listener when only one is registered, so dispatch needs
        // no list. A null listener is ignored.
        this.componentListeners = AWTEventMulticaster.add(this.componentListeners, componentListener);
    }

    public synchronized void removeComponentListener(ComponentListener componentListener) {
        if (componentListener == null) {
            return;
        }
        this.componentListeners = AWTEventMulticaster.remove(this.componentListeners, componentListener);
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Set both preferred width and height.
     *
     * @param width
     * @param height
     */
    public void setPreferredSize(int width, int height) {
        // A new Dimension is applied only on a real change; applyPreferredSize revalidates the
        // scene only when the value differs null-safely.
        if (this.size == null || this.size.width != width || this.size.height != height) {
            this.applyPreferredSize(new Dimension(width, height));
        }
    }

    public void applyPreferredSize(Dimension size) {
        boolean changed = !AppletUtils.equalsNullSafe(this.size, size);
        this.size = size;
        if (changed) {
            this.invalidateScene();
        }
    }

    /**
     * Get the preferred size, if set.
     *
     * @return
     */
    @Override
    public Dimension getPreferredSize() {
        return this.size;
    }

    /**
     * @param cacheable
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    @Override
    public void setModel(LayoutContainer model) {
        this.scene = model;
    }

    public Keyframe[] getAnimationSteps() {
        return this.animationSteps;
    }

    public void setTrackMouse(boolean trackMouse) {
        this.trackMouse = trackMouse;
    }

    public boolean isTrackMouse() {
        return this.trackMouse;
    }

    @Override
    public void collectImages(Set set) {
    }

    public boolean isClipsChildren() {
        return this.clipsChildren;
    }

    public void setClipsChildren(boolean clipsChildren) {
        this.clipsChildren = clipsChildren;
    }

    @Override
    public void setClip(Shape clip) {
        this.clipRegion = clip;
    }

    public Shape getClipRegion() {
        return this.clipRegion;
    }

    @Override
    public int compareTo(Object o) {
        // Order is by committed depth only. Sprites of equal depth compare as 0, which does not
        // match equals.
        return this.compareLayer((Sprite) o);
    }

    public int getSpriteWidth() {
        return this.getWidgetWidth();
    }

    public int getSpriteHeight() {
        return this.getWidgetHeight();
    }

    public boolean setDimensions(int width, int height) {
        return this.hitTestBorder(width, height);
    }

    public boolean setPosition(int x, int y) {
        return this.containsPoint(x, y);
    }

    public SpriteCanvas getCanvas() {
        return this.getParent();
    }
}
