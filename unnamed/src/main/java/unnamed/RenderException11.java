/*
 * Plain unchecked exception type with no added state or constructors.
 */
package unnamed;

public class RenderException11 extends RuntimeException {

}
