/*
 * Holds six immutable values, built either directly or copied from a SpriteInfo, and identified
 * only by name: equals, hashCode and toString all use that one field, so two instances that differ
 * in every other field still count as the same key in sets and maps.
 */
package unnamed;

public class Descriptor2
{
    public final String name;
    public final String label;
    public final byte code;
    public final String path;
    public final String url;
    public final boolean enabled;

    public Descriptor2(String name, String label, byte code, String path, String url, boolean enabled)
    {
        this.name = name;
        this.label = label;
        this.code = code;
        this.path = path;
        this.url = url;
        this.enabled = enabled;
    }

    public Descriptor2(SpriteInfo spriteInfo)
    {
        // The SpriteInfo fields map across under different names: sheetPath becomes name, name
        // becomes label, bounds becomes path and label becomes url.
        this.name = spriteInfo.sheetPath;
        this.label = spriteInfo.name;
        this.code = spriteInfo.kind;
        this.path = spriteInfo.bounds;
        this.url = spriteInfo.label;
        this.enabled = spriteInfo.looping;
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public boolean equals(Object obj)
    {
        return obj instanceof Descriptor2 && this.name.equals(((Descriptor2) obj).name);
    }

    public String toString()
    {
        return name;
    }
}
