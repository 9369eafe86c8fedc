/*
 * Callback pair that receives a Sprite when one is added or removed.
 */
package unnamed;

public abstract interface EntityListener

{

    public abstract void onAdded(Sprite node);

    public abstract void onRemoved(Sprite node);

}
