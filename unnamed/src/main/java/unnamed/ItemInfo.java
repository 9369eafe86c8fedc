/*
 * Holds a fixed record of twelve public final fields that the constructor sets once. Nothing is
 * validated, copied or derived, so null strings and any numbers are stored exactly as given.
 */
package unnamed;

/**
 * Immutable value object holding item metadata.
 */
public class ItemInfo {

    public final int id;

    public final String name;

    public final String type;

    public final String path;

    public final long createdAt;

    public final long modifiedAt;

    public final boolean directory;

    public final int width;

    public final int height;

    public final int layer;

    public final String mimeType;

    public final int quality;

    /**
     * Each argument is assigned to the field declared in the same position, and no argument is
     * checked.
     */
    public ItemInfo(int id, String name, String type, String path, long createdAt, long modifiedAt, boolean isDir, int width, int height, int layer, String mimeType, int quality) {
        this.id = id;

        this.name = name;

        this.type = type;

        this.path = path;

        this.createdAt = createdAt;

        this.modifiedAt = modifiedAt;

        // The isDir parameter is stored under the field name directory.
        this.directory = isDir;

        this.width = width;

        this.height = height;

        this.layer = layer;

        this.mimeType = mimeType;

        this.quality = quality;
    }
}
