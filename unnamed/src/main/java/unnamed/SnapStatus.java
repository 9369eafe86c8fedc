package unnamed;

/**
 * Whether pictures of a nick are shown: not decided yet, allowed or blocked.
 */
public enum SnapStatus {
	/**
	 * SnapWidget shows allow and block buttons for NEW, but only an allow button for NO.
	 */
	NEW, YES, NO
}
