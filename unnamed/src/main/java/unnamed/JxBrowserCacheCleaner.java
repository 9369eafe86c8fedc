/*
 * A FileCollector that picks the files and folders left by the embedded browser runtime out of
 * each candidate handed to scanFiles and adds them to the shared matchedFiles set. Top-level names
 * are first filtered by prefix, and collectMatching then either adds a whole directory without
 * descending into it or recurses into it, looking for matching DLLs, info text files and crash
 * dumps. The name of the current install directory is read once in the constructor and keeps the
 * version folder in use from being collected.
 */
package unnamed;


import java.io.File;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * {@link JxBrowserCacheCleaner} collects temporary files created by JxBrowser.
 */
@NonnullByDefault
public final class JxBrowserCacheCleaner implements FileCollector {
	/**
	 * When true, folders starting with jxbrowser-temp-R4- become eligible too.
	 */
	private boolean keepTempFiles;
	/**
	 * Null when there is no install dir; equals(null) is then false for every name, so no version
	 * folder is spared.
	 */
	@Nullable
	private String currentDirName;

	@SuppressWarnings("null")
	public JxBrowserCacheCleaner(boolean keepTempFiles) {
		this.keepTempFiles = keepTempFiles;
		File dir = JxBrowserFactory.getInstallDir();
		currentDirName = dir == null ? null : dir.getName();
	}

	@Override
	public void scanFiles(File foundFile, Set<File> matchedFiles) {
		String fileName = foundFile.getName();
		// && binds tighter than ||, so "info" must be paired with the ".txt" ending.
		if (fileName.startsWith("jxbrowser-")
				|| fileName.startsWith("browsercore-")
				|| fileName.startsWith("chromium-")
				|| fileName.equals("logs")
				|| fileName.startsWith("info") && fileName.endsWith(".txt")) {
			collectMatching(foundFile, matchedFiles);
		}
	}

	/**
	 * An exception is printed and stops this branch, leaving whatever was already added in the
	 * set.
	 */
	private final void collectMatching(File file, Set<File> matchedFiles) {
		try {
			final String fileName = file.getName();
			final File parent = file.getParentFile();
			if (file.isDirectory()) {
				boolean inJxbrowserDir = parent != null && "JxBrowser".equals(parent.getName());
				// A version folder counts only inside a folder named JxBrowser: "6.24" and
				// "6.24.3-abc_x64" match the pattern, while "6" or "beta" do not. Temp folders are
				// skipped while a lock exists for them.
				boolean freeDir = fileName.startsWith("jxbrowser-chromium-")
						|| fileName.startsWith("jxbrowser-temp-")
								&& (keepTempFiles || !fileName.startsWith("jxbrowser-temp-R4-"))
								&& !JxBrowserPreloader.lockExists(file.toPath())
						|| inJxbrowserDir // in JxBrowser folder
								&& !fileName.equals(currentDirName) // old folder not in use
								&& fileName.matches("[0-9]+(\\.[0-9]+)+(-.+)?(_x64)?") // version folder
						|| fileName.startsWith("browsercore-");
				if (freeDir) {
					// No recursion
					matchedFiles.add(file);
				} else {
					// Recursively check these folders for matching files
					File[] children = file.listFiles();
					if (children != null) {
						for (@SuppressWarnings("null") File child : children) {
							if (child != null) {
								collectMatching(child, matchedFiles);
							}
						}
					}
				}
			} else if (file.isFile()
					&& ((fileName.startsWith("jxbrowser-common32-") && fileName.endsWith(".dll"))
							|| (fileName.startsWith("jxbrowser-common64-") && fileName.endsWith(".dll"))
							|| (fileName.startsWith("browsercore-common32-") && fileName.endsWith(".dll"))
							|| (fileName.startsWith("browsercore-common64-") && fileName.endsWith(".dll"))
							|| (fileName.startsWith("info") && fileName.endsWith(".txt"))
							|| (fileName.startsWith("chromium-") && fileName.endsWith(".dmp")))) {
				matchedFiles.add(file);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
