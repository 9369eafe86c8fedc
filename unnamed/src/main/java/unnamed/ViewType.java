package unnamed;

/**
 * Where a web view is shown.
 */
public enum ViewType {
	POPUP,
	OVERLAY,
	BACKGROUND,
	BG_CORNER,
	HEADERBAR,
	TOPBAR,
	SIDEBAR,
	ADS_SIDEBAR,
	CLIENT_CUSTOM
}
