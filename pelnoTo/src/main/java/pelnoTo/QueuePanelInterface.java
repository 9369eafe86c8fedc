/*
 * Declares a source of five numbered properties, each read through getData using one of the
 * constants 0 to 4.
 */
package pelnoTo;

public interface QueuePanelInterface {
    public static final int POWER = 0;
    public static final int HANDLING = 1;
    public static final int PRECISION = 2;
    public static final int QUALITY = 3;
    public static final int CONDITION = 4;
    public static final int NUMBER_OF_PROPERTIES = 5;
    public double getData(int what);
}
