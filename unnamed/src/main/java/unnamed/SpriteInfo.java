/*
 * Immutable description of one sprite: sheet path, name, kind byte, bounds and label strings,
 * looping flag, speed and visibility. The constructor sets every field once, and nothing changes
 * them afterwards.
 */
package unnamed;

public class SpriteInfo {
    public final String sheetPath;
    public final String name;
    public final byte kind;
    public final String bounds;
    public final String label;
    public final boolean looping;
    public final int speed;
    public final boolean visible;

    public SpriteInfo(String sheetPath, String name, byte kind, String bounds, String label, boolean looping, int speed, boolean visible) {
        this.sheetPath = sheetPath;
        this.name = name;
        this.kind = kind;
        this.bounds = bounds;
        this.speed = speed;
        this.visible = visible;
        this.label = label;
        this.looping = looping;
    }
}
