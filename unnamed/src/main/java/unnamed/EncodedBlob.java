package unnamed;

/**
 * One map the game server offers (MAP_INFORMATION): its name, game mode, the player counts it
 * allows, its team count and whether it has reinforcements.
 */
public class EncodedBlob {

    public final String label;

    /**
     * Stored as given, not copied, so later changes to the caller's array show through.
     */
    public final byte[] data;

    public final byte flags;

    public final boolean compressed;

    public EncodedBlob(String label, byte mode, byte[] data, byte flags, boolean compressed) {
        this.label = label;
        this.data = data;
        this.flags = flags;
        this.compressed = compressed;
    }
}
