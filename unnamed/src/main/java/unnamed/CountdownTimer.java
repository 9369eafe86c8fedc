package unnamed;

/**
 * Timer that calls the callback once both the budget since the last start and the
 * limit since the last stop have run out; until then it schedules a single pending check.
 */
public class CountdownTimer implements Lifecycle{

	public static TaskQueue queue;

	static {
		try {
			queue = new TaskQueue();
		} catch (IgnoredException e) {}
	}

	private final Refreshable callback; private final long budget, limit; private volatile long startTime, resumedAt; private volatile boolean paused; private volatile ExpiryTask pendingTask;

	public CountdownTimer(final Refreshable callback, final long budgetMillis, final long expiryLimitMillis) {
		this.callback=callback; this.budget=budgetMillis; this.limit=expiryLimitMillis;
	}

	@Override public synchronized void start(){try{markStart();paused=true;}catch(IgnoredException e){}}
	private final void markStart(){try{startTime = AppletUtils.nanoTime();}catch(IgnoredException e){}}

	@Override public synchronized void stop() {try{resumedAt = AppletUtils.nanoTime();paused=false;}catch(IgnoredException e){}}

	// Calls the callback when no time is left, otherwise queues one pending check if none is queued yet.
	@Override public void dispose() {
		synchronized (this) {
		final long now = AppletUtils.nanoTime();
		// This is the budget left in milliseconds since the last start. It goes negative once the
		// budget has passed.
		final long budgetGone = budget - (now - startTime)/ 1000000L;
		// The timer waits for the longer of the two remaining spans. While paused, the limit
		// counts as fully unspent.
		long nextDur = Math.max(budgetGone, limit - (paused ? 0L : (now-resumedAt) / 1000000L));		if (nextDur > 0 || pendingTask != null) { if(pendingTask==null) { pendingTask = new ExpiryTask(nextDur); queue.add(pendingTask);} return;}
		markStart();
		}
		// The callback runs outside the lock.
		callback.refresh();
	}
	public void check() {
		synchronized (this) {
		pendingTask = null;
		final long now = AppletUtils.nanoTime();
		final long ping = (now - resumedAt)/1000000L;
		// A check that is still paused with under 1000 ms since resume, or still inside the limit,
		// re-enters dispose and queues another check.
		if((paused&&ping<1000L)||ping < limit) {dispose();return;} markStart();
		}
		callback.refresh();
	}

	/**
	 * A queue that has shut down is replaced by one built from it, so later timers can still
	 * schedule checks.
	 */
	public static void renewQueue() {if(queue.isShutdown()) queue = new TaskQueue(queue);}

	private class ExpiryTask extends Expirable {
		/**
		 * The delay is given in milliseconds and converted to a nanoTime deadline.
		 */
		public ExpiryTask(final long delayMillis) {super(AppletUtils.nanoTime()+(delayMillis*1000000L), null);}
		@Override public void onExpire() {try{check();}catch(IgnoredException e){}}
	}

}
