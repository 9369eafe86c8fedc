/*
 * Adapts an AWT container to ComponentHost, passing component additions and removals to
 * WhoisRequestManager and reporting the container's size as its content bounds.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

public class ComponentGroupWrapper implements ComponentHost {
	
	private Container container;
	
	public ComponentGroupWrapper(final Container container) {
		this.container = container;
	}
	
	public void setComponents( final Component[] components ) {
		try {
			WhoisRequestManager.addComponents( container, components, 0 );
		} catch ( final LayoutException6 exc ) {
			;
		}
	}
	
	/**
	 * The factory is not used; the target is added like any other component.
	 */
	public void registerFactory( final Component target, final ComponentHost.ComponentFactory factory  ) {
		setComponents(new Component[] { target });
	}
	
	public void removeComponents( final Component[] components ) {
		try {
			WhoisRequestManager.removeComponents( container, components );
		} catch ( final LayoutException6 exc ) {
			;
		}
	}
	
	/**
	 * The rectangle sits at 0,0 with the container's current width and height.
	 */
	public Rectangle getContentBounds() {
		try {
			return new Rectangle(container.getSize());
		} catch ( final LayoutException6 exc ) {
			return null;
		}
	}
	
	public Container getContainer() {
		return this.container;
	}
	
	public DialogHost getRoot() {
		return null;
	}
}
