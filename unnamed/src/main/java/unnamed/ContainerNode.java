package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the Effect interface that allows for the creation of a hierarchy of effects
 */
public abstract class ContainerNode implements Effect, Cloneable {
	/**
	 * Public and mutable. visitChildren skips it when null, but add and addAll assume it is
	 * non-null.
	 */
	public List<Effect> children;
	
	/**
	 * Creates a new ContainerNode and initializes its list of sub-nodes
	 */
	public ContainerNode() {
		children = new ArrayList<Effect>();
	}
	
	/**
	 * Replaces this node in the Sprite's sizer by its children and repaints the Sprite's parent
	 * @param p  The Sprite whose sizer is updated
	 */
	public void accept(Sprite p) {
		// Removing this node first and then adding its children splices the children into the
		// sizer in its place.
		p.sizer.removeItem(this);
		visitChildren(p);
		if (p.getParent() != null)
			p.getParent().repaint();
	}

	/**
	 * Adds all children of this node to the Sprite's sizer and repaints the Sprite's parent
	 * @param p  The Sprite whose sizer receives the children
	 */
	public void visitChildren(Sprite p) {
		if (children != null) {
			// The array is sized to the child count, so all children are passed in one addAll
			// call.
			p.sizer.addAll(children.toArray(new Effect[children.size()]));
			if (p.getParent() != null)
				p.getParent().repaint();
		}
	}
	
	@Override
	public Effect addAll(Effect[] other) {
		try {
			for(Effect e: other)
				children.add(e);
			return this;
		} catch(NodeOperationError e) {
			return null;
		}
	};
	
	@Override
	public Effect add(Effect other) {
		try {
			children.add(other);
			return this;
		} catch(NodeOperationError e) {
			return null;
		}
	};
	
	/**
	 * This is a shallow copy, so the clone shares the same children list with the original.
	 */
	@Override
	public ContainerNode clone() throws CloneNotSupportedException {
		try {
			return (ContainerNode) super.clone();
		} catch (NodeOperationError e) {
			return null;
		}
	}
	
	@Override
	public void onRender(final Sprite source) {
	}
	
	/**
	 * Repaints the sprite's parent after the delay. The parent is looked up when the task runs, so
	 * a sprite detached by then is skipped.
	 */
	public void scheduleRepaint(long millis, final Sprite p) {
		try {
			AppletUtils.scheduleDelayed(millis, new Runnable() {

				@Override
				public void run() {
					if (p.getParent() != null)
						p.getParent().repaint();
				}
				
			});
		} catch(NodeOperationError e) {
		}
		
	}
}
