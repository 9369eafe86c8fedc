/*
 * Coalesces repeated schedule calls so the Runnable runs once after the interval, 100 by default,
 * and again only if requested meanwhile. lastRun is 0 while idle and otherwise holds the latest
 * request time in milliseconds. schedule and RescheduleTask hand that state back and forth with
 * compare-and-set, so no lock is needed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class ThrottledTask {
    private final Runnable task;
    private final AtomicLong lastRun;
    private final long interval;

    public ThrottledTask(Runnable runnable) {
        this(runnable, 100L);
    }

    public ThrottledTask(Runnable runnable, long interval) {
        this.lastRun = new AtomicLong(0L);
        this.task = runnable;
        this.interval = interval;
    }

    // Records the request time; only a request made while idle schedules a run
    public void schedule() {
        do {
            long requestTime = this.lastRun.get();
            // While busy, a request only stamps the time; a failed swap means another thread
            // changed the value, so the loop retries.
            if (requestTime != 0L && this.lastRun.compareAndSet(requestTime, System.currentTimeMillis())) {
                return;
            }
        } while (!this.lastRun.compareAndSet(0L, System.currentTimeMillis()));
        AppletUtils.scheduleDelayed(this.interval, new RescheduleTask());
    }

    public static Runnable getTask(ThrottledTask throttledTask) {
        return throttledTask.task;
    }

    public static AtomicLong getLastRun(ThrottledTask throttledTask) {
        return throttledTask.lastRun;
    }

    public static long getInterval(ThrottledTask throttledTask) {
        return throttledTask.interval;
    }

    private class RescheduleTask implements Runnable {
        private RescheduleTask() {
        }

        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                ThrottledTask.getTask(ThrottledTask.this).run();
                long requestTime = ThrottledTask.getLastRun(ThrottledTask.this).get();
                // Go idle unless another request arrived while the task was running
                if (requestTime < startTime && ThrottledTask.getLastRun(ThrottledTask.this).compareAndSet(requestTime, 0L)) {
                    return;
                }
                AppletUtils.scheduleDelayed(ThrottledTask.getInterval(ThrottledTask.this), this);
            }
            catch (TaskException taskException) {
                // The exception is not rethrown; resetting to 0 lets the next schedule call start
                // afresh.
                ThrottledTask.getLastRun(ThrottledTask.this).set(0L);
            }
        }
    }
}
