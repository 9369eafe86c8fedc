package unnamed;

/**
 * A smiley traded on the smiley exchange, with its current and previous prices.
 */
public class Smiley {
    /**
     * Stored as an int, even though the full constructor takes a short id.
     */
    private final int id;
    private String name;
    private String featureName;
    private String series;
    private short rankId;
    private String imageUrl;
    private int cPrice;
    private int kPrice;
    private float rareness;
    private String tags;
    private byte trend;
    private int avgPrice;
    private int oPrice;
    private int count;
    /** Prices before the last rank update; -1 while there was none. */
    private int previousKPrice = -1;
    /**
     * hasLevelChange tests only previousKPrice for -1, never this one.
     */
    private int previousCPrice = -1;
    private long updateTime;

    /** A placeholder for a list position that holds no smiley (negative ids). */
    public Smiley(int id) {
        this.id = id;
        this.kPrice = -1;
        this.imageUrl = "";
    }

    public Smiley(short id, String name, String featureName, String series, short rankId, String imageUrl, int cPrice,
            int kPrice, float rareness, String tags, byte trend, int avgPrice, int oPrice, int count) {
        this.id = id;
        this.name = name;
        this.featureName = featureName;
        this.series = series;
        this.rankId = rankId;
        // A null path becomes empty for the same reason as in the placeholder constructor.
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.rareness = rareness;
        this.tags = tags;
        // Going through update also sets updateTime, so a new smiley counts as just updated.
        update(kPrice, cPrice, avgPrice, oPrice, trend, count);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeries() {
        return series;
    }

    public String getTags() {
        return tags;
    }

    /** The current price; negative when the smiley has none. */
    public Integer getLevel() {
        return kPrice;
    }

    public void setExtra(String tags) {
        this.tags = tags;
    }

    public synchronized void update(int kPrice, int cPrice, int avgPrice, int oPrice, byte trend, int count) {
        this.kPrice = kPrice;
        this.cPrice = cPrice;
        this.avgPrice = avgPrice;
        this.oPrice = oPrice;
        this.trend = trend;
        this.count = count;
        this.updateTime = System.currentTimeMillis();
    }

    /** Keeps the prices the smiley had before, for hasLevelChange. */
    public synchronized void setPreviousRanks(int kPrice, int cPrice) {
        this.previousKPrice = kPrice;
        this.previousCPrice = cPrice;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * Whether the price differs from the previous one; with {@code both} the second price counts
     * too. Without a previous price there is no change.
     */
    public synchronized boolean hasLevelChange(boolean both) {
        if (previousKPrice < 0) {
            return false;
        }
        // && binds tighter than ||, so a change in kPrice alone is enough, whatever both says.
        return previousKPrice != kPrice || both && previousCPrice != cPrice;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFeatured() {
        return featureName != null && !featureName.isEmpty();
    }

    /** The still images of the smiley (its image path, parts separated by "<>"). */
    public String[] getImageName() {
        return imageUrl.split("<>");
    }

    /** The animated images of the smiley: the image path without its ".freeze…" segment. */
    public String[] getImageFormat() {
        // For example, "a.freeze_0.gif" becomes "a.gif"; the removed part runs from ".freeze" up
        // to the next dot.
        return imageUrl.replaceAll("[.]freeze[^.]*[.]", ".").split("<>");
    }
}
