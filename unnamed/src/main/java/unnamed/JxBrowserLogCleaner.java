/*
 * Collects browser log files. scanFiles uses the candidate itself when it is named logs, otherwise
 * its logs subfolder if one exists, and collectLogFiles walks that tree recursively, adding files
 * whose names are "jxbrowser-" followed by a four-digit group, five dash-separated two-digit
 * groups and ".log".
 */
package unnamed;


import java.io.File;
import java.util.Set;

@NonnullByDefault
public final class JxBrowserLogCleaner implements FileCollector {

	@Override
	public void scanFiles(File foundFile, Set<File> matchedFiles) {
		if ("logs".equals(foundFile.getName())) {
			collectLogFiles(foundFile, matchedFiles);
		} else {
			File logsDir = new File(foundFile, "logs");
			if (logsDir.isDirectory()) {
				collectLogFiles(logsDir, matchedFiles);
			}
		}
	}

	private final void collectLogFiles(File logsDir, Set<File> matchedFiles) {
		try {
			if (logsDir.isDirectory()) {
				File[] files = logsDir.listFiles();
				if (files != null) {
					for (@SuppressWarnings("null") File file : files) {
						if (file != null) {
							collectLogFiles(file, matchedFiles);
						}
					}
				}
			} else if (logsDir.isFile()) {
				String fn = logsDir.getName();
				// The cheap prefix and suffix checks run before the regex.
				if (fn.startsWith("jxbrowser-") && fn.endsWith(".log")
						&& fn.matches("jxbrowser-[0-9]{4}(-[0-9]{2}){5}.log")) {
					matchedFiles.add(logsDir);
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
