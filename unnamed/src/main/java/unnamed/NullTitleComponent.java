/*
 * ToolbarSkin built from a context and content component whose getName always returns null.
 */
package unnamed;

import java.awt.Component;

public class NullTitleComponent extends ToolbarSkin {
	
	public NullTitleComponent(final ClientContext ctx, final Component content) {
		super(ctx, content);
	}
	
	public String getName() {
		return null;
	}
}
