/*
 * Implementations supply their names as a String array.
 */
package unnamed;

public interface NameProvider {
    public String[] getNames();
}
