package unnamed;

/**
 * Pushes a new index to the owner's scroller and index listener.
 **/
public class IndexUpdateTask implements Runnable {
    public final int index;
    public final TextLabel2 owner;

    public IndexUpdateTask(TextLabel2 master, int index) {
        this.owner = master;
        this.index  =index;
    }
    @Override
    public void run() {
        // The scroller's unit increment is set to the index before the listener hears of the
        // change.
        owner.scroller.setUnitIncrement(index);
        owner.indexListener.onIndexChanged(index);
    }
}
