/*
 * Runs a task repeatedly for as long as trigger keeps being called. The first trigger schedules a
 * run after startDelay, and each run reschedules itself after period unless no trigger arrived
 * since that run began. lastRunNanos is zero while idle and otherwise holds the latest trigger
 * time; trigger callers and the running task share it only through compare-and-set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class PeriodicTask {
    private final AtomicLong lastRunNanos = new AtomicLong(0);
    private Runnable task;
    private int startDelay = 0;
    private int period = 500;

    public PeriodicTask(Runnable task) {
        this.task = task;
    }
    public PeriodicTask(Runnable task, int period) {
        this.task = task;
        // With one period argument, the first run also waits that long, so 200 gives a 200 ms
        // start delay.
        this.startDelay = this.period = period;
    }
    public PeriodicTask(Runnable task, int period, int startDelay) {
        this.task = task;
        this.period = period;
        this.startDelay = startDelay;
    }

    public void trigger() {
        // if already scheduled, only refresh the timestamp; otherwise schedule a new run
        do {
            long old = lastRunNanos.get();
            // A nonzero value means a run chain is already live, so refreshing the time keeps it
            // going; a failed swap means the value changed, so the loop rereads it.
            if (old != 0 && lastRunNanos.compareAndSet(old, System.nanoTime()))
                return;
        } while (!lastRunNanos.compareAndSet(0, System.nanoTime()));
        // Only the caller whose swap moved the value away from zero gets here, so concurrent
        // triggers start a single chain.
        AppletUtils.scheduleTask(new DelayedTask(startDelay, new RescheduleTask()));
    }

    private class RescheduleTask implements Runnable {

        @Override
        public void run() {
            // The time is read before the task runs, so a trigger during the run stores a later
            // time and forces another round.
            long time = System.nanoTime();
            task.run();
            long old = lastRunNanos.get();
            if(old < time) {
                // This zeroes the value and stops only if no newer trigger raced in; otherwise the
                // chain continues.
                if(lastRunNanos.compareAndSet(old, 0L)) return;
            }

            AppletUtils.scheduleTask(new DelayedTask(period, this));
        }

    }

    public Runnable getTask() {
        return task;
    }
    public void setTask(Runnable task) {
        this.task = task;
    }

    public int getStartDelay() {
        return startDelay;
    }
    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    public int getPeriod() {
        return period;
    }
    public void setPeriod(int period) {
        this.period = period;
    }
}
