package unnamed;

/**
 * The Class EditorRuntimeException is an unchecked exception of the editor.
 */
@SuppressWarnings("serial")
public class EditorRuntimeException extends RuntimeException {
    /**
     * Instantiates a new editor runtime exception.
     */
    public EditorRuntimeException() {};
}
