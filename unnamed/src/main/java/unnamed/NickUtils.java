package unnamed;

/**
 * Tells nicks of the system apart from those of members.
 */
public final class NickUtils {
	private NickUtils() {
	}

	/** The butler, who speaks for the system, is the special nick. */
	public static boolean isSpecial(String nick) {
		// Case is ignored, and a null nick is never special.
		return nick != null && nick.equalsIgnoreCase(LocalText.getText("global.butlername"));
	}
}
