package unnamed;

import java.awt.Component;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * To keep track of any pending images.
 */
public class AsyncImageLoader extends Expirable {

	/**
	 * a queue worker to handle expirable objects
	 */
	private static TaskQueue taskQueue;

	/**
	 * pending image loaders by URL
	 */
	private static ConcurrentHashMap<String, AsyncImageLoader> loaders;

	static {
		try {
			taskQueue = new TaskQueue();
			loaders = new ConcurrentHashMap<String, AsyncImageLoader>();
		}
		catch (final ResourceException2 _ex) {}
	}

	/**
	 * submits a new expirable
	 * 
	 * @param expirable
	 */
	public static void submit(final Expirable expirable) {
		try {
			taskQueue.submitTask(new ExecutingTask(expirable, AppletUtils.imageExecutor));
		}
		catch (final ResourceException2 _ex) {}
	}

	/**
	 * URL of the image to load
	 */
	private final String url;

	/**
	 * components to notify
	 */
	private final Set<Component> components = new CopyOnWriteArraySet<Component>();

	/**
	 * context that can load images
	 */
	private final AppContext2 callback;

	/**
	 * constructs a new AsyncImageLoader, delayed by a given amount of milliseconds.
	 * 
	 * @param callback
	 *            where to load it
	 * @param urlArgument
	 *            what to load
	 * @param delay
	 *            when to load it
	 */
	public AsyncImageLoader(final AppContext2 callback, final String urlArgument, final long delay, final Component... components) {
		// Expiry is absolute in nanoseconds: now plus the delay in milliseconds.
		super(AppletUtils.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delay), null);
		this.callback = callback;
		this.url = urlArgument;
		addComponents(components);
	}

	/**
	 * adds new components to notify
	 * 
	 * @param components
	 */
	public void addComponents(final Component... components) {
		if (components != null) {
			for (final Component component : components) {
				if (component != null) {
					this.components.add(component);
				}
			}
		}
	}

	/**
	 * adds this loader to the task queue
	 */
	private final void enqueue() {
		submit(this);
	}

	/**
	 * when the loader expires. loads the image for all components pending on this loader.
	 * 
	 * @see unnamed.Expirable#onExpire()
	 */
	@Override
	public void onExpire() {
		// Removed before the components are read, even if loading throws, so a later load of
		// the same URL creates a fresh loader.
		loaders.remove(this.url, this);
		this.callback.loadUrl(
				this.url,
				false,
				this.components.toArray(new Component[this.components.size()]));
	}

	/**
	 * loads an image using the app context.
	 * 
	 * @param callback
	 * @param url
	 * @param components
	 */
	public static void load(final AppContext2 callback, final String url, final Component... components) {
		try {
			if (url == null) {
				AppContext2.reportError(new NullPointerException("url is null"));
				return;
			}

			final AtomicBoolean created = new AtomicBoolean();
			// Size is read before insertion, so the delay reflects loaders already pending.
			final int size = loaders.size();
			final AsyncImageLoader loader = loaders.compute(
					url,
					(key, existing) -> {
						if (existing != null) {
							existing.addComponents(components);
							return existing;
						}
						// Only "pics/" URLs are staggered, 5 ms per pending loader, e.g. 4 pending
						// gives 20 ms.
						final long sleepTime = url.startsWith("pics/") ? size * 5 : 0;
						if (AnimatedImage.debug) {
							System.out.println("AsyncImageLoader sleepTime: " + sleepTime + " inLoading: " + size + " -> " + url);
						}
						// The flag marks that this call created the loader; only the creator
						// enqueues, so each URL is queued once.
						created.set(true);
						return new AsyncImageLoader(callback, url, sleepTime, components);
					});

			// Components added while a loader is pending are notified when it fires.
			loader.addComponents(components);
			if (created.get()) {
				loader.enqueue();
			}
		}
		catch (final ResourceException2 _ex) {}
	}

	public static int pendingCount() {
		try {
			return loaders.size();
		}
		catch (final ResourceException2 _ex) {
			return 0;
		}
	}

}
