/*
 * Unchecked exception type that adds no members of its own.
 */
package unnamed;

public class LayoutException7 extends RuntimeException{

}
