package unnamed;

/**
 * Unchecked; callers catch it around their work and carry on.
 */
public class AchievementException extends RuntimeException {
}
