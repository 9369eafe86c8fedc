/*
 * An unchecked exception type that adds no fields or constructors.
 */
package unnamed;

public class RenderAbortException extends RuntimeException{

}
