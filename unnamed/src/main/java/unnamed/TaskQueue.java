package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Runs {@link Expirable} tasks on one daemon thread once their expiry time (on the
 * {@link AppletUtils#nanoTime()} clock) has come, earliest first. A task cancelled by name, or
 * expired by its owner, is dropped without running.
 */
public class TaskQueue implements Runnable {
    /**
     * A PriorityQueue does not iterate in sorted order. This does not matter for cancel and
     * isScheduled, because they scan every entry.
     */
    private final PriorityQueue<Expirable> queue = new PriorityQueue<>(11, (a, b) -> a.compareTo(b));
    private final Thread thread;

    public TaskQueue() {
        this.thread = new Thread(this, "TaskQueue");
        // The thread is a daemon, so a waiting queue does not keep the JVM alive.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * A new queue that takes over the tasks still waiting in an old one.
     */
    public TaskQueue(TaskQueue old) {
        this();
        // Locks are taken old first, then new inside schedule. Each task keeps its own expiry
        // time.
        synchronized (old.queue) {
            for (Expirable task : old.queue) {
                schedule(task);
            }
            old.queue.clear();
        }
    }

    public void schedule(Expirable task) {
        synchronized (queue) {
            queue.add(task);
            // Wakes the runner so that a new, earlier head shortens its current wait.
            queue.notifyAll();
        }
    }

    /**
     * These aliases all just call schedule.
     */
    public void add(Expirable task) {
        schedule(task);
    }

    public void submit(Expirable task) {
        schedule(task);
    }

    public void submitTask(Expirable task) {
        schedule(task);
    }

    public void enqueue(Expirable task) {
        schedule(task);
    }

    public void queuePlay(Expirable task) {
        schedule(task);
    }

    /**
     * Drops every waiting task with this name.
     */
    public void cancel(String name) {
        synchronized (queue) {
            List<Expirable> gone = new ArrayList<>();
            for (Expirable task : queue) {
                if (name != null && name.equals(task.getName())) {
                    gone.add(task);
                }
            }
            // Tasks are removed in a second pass, because removing them during the iteration would
            // throw ConcurrentModificationException.
            for (Expirable task : gone) {
                task.expire();
                queue.remove(task);
            }
        }
    }

    public boolean isScheduled(String name) {
        synchronized (queue) {
            for (Expirable task : queue) {
                // Expired tasks still in the queue do not count.
                if (name != null && name.equals(task.getName()) && !task.isExpired()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isShutdown() {
        return !thread.isAlive();
    }

    @Override
    public void run() {
        while (true) {
            Expirable due;
            synchronized (queue) {
                try {
                    Expirable head = queue.peek();
                    if (head == null) {
                        queue.wait();
                        continue;
                    }
                    long wait = head.remainingMillis();
                    // For example, a remaining 2,500,000 waits 2 ms plus 500,000 ns.
                    if (wait > 0) {
                        // remainingMillis is on the nanosecond clock
                        queue.wait(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        continue;
                    }
                    due = queue.poll();
                } catch (InterruptedException e) {
                    // An interrupt ends the thread for good, and isShutdown then reports true.
                    return;
                }
            }
            // The task runs outside the lock, so it can schedule or cancel without blocking the
            // queue.
            try {
                due.expireIfDue();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
