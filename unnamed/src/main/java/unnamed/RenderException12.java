/*
 * Declares an unchecked exception type that adds no members of its own.
 */
package unnamed;

public class RenderException12 extends RuntimeException{

}
