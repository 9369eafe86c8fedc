/*
 * Throttles repaints of a target object to a frames-per-second rate. A request made through
 * dispose() either refreshes the stamp of a request that is already pending, or claims the idle
 * state and posts a PaintTask to the AWT event queue. When the task runs, it repaints the target
 * if the interval has passed and no newer request came in, and it clears the pending stamp.
 * Otherwise it reposts itself, either at once or through a timed entry on the shared static
 * TaskQueue. lastPaintNanos and pendingStamp are shared between requesting threads and the event
 * thread.
 */
package unnamed;

import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.PaintEvent;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComponent;

public class FrameTimer implements Lifecycle {
    /**
     * Shared by all timers for delayed reposts. It stays null if creating it throws
     * CodecException3.
     */
    private static TaskQueue instance;

    static {
        TaskQueue task = null;
        try {
            task = new TaskQueue();
        } catch (CodecException3 e) {

        }

        instance = task;

    }

    private final Object target;
    private long intervalNanos;
    /**
     * Written only through setLastPaintNanos when paintIfDue finds a frame due.
     */
    private volatile long lastPaintNanos = 0;
    /**
     * Used as the source component handed to each PaintTask's PaintEvent constructor.
     */
    private final Component dummyComponent = new Component() {
        private static final long serialVersionUID = 5647812169022426210L;
    };
    /**
     * A value of 0 means no paint request is pending. Any other value is the nanoTime of the
     * latest request, which paintIfDue compares with its own clock reading.
     */
    private final AtomicLong pendingStamp = new AtomicLong(0);
    private boolean onEdt;
    private PaintTask painter;

    public FrameTimer(Object target, int framesPerSecond) {
        this(target, framesPerSecond, false);
    }

    public FrameTimer(Object target, int framesPerSecond, boolean onEdt) {
        this.target = target;
        this.onEdt = onEdt;
        initPainter();
        setIntervalFps(framesPerSecond);
    }

    public void initPainter() {
        if (onEdt)
            painter = new EdtPaintTask();
        else
            painter = new PaintTask();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
    }

    @Override
    public void dispose() {
        try {
            // Refresh an already pending request, or claim an idle slot and post a new paint
            for (; ; ) {
                long time = pendingStamp.get();
                // The compare-and-set fails if another thread changed the stamp in between; the
                // loop then rereads it.
                if (time != 0 && pendingStamp.compareAndSet(time,
                        System.nanoTime()))
                    return;
                // Only the thread that moves the stamp away from 0 goes on to post, so concurrent
                // requests add at most one queued task per idle period.
                if (pendingStamp.compareAndSet(0, System.nanoTime()))
                    break;
            }

            postPaint();
        } catch (CodecException3 e) {

        }

    }

    private final void postPaint() {
        try {
            // A PaintTask takes AppletUtils.layoutWidth as its event id when it is built. If that
            // value has changed since, a fresh task is built so the posted event carries the
            // current id.
            if (painter.getID() != AppletUtils.layoutWidth) {
                initPainter();
            }

            // With onEdt the task is posted as an ActiveEvent and the queue calls dispatch().
            // Otherwise invokeLater calls run(), which also ends in dispatch().
            if (onEdt)
                AppletUtils.getToolkit().getSystemEventQueue()
                        .postEvent(painter);
            else
                EventQueue.invokeLater(painter);
        } catch (CodecException3 e) {

        }

    }

    public void setIntervalFps(int framesPerSecond) {
        try {
            // Integer division: 30 fps gives 33,333,333 ns. framesPerSecond must not be 0.
            intervalNanos = (long) (1000000000 / framesPerSecond);

        } catch (CodecException3 e) {

        }

    }

    public class PaintTask extends PaintEvent implements ActiveEvent, Runnable {
        private static final long serialVersionUID = 751462970452366515L;

        public PaintTask() {
            super(FrameTimer.getComponent(FrameTimer.this), AppletUtils.layoutWidth,
                    new Rectangle(-1, -1));
        }

        @Override
        public void run() {
            dispatch();
        }

