/*
 * RuntimeException subtype adding nothing, so methods throwing it need not declare it.
 */
package unnamed;

public class SslException extends RuntimeException
{
}
