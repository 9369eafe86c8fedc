package unnamed;

/**
 * Marks a type whose instances carry a name.
 */
public interface Nameable {
}
