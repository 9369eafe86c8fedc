package unnamed;

/**
 * One entry of an {@link EntryList}: an image and its place value.
 */
public class ItemPart {
    /**
     * Both fields are final, so an entry never changes once built.
     */
    public final AnimatedImage sprite;
    public final int value;

    public ItemPart(AnimatedImage sprite, int value) {
        this.sprite = sprite;
        this.value = value;
    }
}
