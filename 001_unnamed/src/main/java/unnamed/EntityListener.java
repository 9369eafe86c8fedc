package unnamed;

/**
 * Notified when nodes are added or removed.
 */
public abstract interface EntityListener

{

    public abstract void onAdded(AbstractNode node);

    public abstract void onRemoved(AbstractNode node);

}
