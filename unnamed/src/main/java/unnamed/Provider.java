/*
 * Declares a single accessor that supplies an ElementNode.
 */
package unnamed;

public interface Provider {
    ElementNode getNode();
}
