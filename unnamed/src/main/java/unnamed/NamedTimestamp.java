/*
 * Pairs a name with the wall-clock milliseconds at which it was constructed.
 */
package unnamed;

public class NamedTimestamp

{

    private final String name;

    private final long time;

    public NamedTimestamp(String name)

    {

        this.name = name;

        time = System.currentTimeMillis();

    }

    public String getName() {

        return name;

    }

    public long getTime() {

        return time;

    }

}
