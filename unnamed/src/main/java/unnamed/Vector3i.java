package unnamed;

/**
 * <code>Vector3i</code> immutable 3D integer vectors.
 */
public class Vector3i {
    /** The x-component of the immutable vector. */
    public final int x;

    /** The y-component of the immutable vector. */
    public final int y;

    /** The z-component of the immutable vector. */
    public final int z;

    public Vector3i(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
