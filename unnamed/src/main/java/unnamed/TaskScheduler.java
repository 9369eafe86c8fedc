package unnamed;

import java.util.PriorityQueue;

/**
 * Runs Expirables when they are due, earliest first, on one daemon thread that starts with the
 * first task. Expiry times are on the AppletUtils.nanoTime() clock.
 */
public class TaskScheduler implements Runnable {
	private final PriorityQueue<Expirable> queue = new PriorityQueue<>((a, b) -> a.compareTo(b));
	private Thread thread;

	public synchronized void schedule(Expirable task) {
		queue.add(task);
		if (thread == null) {
			thread = new Thread(this, "TaskScheduler");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	/** Drops the waiting tasks of this name; they will not run. */
	public synchronized void cancel(String name) {
		queue.removeIf(task -> {
			if (name != null && name.equals(task.getName())) {
				task.expire();
				return true;
			}
			return false;
		});
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			Expirable due;
			synchronized (this) {
				try {
					// The condition is rechecked after every wake, because notifyAll also fires on
					// adds and cancels that leave the head not yet due.
					while (queue.isEmpty() || !queue.peek().isDue()) {
						if (queue.isEmpty()) {
							wait();
						} else {
							long nanos = queue.peek().remainingMillis();
							// The wait is at least 1 ms, because wait(0, 0) would block until
							// notified.
							wait(Math.max(1L, nanos / 1_000_000L), (int) Math.max(0L, nanos % 1_000_000L));
						}
					}
				} catch (InterruptedException e) {
					// The thread field stays set, so schedule will not start another thread.
					return;
				}
				due = queue.poll();
			}
			try {
				due.expireIfDue();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
