package unnamed;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the AWT event-dispatch thread (EDT): a probe is queued on it every second. When a probe
 * waits longer than HANG_MILLIS the EDT's stack is logged; when it waits longer than
 * RESTART_MILLIS a new event queue is pushed, which starts a fresh dispatch thread, and the time
 * is recorded. CrashDumpReporter writes both lists into its dumps.
 */
public class AwtHangDetector extends Thread {
	static final long HANG_MILLIS = TimeUnit.SECONDS.toMillis(5);
	static final long RESTART_MILLIS = TimeUnit.SECONDS.toMillis(30);
	private static final AtomicBoolean installed = new AtomicBoolean();

	public static final List<Long> restartTimes = new CopyOnWriteArrayList<>();
	public static final List<String> logLines = new CopyOnWriteArrayList<>();

	private volatile long probeQueued;
	private volatile boolean probeDone = true;
	private boolean hangLogged;

	AwtHangDetector() {
		super("AwtHangDetector");
		setDaemon(true);
	}

	/** Starts the watch once, however often it is called. */
	public static void install() {
		if (installed.compareAndSet(false, true)) {
			new AwtHangDetector().start();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				return;
			}
			check(System.currentTimeMillis());
		}
	}

	/** One round of the watch at the given time. */
	void check(long now) {
		if (probeDone) {
			probeDone = false;
			hangLogged = false;
			probeQueued = now;
			EventQueue.invokeLater(() -> probeDone = true);
			return;
		}
		long waited = now - probeQueued;
		if (waited > RESTART_MILLIS) {
			log("EDT blocked for " + waited + " ms, starting a new event queue");
			restartTimes.add(now);
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			// The blocked thread is handed on to the first queue pushed; the second, pushed
			// through the old queue, gets no thread, so a fresh dispatch thread starts for it.
			queue.push(new EventQueue());
			queue.push(new EventQueue());
			probeDone = true;
		} else if (waited > HANG_MILLIS && !hangLogged) {
			hangLogged = true;
			log("EDT blocked for " + waited + " ms at " + edtStack());
		}
	}

	private static String edtStack() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("AWT-EventQueue")) {
				StringBuilder sb = new StringBuilder(thread.getName());
				for (StackTraceElement element : thread.getStackTrace()) {
					sb.append("\n      at ").append(element);
				}
				return sb.toString();
			}
		}
		return "(no event thread)";
	}

	private static void log(String line) {
		String entry = TextUtils.formatTimestamp(System.currentTimeMillis()) + " " + line;
		System.err.println("AwtHangDetector: " + entry);
		logLines.add(entry);
	}
}
