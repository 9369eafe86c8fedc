/*
 * Base for Sink items that leaves markup and invalidation to subclasses and keeps the open state
 * in one boolean field.
 */
package unnamed;

public abstract class AbstractVisibilityItem implements Sink {

    private boolean visible;

    @Override
    public abstract String getMarkup( TextLabel2 destination );

    @Override
    public abstract void invalidate();

    @Override
    public boolean isOpen() {	
	return this.visible;
    }
    
    @Override
    public void setOpen( boolean open ) {
	this.visible = open;
    }
    
}
