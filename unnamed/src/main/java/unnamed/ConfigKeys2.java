package unnamed;

/**
 * The three pieces of the key that BilliardGameManager hands to AppContext2.resolve when it
 * registers itself under the token "BiMa"; joined, they name the class that answers the token.
 */
public interface ConfigKeys2 {

    /**
     * Derived from the class, so moving or renaming BillardManager changes the joined name.
     */
    String PREFIX = BillardManager.class.getPackage().getName() + ".";

    String INFIX = BillardManager.class.getSimpleName();

    String SUFFIX = "";
}
