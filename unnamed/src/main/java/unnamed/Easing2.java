package unnamed;

/**
 * Quadratic ease in and out.
 */
public class Easing2 extends QuadEaseInOut {
}
