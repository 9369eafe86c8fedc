/*
 * Unchecked exception adding nothing beyond what RuntimeException already provides.
 */
package unnamed;

public class TabRenderException extends RuntimeException {

}
