package unnamed;

/**
 * The watch of the AWT event thread is DiagnosticLog's hang detector; the start (GroupChatStandalone)
 * installs it under this name, and CrashDumpReporter writes its restart times and log lines.
 */
public class AwtHangDetector extends DiagnosticLog {

	/**
	 * Delegates to the inherited startHangDetector and keeps no state of its own.
	 */
	public static void install() {
		startHangDetector();
	}
}