        @Override
        public void dispatch() {
            try {
                paintIfDue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void paintIfDue() {
            long time = System.nanoTime();
            boolean due = time >= (getLastPaintNanos(FrameTimer.this))
                    + getIntervalNanos(FrameTimer.this);
            long nextTime;
            if (due) {
                setLastPaintNanos(FrameTimer.this, time);
                nextTime = time + getIntervalNanos(FrameTimer.this);
            } else {
                // This works out to lastPaint + interval, the instant the next frame becomes due.
                // For example, with interval 33,333,333, last paint at 100,000,000 and now
                // 120,000,000, the frame is not due and nextTime is 133,333,333.
                nextTime = time + getIntervalNanos(FrameTimer.this)
                        - (time - getLastPaintNanos(FrameTimer.this));
            }

            AtomicLong pending = getPendingStamp(FrameTimer.this);
            long stamp = pending.get();
            // A Component target that is not displayable is not painted, but its pending stamp is
            // still cleared so the cycle ends.
            boolean blocked = getTarget(FrameTimer.this) instanceof Component
                    && !((Component) getTarget(FrameTimer.this))
                    .isDisplayable();
            // stamp < time means no request arrived after this run read the clock. The
            // compare-and-set also fails if dispose refreshed the stamp meanwhile; the request
            // then stays pending and the else branch keeps the cycle going.
            if (due && (stamp < time || blocked)
                    && getPendingStamp(FrameTimer.this).compareAndSet(stamp, 0)) {
                if (!blocked)
                    repaintTarget();
            } else {
                // This branch leaves the stamp nonzero, so further dispose calls only refresh it
                // while this task reposts itself for the next slot.
                if (nextTime < time)
                    paintNow(FrameTimer.this);
                else {
                    // Relies on the shared TaskQueue having been created in the static
                    // initializer.
                    getInstance().schedule(new Expirable(nextTime, null) {
                        @Override
                        public void onExpire() {
                            try {
                                paintNow(FrameTimer.this);
                            } catch (SchedulerException e) {

                            }

                        }
                    });
                }

                // A due frame is painted even when the stamp could not be cleared.
                if (due)
                    repaintTarget();
            }
        }

        /**
         * JComponent targets are painted at once over their full size, and Refreshable targets
         * refresh themselves. Any other target must be a Component and gets a queued repaint();
         * otherwise the cast throws ClassCastException.
         */
        private final void repaintTarget() {
            if (getTarget(FrameTimer.this) instanceof JComponent) {
                JComponent comp = (JComponent) getTarget(FrameTimer.this);
                JComponent target = (JComponent) getTarget(FrameTimer.this);
                target.paintImmediately(0, 0, comp.getWidth(), comp.getHeight());
            } else if (getTarget(FrameTimer.this) instanceof Refreshable)
                ((Refreshable) getTarget(FrameTimer.this)).refresh();
            else
                ((Component) getTarget(FrameTimer.this)).repaint();
        }
    }

    /**
     * These static accessors give the inner task classes access to the timer's private state.
     */
    public static Component getComponent(FrameTimer timer) {
        return timer.dummyComponent;
    }

    public static long getLastPaintNanos(FrameTimer timer) {
        return timer.lastPaintNanos;
    }

    public static long getIntervalNanos(FrameTimer timer) {
        return timer.intervalNanos;
    }

    public static long setLastPaintNanos(FrameTimer timer, long l) {
        try {
            timer.lastPaintNanos = l;
            return l;
        } catch (CodecException3 e) {

        }

        return 0;
    }

    public static AtomicLong getPendingStamp(FrameTimer timer) {
        return timer.pendingStamp;
    }

    public static Object getTarget(FrameTimer timer) {
        return timer.target;
    }

    public static void paintNow(FrameTimer timer) {
        timer.postPaint();
    }

    /**
     * initPainter selects this class when onEdt is set; it adds nothing to PaintTask apart from
     * its type.
     */
    public class EdtPaintTask extends PaintTask implements ActiveEvent {

        private static final long serialVersionUID = 2589121022636877823L;

        public EdtPaintTask() {
            super();
        }
    }

    public static TaskQueue getInstance() {
        return instance;
    }
}
