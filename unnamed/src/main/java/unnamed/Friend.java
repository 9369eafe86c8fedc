/*
 * Immutable pair of a name and an integer id, set once.
 */
package unnamed;

public class Friend {
    public final String name;
    public final int id;

    public Friend(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
