package unnamed;

/**
 * Size of a present wrapping, as the server sends it (by index or by name).
 */
public enum ImageSize {
    /**
     * An index from the server maps by position, so reordering changes which size an index means.
     */
    SMALL, MEDIUM, LARGE
}
