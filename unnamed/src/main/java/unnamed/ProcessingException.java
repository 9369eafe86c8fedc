package unnamed;

/**
 * Unchecked, so callers need not declare or catch it; has only the no-argument constructor.
 */
public class ProcessingException extends RuntimeException
{
}
