/*
 * Invisible AWT component that receives mouse, motion and wheel events and routes each one to one
 * EventFilter from a sorted list, falling back to the stage. It remembers the last receiver to
 * keep drags bound to it and to send synthetic entered and exited events when the receiver
 * changes. Press, release and click are published on AppContext2.globalEvents, and the host
 * component's cursor follows the active target. Size, visibility and hit tests come from the
 * stage, so the dispatcher acts as if it covers the stage.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import unnamed.TextLabel2.EditorContent;

public class InputDispatcher extends Component implements MouseMotionListener, MouseListener, MouseWheelListener {

    private static final long serialVersionUID = 3097815766777971608L;

    /**
     * A copy-on-write list lets routeEvent iterate without the lock while add, remove and clear
     * change it under the lock.
     */
    private final List<EventFilter> targets = new CopyOnWriteArrayList();

    private Object lock = new Object();

    /**
     * Receiver of the last routed event; read at the start of routeEvent and written at its end,
     * and cleared by removeTarget and clearTargets.
     */
    private volatile EventFilter activeTarget = null;
    private final EditorContent stage;

    /**
     * True while a drag is bound to activeTarget; cleared by a release in the drag branch or by
     * MOUSE_EXITED.
     */
    private boolean dragging;

    /**
     * Listens to its own events and stays out of focus, so every mouse event it sees goes through
     * routeEvent.
     */
    public InputDispatcher(EditorContent stage) {
        this.stage = stage;
        setFocusable(false);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
    }

    public void routeEvent(AWTEvent ev) {
        // Kept because ev may be replaced by a MOUSE_MOVED clone; the finally block must test the
        // event that actually arrived.
        final AWTEvent original = ev;
        try {

            EventFilter target = activeTarget;

            // Leaving ends any drag and goes only to the current target; with no active target the
            // exit is dropped, apart from the cursor update.
            if (ev.getID() == MouseEvent.MOUSE_EXITED) {
                dragging = false;
                if (target != null) {
                    ev.setSource(target);
                    target.dispatchEvent(ev);
                    activeTarget = null;
                }
                return;
            }

            // while dragging, events stay with the current target until the button is released
            if (target != null && (ev.getID() == MouseEvent.MOUSE_DRAGGED || dragging)) {
                ev.setSource(target);
                // If the bound target rejects a drag event, the stage takes it and stays the
                // active target.
                if (target.acceptEvent(ev)) {
                    target.dispatchEvent(ev);
                } else {
                    target = activeTarget = stage;
                    ev.setSource(target);
                    target.dispatchEvent(ev);
                }
                // A release ends the drag and is re-routed below as a move: press on A, release
                // over B, and if B accepts, A gets the release, B gets ENTERED and the move, then
                // A gets EXITED.
                dragging = ev.getID() != MouseEvent.MOUSE_RELEASED;
                if (!dragging) {
                    ev = cloneEvent((MouseEvent) ev, null, MouseEvent.MOUSE_MOVED);
                } else {
                    return;
                }
            }
            // the first target that accepts the event gets it, otherwise the stage
            EventFilter nextTarget = stage;
            // Each candidate is set as source before its acceptEvent test; list order decides
            // which of several accepting targets wins.
            for (EventFilter l : targets) {
                ev.setSource(l);
                if (l.acceptEvent(ev)) {
                    nextTarget = l;
                    break;
                }
            }

            // On a change of receiver the new one gets MOUSE_ENTERED before the event and the old
            // one MOUSE_EXITED after it; wheel events count, being MouseEvents.
            if (ev instanceof MouseEvent && nextTarget != target) {
                nextTarget.dispatchEvent(cloneEvent((MouseEvent) ev, nextTarget, MouseEvent.MOUSE_ENTERED));
            }
            ev.setSource(nextTarget);
            nextTarget.dispatchEvent(ev);

            if (ev instanceof MouseEvent && nextTarget != target && target != null) {
                target.dispatchEvent(cloneEvent((MouseEvent) ev, target, MouseEvent.MOUSE_EXITED));
            }
            activeTarget = nextTarget;
        } finally {
            // Runs on every path, early returns included; only the original press, release or
            // click is published, never a synthetic clone.
            if (original.getID() == MouseEvent.MOUSE_PRESSED || original.getID() == MouseEvent.MOUSE_RELEASED || original.getID() == MouseEvent.MOUSE_CLICKED) {
                AppContext2.globalEvents.firePropertyChange("GLOBAL_AWT_EVENT", null, original);
            }
            updateCursor();
        }
    }

    /**
     * Precedence: a CursorProvider's cursor, else a Component target's, else the stage's; the
     * host's cursor is set only when the reference differs.
     */
    private final void updateCursor() {
        EventFilter target = activeTarget;
        Cursor cursor;
        if (target instanceof CursorProvider) {
            cursor = ((CursorProvider) target).getCursor();
        } else {
            if (target instanceof Component) {
                cursor = ((Component) target).getCursor();
            } else {
                cursor = stage.getCursor();
            }
        }
        Component c = stage.getHostComponent();
        if (cursor != c.getCursor()) {
            c.setCursor(cursor);
        }
    }

    /**
     * Built with this as source because the EventObject constructor rejects null, then the source
     * becomes newSrc, which may be null; if the constructor with screen coordinates throws, the
     * copy is rebuilt without them.
     */
    private final MouseEvent cloneEvent(MouseEvent ev, Object newSrc, int id) {
        MouseEvent nev;
        try {
            nev = new MouseEvent(this, id, ev.getWhen(), ev.getModifiers(),
                    ev.getX(), ev.getY(),
                    ev.getXOnScreen(), ev.getYOnScreen(),
                    ev.getClickCount(),
                    ev.isPopupTrigger(),
                    ev.getButton());
        } catch (Exception e) {
            nev = new MouseEvent(this, id, ev.getWhen(), ev.getModifiers(),
                    ev.getX(), ev.getY(),
                    ev.getClickCount(),
                    ev.isPopupTrigger(),
                    ev.getButton());
        }
        nev.setSource(newSrc);
        return nev;
    }

    /**
     * Every listener callback forwards to routeEvent and swallows DispatchFault so it does not
     * reach AWT dispatch.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        try {
            routeEvent(e);
        } catch (DispatchFault ex) {
        }
    }

    /**
     * Delegating to the stage; a DispatchFault yields 0, null or false.
     */
    @Override
    public int getWidth() {
        try {
            return stage.getWidth();
        } catch (DispatchFault ex) {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        try {
            return stage.getHeight();
        } catch (DispatchFault ex) {
            return 0;
        }
    }

    @Override
    public Dimension getSize() {
        try {
            return stage.getSize();
        } catch (DispatchFault ex) {
            return null;
        }
    }

    @Override
    public Dimension getSize(Dimension r) {
        try {
            return stage.getSize(r);
        } catch (DispatchFault ex) {
            return null;
        }
    }

    @Override
    public boolean isVisible() {
        try {
            return stage.isVisible();
        } catch (DispatchFault ex) {
            return false;
        }
    }

    @Override
    public boolean isShowing() {
        try {
            return stage.isShowing();
        } catch (DispatchFault ex) {
            return false;
        }
    }

    @Override
    public boolean contains(int x, int y) {
        try {
            return stage.contains(x, y);
        } catch (DispatchFault ex) {
            return false;
        }
    }

    @Override
    public boolean contains(Point p) {
        try {
            return stage.contains(p);
        } catch (DispatchFault ex) {
            return false;
        }
    }

    public Component getStage() {
        return stage;
    }

    /**
     * Binary search under the reverse of DepthComparator gives the insert point; if an entry
     * already compares equal, l is not added.
     */
    public void addTarget(EventFilter l) {
        synchronized (lock) {
            int idx = Collections.binarySearch(targets, l, Collections.reverseOrder(new DepthComparator()));
            if (idx < 0) {
                targets.add(-idx - 1, l);
            }
        }
    }

    /**
     * Clearing activeTarget keeps a removed target from getting the next exit or drag event and
     * from leaving its cursor on the host.
     */
    public void removeTarget(EventFilter l) {
        synchronized (lock) {
            targets.remove(l);
            if (activeTarget == l) {
                activeTarget = null;
                updateCursor();
            }
        }
    }

    public void clearTargets() {
        synchronized (lock) {
            targets.clear();
            activeTarget = null;
            updateCursor();
        }
    }

    /**
     * Same precedence as updateCursor, except the last fallback is the host component's current
     * cursor.
     */
    @Override
    public Cursor getCursor() {
        try {
            EventFilter target = activeTarget;
            if (target instanceof CursorProvider) {
                return ((CursorProvider) target).getCursor();
            } else if (target instanceof Component) {
                return ((Component) target).getCursor();
            }
            return stage.getHostComponent().getCursor();
        } catch (DispatchFault ex) {
            return null;
        }
    }

    /**
     * Returns the live list itself; changes made through it skip the sorting and the lock.
     */
    public List<EventFilter> getTargets() {
        return targets;
    }

    /**
     * Returns the origin when not displayable instead of calling the AWT method, which throws for
     * a component that is not showing.
     */
    @Override
    public Point getLocationOnScreen() {
        return !isDisplayable() ? new Point() : super.getLocationOnScreen();
    }
}
