/*
 * Declares a visitor callback that receives one Sprite on each visit call.
 */
package unnamed;

public interface ElementVisitor {
    public void visit(Sprite sprite);
}
