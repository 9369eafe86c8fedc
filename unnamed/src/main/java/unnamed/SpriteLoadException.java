package unnamed;

/**
 * Unchecked error raised when a sprite cannot be loaded.
 */
public class SpriteLoadException extends RuntimeException {}
