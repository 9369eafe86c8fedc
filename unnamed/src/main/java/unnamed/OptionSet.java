/*
 * Value holder for a name and three flags (loop, shuffle, enabled), all final and set once by the
 * constructor.
 */
package unnamed;

public class OptionSet {

    public final String name;
    public final boolean loop;
    public final boolean shuffle;
    public final boolean enabled;

    public OptionSet(String name, boolean loop, boolean shuffle, boolean enabled) {
        this.name = name;
        this.loop = loop;
        this.shuffle = shuffle;
        this.enabled = enabled;
    }
}
