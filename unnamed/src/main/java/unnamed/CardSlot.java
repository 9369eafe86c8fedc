/*
 * Holds one card's placement as an immutable record and exposes it through Stats. getDuration
 * returns the timestamp, getRatio returns the mutable scale and getCount returns the slot number.
 * equals and hashCode use the timestamp, sort index, suit, rank, row and column, and ignore scale
 * and slot, so two records that differ only in those are equal.
 */
package unnamed;

public class CardSlot implements Stats
{
    public final long timeMillis;
    public final int sortIndex;
    public final short suit;
    public final short rank;
    public final int row;
    public final int column;
    /**
     * The constructor does not set this field, so it stays 0.0 until setScale is called.
     */
    private float scale;
    public final int slot;

    public CardSlot(long timeMillis_, int sortIndex_, int row_, int column_, short suit_, short rank_, int slot_)
    {
        this.timeMillis = timeMillis_;
        this.sortIndex = sortIndex_;
        this.row = row_;
        this.column = column_;
        this.suit = suit_;
        this.rank = rank_;
        this.slot = slot_;
    }

    @Override
    public long getDuration()
    {
        return timeMillis;
    }


    @Override
    public boolean equals(Object object)
    {
        try {
            if (object instanceof CardSlot) {
                final CardSlot cardSlot = (CardSlot) object;
                return (cardSlot.timeMillis == this.timeMillis
                        && cardSlot.sortIndex == this.sortIndex
                        && cardSlot.suit == this.suit
                        && cardSlot.rank == this.rank
                        && cardSlot.row == this.row
                        && cardSlot.column == this.column);
            }
            return super.equals(object);
        } catch (CardSlotException e) {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // XORs the other five fields compared in equals into the timestamp's Long hash, so records
        // that are equal always get the same hash.
        int hash = new Long(this.timeMillis).hashCode();
        hash ^= this.sortIndex;
        hash ^= this.suit;
        hash ^= this.rank;
        hash ^= this.row;
        return hash ^ this.column;
    }

    public void setScale(float scale)
    {
        try {
            this.scale = scale;
        } catch (CardSlotException e) {
        }
    }

    @Override
    public float getRatio()
    {
        return scale;
    }

    @Override
    public int getCount()
    {
        return slot;
    }

}
