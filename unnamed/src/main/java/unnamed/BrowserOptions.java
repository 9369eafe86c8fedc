package unnamed;

/**
 * Where a browser view opens the links a page wants to show in a new window.
 */
public enum BrowserOptions {
	/**
	 * Ordinals follow declaration order, so inserting a constant shifts the ordinals of later
	 * ones.
	 */
	DO_NOTHING,
	OPEN_IN_SYSTEM_BROWSER,
	OPEN_IN_NEW_WINDOW,
	OPEN_IN_SAME_WINDOW
}
