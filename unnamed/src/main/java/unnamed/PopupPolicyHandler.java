package unnamed;

/**
 * Handles requests to open new windows according to a popup policy.
 * Pre-initialised with BrowserOptions.OPEN_IN_SYSTEM_BROWSER policy.
 */
public class PopupPolicyHandler implements BrowserComponent.StateListener {

	private BrowserOptions popupPolicy = BrowserOptions.OPEN_IN_SYSTEM_BROWSER;
	private BrowserComponent host;

	public PopupPolicyHandler(BrowserComponent host) {
		this.host = host;
	}

	

	@Override
	public void openLink(String inUrl, String sourceLogFileName) {
		switch (popupPolicy) {
		case DO_NOTHING:
			break;
		case OPEN_IN_SYSTEM_BROWSER:
			// OPEN_IN_NEW_WINDOW is handled identically, through the system browser.
			AppContext2.INSTANCE.openUrl(inUrl, sourceLogFileName);
			break;
		case OPEN_IN_NEW_WINDOW:
			AppContext2.INSTANCE.openUrl(inUrl, sourceLogFileName);
			break;
		case OPEN_IN_SAME_WINDOW:
			// Replaces the host's current page instead of opening a new window.
			host.loadUrl(inUrl);
			break;
		default:
			// An unknown policy is only logged; the link is dropped and nothing is thrown.
			new UnsupportedOperationException(
					"Unsupported PopupPolicy: " + popupPolicy).printStackTrace();
		}
	}

	/**
	 * The new preferred policy for displaying pop-up windows.
	 */
	public void setPopupPolicy(BrowserOptions popupPolicy) {
		this.popupPolicy = popupPolicy;
	}


}
