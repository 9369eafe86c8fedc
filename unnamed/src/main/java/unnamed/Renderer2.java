package unnamed;

/**
 * The renderer a point mapping is made for.
 */
public class Renderer2 {
}
