package unnamed;

/**
 * Looks up texts, image names and image resources by key.
 */
public interface TextResolver {
	String lookup(String key);

	String lookupFlagged(String key, boolean flag);

	String lookupPair(String key1, String key2);

	String format(String listName, ImageShape shape, String key);

	String formatKey(ImageKind kind, ImageShape shape, String key);

	/**
	 * Unlike the other methods, this returns the resource object rather than a string.
	 */
	AnimatedImage getResource(String key);
}
