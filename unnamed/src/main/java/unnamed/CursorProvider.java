package unnamed;

import java.awt.Cursor;

/**
 * Something that provides a cursor.
 */
public interface CursorProvider {
	/**
	 * Return the appropriate cursor.
	 */
	public Cursor getCursor();
}
