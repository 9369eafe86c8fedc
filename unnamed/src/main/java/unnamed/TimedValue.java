/*
 * Value stamped with its creation time in milliseconds. Subclasses supply the timeout, resolution
 * and description.
 */
package unnamed;

public abstract class TimedValue {
	public static final long DEFAULT_TIMEOUT_MS = 60000L;

	public abstract OptionSet resolve(Marker2 context);

	private final long createdAt;

	public TimedValue() {
		createdAt = System.currentTimeMillis();
	}

	public abstract long getTimeout();

	public long getDefaultTimeout() {
		return DEFAULT_TIMEOUT_MS;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public boolean isAlive() {
		try {
			return System.currentTimeMillis() < createdAt + getTimeout();
		} catch (TutorialException e) {
			return false;
		}
	}

	/**
	 * Uses getDefaultTimeout rather than getTimeout, so it can disagree with isAlive, and the
	 * strict comparison keeps it false at the exact boundary.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() > createdAt + getDefaultTimeout();
	}

	public abstract String describe();
}
