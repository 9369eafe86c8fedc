package unnamed;

/** Size of a present wrapping (XMAS_WRAPPING_SIZE). */
public enum ImageSize {
    SMALL, MEDIUM, LARGE
}
