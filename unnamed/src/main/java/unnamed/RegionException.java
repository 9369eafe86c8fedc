package unnamed;

/**
 * Unchecked; callers catch it around their work and carry on.
 */
public class RegionException extends RuntimeException {
}
