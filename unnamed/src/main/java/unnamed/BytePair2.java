package unnamed;

/**
 * Two bytes that belong together, such as a team number and its colour code.
 */
public class BytePair2 {
    /**
     * Both fields are final, so a pair never changes once built.
     */
    public final byte key;
    public final byte value;

    public BytePair2(byte key, byte value) {
        this.key = key;
        this.value = value;
    }
}
