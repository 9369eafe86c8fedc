package unnamed;

/**
 * Something that owns a value and hands it out.
 */
public interface Owner {
	/**
	 * The value is returned as Object, so callers cast it to the type they expect.
	 */
	Object getValue();
}
