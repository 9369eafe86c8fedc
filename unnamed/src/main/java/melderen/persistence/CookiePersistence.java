/*
 * Saves a store by Java-serializing it into one file, replacing the file's contents on each call.
 */
package melderen.persistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CookiePersistence implements IPersistence.ICookiePersistence {

	private final File file;

	public CookiePersistence(File file) {
		this.file = file.getAbsoluteFile();
	}

	@Override
	public synchronized void persist(Serializable obj) {

		if (file == null) {
			return;
		}
		// Failures are printed to standard error and swallowed, so callers never learn that a save
		// failed. Because persist is synchronized, concurrent calls on this instance take turns.
		try {
			try (ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file))) {
				oos.writeObject(obj);
			}
		} catch (Exception e) {

			System.err.println("Error writing CookiePersistence: " + file);

			e.printStackTrace();
		}
	}
}
