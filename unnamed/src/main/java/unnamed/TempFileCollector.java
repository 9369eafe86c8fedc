package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Finds the temporary files the client and the browser engine leave in a directory: font files
 * the JRE unpacks (+~JF….tmp), ImageIO caches (imageio….tmp) and engine temp dirs (jxbrowser…,
 * jxtemp…).
 */
@NonnullByDefault
public final class TempFileCollector implements FileCollector {

	/**
	 * Adds the file to matchedFiles when it matches and leaves the set alone otherwise. The ".tmp"
	 * suffix and the "+~JF" prefix are case-sensitive, while the imageio, jxbrowser and jxtemp
	 * prefixes ignore case.
	 */
	@Override
	public void scanFiles(File foundFile, Set<File> matchedFiles) {
		String name = foundFile.getName();
		String lower = name.toLowerCase();
		if (foundFile.isFile() && name.endsWith(".tmp") && (name.startsWith("+~JF") || lower.startsWith("imageio"))) {
			matchedFiles.add(foundFile);
		} else if (foundFile.isDirectory() && (lower.startsWith("jxbrowser") || lower.startsWith("jxtemp"))
				&& !lower.equals("jxbrowser")) {
			// A directory named exactly jxbrowser, in any letter case, is never added; only longer
			// names with that prefix are.
			matchedFiles.add(foundFile);
		}
	}
}
