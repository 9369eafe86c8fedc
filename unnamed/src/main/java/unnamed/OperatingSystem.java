/*
 * Detects the host platform by lowercase substring checks on the os.name system property, read
 * once when the class loads. Each check is independent, so nothing in the code stops two of them
 * matching the same name.
 */
package unnamed;

public class OperatingSystem {
	private static String osName;
	
	static {
		try {
			osName = System.getProperty("os.name").toLowerCase();
		} catch (ResourceException3 ex) {
		}
	}

	public static boolean isWindows() {
		return osName.indexOf("win") >= 0;
	}

	public static boolean isMac() {
		try {
			return osName.indexOf("mac") >= 0;
		} catch (ResourceException3 ex) {
			return false;
		}
	}

	public static boolean isLinux() {
		return (osName.indexOf("nix") >= 0)
				|| (osName.indexOf("nux") >= 0)
				|| (osName.indexOf("aix") >= 0);
	}

	public static boolean isSolaris() {
		return osName.indexOf("sunos") >= 0;
	}
}
