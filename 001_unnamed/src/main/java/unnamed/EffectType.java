package unnamed;

public class EffectType {
}
