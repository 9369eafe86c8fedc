/*
 * Immutable pairing of an int value with a boolean flag.
 */
package unnamed;

public class ValueFlag {
    public final int value;
    public final boolean enabled;

    public ValueFlag(int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
