package unnamed;

import javax.annotation.Nullable;

/**
 * Argument checks used by the web view classes.
 */
public final class Preconditions {

	private Preconditions() {
	}

	/**
	 * Returns the argument unchanged, so the check can wrap an expression in place.
	 */
	public static <T> T checkNotNull(@Nullable T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	/** Map key for a URL or reuse key; null becomes the empty key. */
	public static String normalizeKey(@Nullable String key) {
		return key == null ? "" : key;
	}
}
