package unnamed;

/**
 * Marks the values sent as one request.
 */
public interface Request {
}
