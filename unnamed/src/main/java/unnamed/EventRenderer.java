/*
 * Callback contract that draws a given Sprite onto a GraphicsContext.
 */
package unnamed;

public interface EventRenderer {

    void render(Sprite s, GraphicsContext g);
}
