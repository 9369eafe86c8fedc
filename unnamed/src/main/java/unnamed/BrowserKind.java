package unnamed;

/**
 * The engines a browser view can run on, in the order auto-detection tries them; NONE is the
 * panel shown when no engine is available.
 */
public enum BrowserKind {
	/**
	 * Declaration order is the detection order; reordering changes which engine is tried first.
	 */
	JX("jx"),
	JFX("jfx"),
	NONE("none");

	private final String key;

	BrowserKind(String key) {
		this.key = key;
	}

	/** The name used in the "browser" setting and in statistics. */
	public String getKey() {
		return key;
	}
}
