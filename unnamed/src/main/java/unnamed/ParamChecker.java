package unnamed;

/**
 * One-method interface that tests a category, type, param and value plus a boolean flag.
 */
public interface ParamChecker {
    boolean matches(String category, String type, String param, String value, boolean myself);
}
