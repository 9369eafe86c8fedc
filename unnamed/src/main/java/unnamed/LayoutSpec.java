package unnamed;

/**
 * How the size of a laid-out widget is found.
 */
public final class LayoutSpec {
	/**
	 * Only holds SizeMode and is not meant to be made.
	 */
	private LayoutSpec() {
	}

	public enum SizeMode {
		MaxWidth, MaxHeight, Relative, Absolute, Preferred, PreferredMax, PreferredMin
	}
}
