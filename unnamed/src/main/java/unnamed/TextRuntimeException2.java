/*
 * Bare RuntimeException subclass; only the default no-argument constructor exists.
 */
package unnamed;

public class TextRuntimeException2 extends RuntimeException {
}
