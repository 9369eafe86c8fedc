package unnamed;

/**
 * Callbacks for tip events: text changes, closing, and paired or boolean flags.
 */
public interface TipListener {
	void notifyText(String currentName);

	void notifyClosed();

	void notifyPair(String submit, String flag);

	void notifyFlag(String submit, boolean value);
}
