package unnamed;

/**
 * Unchecked, so callers need not declare it; has only the no-argument constructor.
 */
public class ProcessingException extends RuntimeException
{
}
