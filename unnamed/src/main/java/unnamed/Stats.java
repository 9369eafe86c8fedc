/*
 * Read-only contract for a duration, a count and a ratio; it declares getters only.
 */
package unnamed;

public interface Stats {

    long getDuration();

    int getCount();

    float getRatio();

}
