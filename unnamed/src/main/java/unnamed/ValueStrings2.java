package unnamed;

/**
 * An editable element of a server-defined window whose value is sent on save (W2E_ENTRY); after
 * a save it is told so and counts as unchanged again.
 */
public interface ValueStrings2 {
	/**
	 * Implementations reset their changed state; it takes and returns nothing.
	 */
	void markSaved();
}
