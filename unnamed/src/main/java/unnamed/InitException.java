/*
 * Unchecked exception; callers need not declare it, and it holds no message.
 */
package unnamed;

public class InitException extends RuntimeException {
}
