package unnamed;

/**
 * Size and shape variant of a picture: medium, or medium cut to a square.
 */
public enum ImageShape {
    /**
     * Both variants are medium size and differ only in the square cut.
     */
    MEDIUM, MEDIUM_SQUARE
}
