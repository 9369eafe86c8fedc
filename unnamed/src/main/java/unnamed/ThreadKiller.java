package unnamed;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

import melderen.logging.LogHelper;

/**
 * Timer task that periodically stops half of the threads whose names match one of the
 * given prefixes once there are more of them than the threshold, and forgets the image
 * registrations of threads that no longer exist.
 */
public class ThreadKiller extends TimerTask {
	private static Logger LOG;

	static {
		try {
			LOG = LogHelper.getLogger();

			threadCount = 0;

			killCount = 0;
		} catch (RuntimeFailure2 e) {
		}
	}

	private static int threadCount;
	private static int killCount;

	/**
	 * Keyed by thread id; entries stay until pruneEvents finds the thread gone.
	 */
	private static Map<Long, ImageEntry> eventImages = new ConcurrentHashMap<>();
	/**
	 * Last name recorded for a hash wins; collisions only get logged.
	 */
	private static Map<Long, String> hashNames = new ConcurrentHashMap<>();

	/**
	 * Registers the image the current thread works on, keyed by the thread's id.
	 */
	public static void registerImage(Image img, String reason) {
		eventImages.put(Thread.currentThread().getId(), new ImageEntry(img, reason));
	}

	/**
	 * Stores the name of the resource for the hash of its data, for debugging.
	 * This is just a hash and could collide.
	 */
	public static void recordHash(byte[] resource, String resourceName) {
		if (resourceName != null) {
			resourceName = AppContext2.normalizeName(resourceName);
			long key = computeHash(resource);
			// Names where one ends with the other count as the same resource and are not reported.
			String existingValue = hashNames.put(key, resourceName);
			if (existingValue != null && !existingValue.equals(resourceName)
					&& (!existingValue.endsWith(resourceName) && !resourceName.endsWith(existingValue))
					&& LOG.isDebugEnabled()) {
				LOG.debug("Hash collision " + resourceName + " == "+existingValue + " (" + key+")");
			}
		}
	}

	/**
	 * Deterministic hash of the bytes; 0 for {@code null}.
	 */
	private static long computeHash(byte[] key) {
		if (key == null) {
			return 0;
		}
		long hash = 1;
		for (byte b : key) {
			// Polynomial hash like Arrays.hashCode but in a long; overflow wraps silently.
			hash = 31 * hash + b;
		}
		return hash;
	}

	/**
	 * Prefixes of the names of threads that may be killed.
	 */
	private final List<String> threadPrefixes = new ArrayList();

	/**
	 * If we have more than this number of threads, then we will kill some of them.
	 */
	private final int threshold;

	public ThreadKiller(int threshold, String... tps) {
		this.threshold = threshold;
		addThreadPrefixes(tps);
		// Daemon timer, so it never keeps the JVM alive; first run after 30 s, then every 30 s.
		new Timer("ThreadKiller " + ++threadCount, true).scheduleAtFixedRate(this, 30000, 30000);
	}

	private final void addThreadPrefixes(String[] tps) {
		try {
			Collections.addAll(threadPrefixes, tps);
		} catch (RuntimeFailure2 e) {
		}
	}

	/**
	 * Removes the image registrations of threads that no longer exist.
	 */
	public final void pruneEvents() {
		int startSize = eventImages.size();

		// The key set is a live view, so retainAll here removes entries from the map itself.
		Set<Long> eventIds = eventImages.keySet();

		// Ids of all live threads; registrations for any other id are dropped.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		Set<Long> tids = threads.stream().map((th) -> {
			try {
				return th.getId();
			} catch (RuntimeFailure2 e) {
				return null;
			}
		}).collect(Collectors.toSet());
		eventIds.retainAll(tids);

		int endSize = eventImages.size();
		if (startSize != endSize) {
			LOG.info("ThreadKiller: cleaned up " + (startSize - endSize) + " threads. Now: " + endSize);
		}
	}

	public final void killExcessThreads() {
		List<Thread> matching = findMatchingThreads();
		// Only when strictly above the threshold; then half, rounded down, of a random order is
		// stopped. With 7 matches and a threshold of 5, three are stopped.
		if (matching.size() > threshold) {
			Collections.shuffle(matching);
			killThreads(matching.subList(0, matching.size() / 2));
		}
	}

	/**
	 * Touched only from the timer thread, so a plain HashSet is enough; ids are never removed.
	 */
	private Set<Long> killedThreadIds = new HashSet<>();

	private final void killThreads(List<Thread> matching) {
		for (Thread t : matching) {
			long tid = t.getId();
			// Each thread id is stopped at most once, even if it keeps matching later.
			if (killedThreadIds.add(tid)) {
				// This was the first time we encountered this thread.
				LOG.warn("Killing Thread " + (++killCount) + ": " + t + "(0x" + Long.toHexString(tid) + ") --> img=" + describeEvent(tid));
				t.stop();
			}
		}
	}

	/**
	 * Describes the image registered for the given thread.
	 */
	private final String describeEvent(long tid) {
		ImageEntry event = eventImages.get(tid);
		if (event == null) {
			return "event=null";
		}
		Image img = event.image;
		if (img == null) {
			return "img=null from " + event.origin;
		}
		ImageProducer src = img.getSource();
		if (src == null) {
			return "img.src=null from " + event.origin;
		}
		return describeProducer(src) + " from " + event.origin;
	}

	/**
	 * Try getting the imagedata.
	 */
	private final String describeProducer(ImageProducer ip) {
		try {
			final Field dataField;

			// Reads a private field by reflection; producers without it end up in the catch
			// branch.
			dataField = ip.getClass().getDeclaredField("imagedata");
			dataField.setAccessible(true);
			byte[] data = (byte[]) dataField.get(ip);
			long key = computeHash(data);
			String resourceName = hashNames.get(key);
			if (resourceName == null) {
				// A null array hashes to 0 and then throws here, which is also handled by the
				// catch.
				return "unknownHash:" + key + "/len=" + data.length;
			} else {
				return resourceName;
			}
		} catch (Exception e) {
			LOG.error(e);
			return new StringBuilder().append(ip.toString()).append("=").append(e.getMessage()).toString();
		}
	}

	private final List<Thread> findMatchingThreads() {
		try {
			List<Thread> matching = new ArrayList();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String name = t.getName();
				if (matchesPrefix(name)) {
					matching.add(t);
				}
			}
			return matching;
		} catch (RuntimeFailure2 e) {
			return null;
		}
	}

	private final boolean matchesPrefix(String threadName) {
		try {
			boolean match = false;
			for (String prefix : threadPrefixes) {
				// An empty prefix matches every thread name.
				if (threadName.startsWith(prefix)) {
					match = true;
					break;
				}
			}
			return match;
		} catch (RuntimeFailure2 e) {
			return false;
		}
	}

	@Override
	public void run() {
		try {
			// Killing runs before pruning so the registrations of killed threads are still there
			// for the log.
			killExcessThreads();
			pruneEvents();
		} catch (Throwable e) {
			LOG.error(e);
		}
	}

	private static class ImageEntry {
		public final Image image;
		public final String origin;

		public ImageEntry(Image img, String orig) {
			image = img;
			origin = orig;
		}
	}
}
