package unnamed;

/**
 * Horizontal is declared first, so its ordinal is 0.
 */
public enum Orientation {
	Horizontal, Vertical
}
