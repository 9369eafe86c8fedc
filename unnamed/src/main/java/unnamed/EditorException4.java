/*
 * Unchecked exception type with no members, constructors or fields of its own.
 */
package unnamed;

public class EditorException4 extends RuntimeException {
	
}
