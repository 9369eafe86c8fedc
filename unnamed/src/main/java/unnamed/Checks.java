/*
 * Thin static wrappers over Guava's Preconditions that pass their arguments straight through. A
 * false state throws IllegalStateException and a null value throws NullPointerException. Otherwise
 * the value comes back unchanged.
 */
package unnamed;

import com.google.common.base.Preconditions;

/**
 * Argument and state checks; a failing check throws.
 */
public final class Checks {
	private Checks() {
	}

	public static void checkState(boolean state, String message) {
		Preconditions.checkState(state, message);
	}

	/**
	 * The message is a Guava template: each %s is filled from args in order.
	 */
	public static <T> T checkNotNull(T value, String message, Object... args) {
		return Preconditions.checkNotNull(value, message, args);
	}

	public static <T> T requireNonNull(T value) {
		return Preconditions.checkNotNull(value);
	}

	public static <T> T requireData(T value, String message) {
		return Preconditions.checkNotNull(value, message);
	}

	public static <T> T notNull(T value, String message) {
		return Preconditions.checkNotNull(value, message);
	}

	public static <T> T wrap(T value) {
		return Preconditions.checkNotNull(value);
	}

	public static <T> T bridgeContext(T value) {
		return Preconditions.checkNotNull(value);
	}
}
