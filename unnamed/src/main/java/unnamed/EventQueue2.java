/*
 * Runs posted tasks on one daemon worker thread, gated by a shared counter: a queued task runs
 * only once it is marked started or its priority is at least the counter. Tasks posted from the
 * worker itself run at once and skip the gate. fetch, increment, decrement and setRegion post
 * tasks of priority Integer.MAX_VALUE, which always pass the gate, so the counter is read and
 * changed on the worker.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EventQueue2 {

	private final AtomicInteger counter = new AtomicInteger(0);
	private final EventWorker worker;
	private final List<SingleShotTask> queue = new ArrayList<SingleShotTask>();

	public EventQueue2() {
		this.worker = new EventWorker();
		this.worker.start();
	}

	public void post(SingleShotTask task) {
		// On the worker, the task runs before post returns.
		if (Thread.currentThread() == this.worker) {
			runTask(task);
		} else {
			synchronized (this.queue) {
				this.queue.add(task);
				this.queue.notify();
			}
		}
	}

	public static interface ValueCallback {
		public abstract void onValue(int v);
	}

	public void fetch(final ValueCallback callback) {
		post(new SingleShotTask(Integer.MAX_VALUE) {
			@Override
			public void run() {
				try {
					callback.onValue(EventQueue2.this.counter.get());
				} catch (TaskException err) {
					return;
				}
			}
		});
	}

	public void increment() {
		post(new SingleShotTask(Integer.MAX_VALUE) {
			@Override
			public void run() {
				try {
					EventQueue2.this.counter.incrementAndGet();
				} catch (TaskException err) {
					return;
				}
			}
		});
	}

	public void decrement() {
		post(new SingleShotTask(Integer.MAX_VALUE) {
			@Override
			public void run() {
				try {
					EventQueue2.this.counter.decrementAndGet();
				} catch (TaskException err) {
					return;
				}
			}
		});
	}

	public void setRegion(final int value) {
		post(new SingleShotTask(Integer.MAX_VALUE) {
			@Override
			public void run() {
				try {
					EventQueue2.this.counter.set(value);
				} catch (TaskException err) {
					return;
				}
			}
		});
	}

	/**
	 * The counter is set here on the calling thread; tasks already copied into the worker's
	 * snapshot may still run.
	 */
	public void clear() {
		// Clears under the queue lock, like every other access to the queue.
		synchronized (this.queue) {
			this.queue.clear();
		}
		this.counter.set(0);
	}

	private static void runTask(SingleShotTask task) {
		// A task is marked started only after run returns normally; one that throws is printed and
		// left unmarked.
		if (!task.isStarted()) {
			try {
				task.run();
				task.markStarted();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class EventWorker extends Thread {

		private final boolean running = false;
		private final List<SingleShotTask> pending = new ArrayList<SingleShotTask>();

		public EventWorker() {
			super(new ThreadGroup(Thread.currentThread().getThreadGroup(), "GUIEventWorkers"), null, "GUIEventWorker");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				synchronized (EventQueue2.this.queue) {
					// An if, not a loop: a wakeup with nothing queued gives an empty snapshot, and
					// the loop comes back here.
					if (EventQueue2.this.queue.isEmpty()) {
						try {
							EventQueue2.this.queue.wait();
						} catch (InterruptedException e) {
						}
					}

					// Tasks run from this copy outside the queue lock, so other threads can post
					// meanwhile.
					this.pending.clear();
					this.pending.addAll(EventQueue2.this.queue);
				}

				for (Iterator<SingleShotTask> iter = this.pending.iterator(); iter.hasNext();) {
					SingleShotTask t = iter.next();

					if (t == null)
						continue;
					synchronized (t) {
						// Started tasks are only removed, because runTask skips them; tasks below
						// the counter stay queued for a later pass.
						if ((t.isStarted()) || (t.getPriority() >= EventQueue2.this.counter.get())) {
							synchronized (EventQueue2.this.queue) {
								EventQueue2.this.queue.remove(t);
							}
							EventQueue2.runNow(t);
						}
					}
				}
			}
		}
	}

	public static AtomicInteger counterOf(EventQueue2 eventQueue) {

		return eventQueue.counter;

	}

	public static List queueOf(EventQueue2 eventQueue) {

		return eventQueue.queue;

	}

	public static void runNow(SingleShotTask task) {

		runTask(task);

	}

}
