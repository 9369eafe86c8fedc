package unnamed;

/**
 * Work that runs in a thread of its own; if it has not finished within the timeout it is
 * interrupted and {@link #onCancelled()} is called instead of waiting for it.
 */
public abstract class TimedTask {
	private final long timeout;
	private final int priority;

	public TimedTask(long timeout, int priority) {
		this.timeout = timeout;
		this.priority = priority;
	}

	public abstract void doWork();

	public abstract void onCancelled();

	public void start() {
		final Thread worker = new Thread(this::doWork, getClass().getName());
		worker.setPriority(priority);
		worker.setDaemon(true);
		worker.start();
		Thread watch = new Thread(() -> {
			try {
				// A timeout of 0 makes join wait until the worker ends.
				worker.join(timeout);
			} catch (InterruptedException e) {
				return;
			}
			if (worker.isAlive()) {
				// Interrupting only requests a stop; doWork may keep running while onCancelled
				// runs.
				worker.interrupt();
				onCancelled();
			}
		}, "TimedTask watch");
		watch.setDaemon(true);
		watch.start();
	}
}
