/*
 * Unchecked exception with no members of its own, so code can throw it without declaring it.
 */
package unnamed;

public class PanelException3 extends RuntimeException{}
