package unnamed;

/**
 * The kinds of decoration hung on the Christmas tree of a room.
 */
public enum OrnamentType {
    /**
     * Declaration order fixes the ordinals and the order of values().
     */
    ORNAMENT, LAMETTA, CANDLE, TOPPING
}
