package unnamed;

/**
 * One quest level: its number, the experience needed to reach it, and its texts.
 */
public class SuggestionItem {
    /**
     * A short, so level numbers above 32767 cannot be stored.
     */
    private final short level;
    private final int exp;
    private final String title;
    private final String description;
    private final String type;

    /**
     * All fields are final, so an item never changes once built.
     */
    public SuggestionItem(short level, int exp, String title, String description, String type) {
        this.level = level;
        this.exp = exp;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The level number. */
    public short getKind() {
        return level;
    }

    /** The experience points needed to reach this level. */
    public int getId() {
        return exp;
    }
}
