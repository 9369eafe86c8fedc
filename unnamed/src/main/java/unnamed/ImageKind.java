package unnamed;

/**
 * Kind of a text resource that is looked up and formatted.
 */
public enum ImageKind {
    /**
     * The only constant, so every kind is UNKNOWN.
     */
    UNKNOWN
}
