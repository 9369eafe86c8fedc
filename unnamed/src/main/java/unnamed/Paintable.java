package unnamed;

/**
 * Marks a map object that paints itself.
 */
public interface Paintable {
}
