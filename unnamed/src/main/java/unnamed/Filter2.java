/*
 * Single-method predicate over any Object, deciding whether a value passes.
 */
package unnamed;

public interface Filter2 {
    public boolean test(Object value);
}
