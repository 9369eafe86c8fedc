package unnamed;

public enum OrnamentType {
    ORNAMENT, LAMETTA, CANDLE, TOPPING
}
