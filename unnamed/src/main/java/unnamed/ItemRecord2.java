package unnamed;

/**
 * An attack of the battle: the attacking unit and the unit it attacks.
 */
public class ItemRecord2 {
    /**
     * Both ids are final, so a record describes one attack for good.
     */
    public final int unitId;
    public final int enemyId;

    public ItemRecord2(int unitId, int enemyId) {
        this.unitId = unitId;
        this.enemyId = enemyId;
    }
}
