package unnamed;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A layout node: lines up its sprites one after another inside its bounds, vertically or
 * horizontally, each taking the length it was inserted with. Moves are handed to the sprites as
 * keyframes made by the node's animator, so a layout change can slide the sprites into place.
 * It also carries the active and enabled state of a node in a fragment tree.
 */
public class NodeEvents {

	/** How a handler attached to a node changes the node's size. */
	public static class SizeMode extends NodeEvent {
		/** The node keeps its size. */
		public static final SizeMode NoSize = new SizeMode();
	}

	/** Makes the keyframe that moves a property of a sprite to a value. */
	public interface Animator {
		AnimationKeyframe animate(NodeProperties properties, Effect.EffectType property, double value);
	}

	private final String id;
	private Orientation orientation = Orientation.Vertical;
	/**
	 * The default animator returns a keyframe that targets the value directly, whatever the
	 * properties.
	 */
	private Animator animator = (properties, property, value) -> new AnimationKeyframe(property, value);
	private final List<Sprite> children = new ArrayList<Sprite>();
	private final List<Integer> lengths = new ArrayList<Integer>();
	private final Rectangle bounds = new Rectangle();
	private boolean active;
	private boolean enabled = true;

	public NodeEvents(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setAnimator(Animator animator) {
		this.animator = animator;
	}

	/**
	 * Sets the bounds the sprites are laid out in; true if they changed, so a new layout is due.
	 */
	public synchronized boolean containsRect(int x, int y, int width, int height) {
		// Equal bounds leave the rectangle untouched and report no change, so callers can skip the
		// layout.
		if (bounds.x == x && bounds.y == y && bounds.width == width && bounds.height == height)
			return false;
		bounds.setBounds(x, y, width, height);
		return true;
	}

	/** Puts the sprite first, taking the given length along the orientation. */
	public synchronized void insert(Sprite sprite, int length) {
		// Children and lengths are kept index-aligned, so every insert and remove must touch both
		// lists at the same index.
		children.add(0, sprite);
		lengths.add(0, length);
	}

	public synchronized void remove(Sprite sprite) {
		int index = children.indexOf(sprite);
		if (index >= 0) {
			children.remove(index);
			lengths.remove(index);
		}
	}

	public synchronized List<Sprite> getChildren() {
		// This is a copy, so callers can walk it without holding this node's lock.
		return new ArrayList<Sprite>(children);
	}

	/** Moves every sprite to its place, the first one at the top (or left) of the bounds. */
	public synchronized void relayout() {
		int offset = 0;
		for (int i = 0; i < children.size(); i++) {
			Sprite sprite = children.get(i);
			int x = bounds.x, y = bounds.y;
			if (orientation == Orientation.Vertical)
				y += offset;
			else
				x += offset;
			// The offset grows only after the position is taken, so each sprite starts where the
			// earlier ones end. Lengths 10 and 20 give offsets 0 and 10.
			offset += lengths.get(i);
			// The sizer is created on the first layout, so a sprite needs none before that.
			if (sprite.sizer == null)
				sprite.sizer = new NodeProperties(sprite);
			// Both axes get a keyframe on every pass, even the one the orientation leaves at the
			// edge of the bounds.
			sprite.sizer.addAnimation(animator.animate(sprite.sizer, Effect.EffectType.PosXRel, x));
			sprite.sizer.addAnimation(animator.animate(sprite.sizer, Effect.EffectType.PosYRel, y));
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** Back to the inactive state after an action on the node has been handled. */
	public void reset() {
		active = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
