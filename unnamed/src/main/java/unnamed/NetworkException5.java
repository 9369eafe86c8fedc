/*
 * Unchecked exception; callers need not declare it, and it adds no fields.
 */
package unnamed;

public class NetworkException5 extends RuntimeException {
}
