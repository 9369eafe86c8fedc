/*
 * Lets an action run at most once per interval, using a lock-free timestamp. An interval of 250 ms
 * becomes 250,000,000 ns.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public class RateLimiter {
	private final long intervalNanos;
	private final AtomicLong lastNanos = new AtomicLong();

	public RateLimiter(long intervalMillis) {
		this.intervalNanos = intervalMillis * 1000L * 1000L;
	}

	public void runIfReady(Runnable action) {
		if (this.tryAcquire()) {
			action.run();
		}
	}

	public boolean tryAcquire() {
		long now = System.nanoTime();
		long last = this.lastNanos.get();
		boolean acquired;
		if (now >= last + this.intervalNanos) {
			// If two threads race, compareAndSet lets only one of them win. The loser gets false
			// and skips the action.
			acquired = this.lastNanos.compareAndSet(last, now);
		} else {
			acquired = false;
		}

		return acquired;
	}
}
