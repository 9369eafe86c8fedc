/*
 * Holds one shop item's data, read from a config node whose IMAGE value lists file names separated
 * by "<>", each loaded through the client context under "pics/". The version is -1 for an item
 * built from its id alone and 0 once it is filled from config. Each copyFrom raises the version by
 * one and replaces every data field except the final id. Equality compares only the id, and age is
 * measured from construction or the latest copy.
 */
package unnamed;

import java.awt.Color;

public class ShopItem {
    public String name = "";
    private String description = "";
    private byte level;
    private AnimatedImage[] images;
    private Color borderColor;
    private int stockCount;
    private int revealTimeout;
    private int outOfStockTimeout;
    private int priceEurocent;
    private int priceCredits;
    private byte owningCount;
    private String lock;
    private long createdAt;
    private short category;
    private long version;
    public final int siId;
    private String label;
    private String[] imageNames;

    /**
     * The id-only constructor leaves all data fields at their defaults and sets version to -1,
     * which marks an item with no loaded data.
     */
    public ShopItem(Integer siId) {
        this.siId = siId.intValue();
        this.version = -1L;
        this.createdAt = System.currentTimeMillis();
    }

    public ShopItem(ConfigNode c, ClientContext ctx) {
        // Chaining to the id constructor sets siId and createdAt first, and the version is set to
        // 0 only after every field is read.
        this(Integer.valueOf(c.getInt("SI_ID")));
        this.name = c.getString("SI_NAME");
        this.description = c.getString("SI_DESCRIPTION");
        this.level = c.getByte("SI_LEVEL");
        // For example, "a.gif<>b.gif" yields two names and two images loaded from "pics/a.gif" and
        // "pics/b.gif", so images and imageNames stay index-aligned.
        this.imageNames = c.getString("IMAGE").split("<>");
        this.images = new AnimatedImage[this.imageNames.length];
        for (int i = 0; i < this.imageNames.length; i++) {
            this.images[i] = ctx.loadImage("pics/" + this.imageNames[i]);
        }
        this.label = c.getString("LABEL");
        this.borderColor = c.getChild("BORDER_COLOR").getColor();
        this.stockCount = c.getInt("SI_STOCKCOUNT");
        // Each timeout comes from the TIMEOUT_SECONDS key of its own child node.
        this.revealTimeout = c.getChild("SI_COUNTDOWN_TO_REVEAL").getInt("TIMEOUT_SECONDS");
        this.outOfStockTimeout = c.getChild("SI_COUNTDOWN_TO_OUTOFSTOCK").getInt("TIMEOUT_SECONDS");
        this.priceEurocent = c.getInt("SI_PRICE_EUROCENT");
        this.priceCredits = c.getInt("SI_PRICE_KNUDDELS");
        this.owningCount = c.getByte("SI_OWNINGCOUNT");
        this.lock = c.getString("SI_LOCK");
        this.category = c.getShort("SI_CATEGORY");
        this.version = 0L;
    }

    public String getDescription() {
        return this.description;
    }

    public byte getLevel() {
        return this.level;
    }

    public AnimatedImage[] getImages() {
        return this.images;
    }

    public String[] getImageNames() {
        return this.imageNames;
    }

    public Color getBorderColor() {
        return this.borderColor;
    }

    public int getStockCount() {
        return this.stockCount;
    }

    public int getRevealTimeout() {
        return this.revealTimeout;
    }

    /**
     * This is the only setter, and a later copyFrom overwrites its value with the source's.
     */
    public void setRevealTimeout(int value) {
        this.revealTimeout = value;
    }

    public int getOutOfStockTimeout() {
        return this.outOfStockTimeout;
    }

    public int getPriceEurocent() {
        return this.priceEurocent;
    }

    public int getPriceCredits() {
        return this.priceCredits;
    }

    public byte getOwningCount() {
        return this.owningCount;
    }

    public String getLock() {
        return this.lock;
    }

    public long getVersion() {
        return this.version;
    }

    /**
     * The result is in milliseconds since construction or the most recent copyFrom, since both of
     * them set createdAt.
     */
    public long getAge() {
        return System.currentTimeMillis() - this.createdAt;
    }

    public short getCategory() {
        return this.category;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean equals(Object o) {
        // Items match by siId alone, so an item and a refreshed copy of it compare equal whatever
        // their other fields hold.
        if (o instanceof ShopItem) {
            return this.siId == ((ShopItem) o).siId;
        }
        return false;
    }

    // Takes over the other item's data and bumps this item's own version.
    public synchronized void copyFrom(ShopItem source) {
        this.name = source.name;
        this.description = source.description;
        this.level = source.level;
        // The arrays are assigned by reference, not cloned, so this item and the source share them
        // afterwards.
        this.imageNames = source.imageNames;
        this.images = source.images;
        this.label = source.label;
        this.borderColor = source.borderColor;
        this.stockCount = source.stockCount;
        this.revealTimeout = source.revealTimeout;
        this.outOfStockTimeout = source.outOfStockTimeout;
        this.priceEurocent = source.priceEurocent;
        this.priceCredits = source.priceCredits;
        this.owningCount = source.owningCount;
        this.category = source.category;
        this.lock = source.lock;
        // Setting createdAt restarts getAge. The version rises from this item's own value rather
        // than the source's, so an id-only item goes from -1 to 0 on its first copy.
        this.createdAt = System.currentTimeMillis();
        this.version = this.version + 1;
    }
}
