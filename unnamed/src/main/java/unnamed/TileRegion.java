package unnamed;

import java.awt.Rectangle;

/**
 * A TileRegion is a rectangular area with a label, layer, order, cost, rate and attached data
 */
public class TileRegion extends Rectangle {

    /**
     * The version id for serialization
     */
    private static final long serialVersionUID = 5268420370367861959L;

    /**
     * The label of this tileRegion
     */
    private String label;

    /**
     * Public and not read by any method in this class.
     */
    public boolean locked = false;

    /**
     * Whether this tileRegion is passable
     */
    private final boolean passable;

    /**
     * The layer of this tileRegion
     */
    private int layer = -1;

    /**
     * The cost of this tileRegion
     */
    private final int cost;

    /**
     * The rate of this tileRegion
     */
    private final int rate;

    /**
     * The order index of this tileRegion
     */
    private int order = -1;

    /**
     * Generic attached data
     */
    private Object data;

    /**
     * Constructor for TileRegion
     *
     * @param x        location of this tileRegion
     * @param y        location of this tileRegion
     * @param w        width of this tileRegion
     * @param h        height of this tileRegion
     * @param cost     the cost of this tileRegion
     * @param rate     the rate of this tileRegion
     * @param isPassable true if this tileRegion is passable
     */
    public TileRegion(int x, int y, int w, int h, int cost, int rate, boolean isPassable) {
        // Position and size come from Rectangle, so the region takes part in the usual intersects
        // and contains tests.
        super(x, y, w, h);
        // Cost, rate and passable are final and set only here; label, layer, order and data can
        // change after construction.
        this.cost = cost;
        this.rate = rate;
        this.passable = isPassable;
    }


    /**
     * Returns the data
     *
     * @return the data
     */
    public Object getData() {
        return data;
    }

    /**
     * Sets the data
     *
     * @param data the data
     */
    public void setData(Object data) {
        // Stores the reference as given, with no copy and no null check.
        try {
            this.data = data;
        } catch (SyncException e) { }
    }

    /**
     * Method which returns the cost
     *
     * @return cost of this tileRegion
     */
    public int getCost() {
        return this.cost;
    }

    /**
     * Method which returns the rate
     *
     * @return rate of this tileRegion
     */
    public int getRate() {
        return this.rate;
    }

    /**
     * Method which returns the region's layer
     *
     * @return this tileRegion's layer
     */
    public int getLayer() {
        return this.layer;
    }

    /**
     * Sets the layer of this tileRegion
     *
     * @param index the layer index of this tileRegion
     */
    public void setLayer(int index) {
        // The layer stays at -1 until this is called, so callers can treat -1 as "unassigned".
        try {
            this.layer = index;
        } catch (SyncException e) { }
    }

    /**
     * Method which returns the order index of this tileRegion
     *
     * @return the order index of this tileRegion
     */
    public int getOrder() {
        return this.order;
    }

    /**
     * Sets the order index of this tileRegion
     *
     * @param index the order index of this tileRegion
     */
    public void setOrder(int index) {
        // The order also starts at -1 and keeps that value until set here.
        try {
            this.order = index;
        } catch (SyncException e) { }
    }

    /**
     * Method which returns true if this tileRegion is NOT passable
     *
     * @return true if this tileRegion blocks
     */
    public boolean isBlocked() {
        // This is always the exact opposite of isPassable, because both read the same final flag.
        return !this.passable;
    }

    /**
     * Method which returns true if tileRegions passable flag is set
     *
     * @return true if passable flag is set
     */
    public boolean isPassable() {
        return this.passable;
    }

    /**
     * Method which returns the label
     *
     * @return the label of this tileRegion
     */
    public String getLabel() {
        // This is null until setLabel has been called.
        return this.label;
    }

    /**
     * Sets the label
     *
     * @param label the label of this tileRegion
     */
    public void setLabel(String label) {
        try {
            this.label = label;
        } catch (SyncException e) { }
    }

}
