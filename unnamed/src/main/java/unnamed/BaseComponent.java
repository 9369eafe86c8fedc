package unnamed;

/**
 * A sprite that draws itself in {@link #paint(GraphicsContext)}; {@link #stateHash()} sums up what
 * it shows.
 */
public abstract class BaseComponent extends Sprite {
	public BaseComponent(int depth, String name) {
		super(depth, name);
	}

	public abstract void paint(GraphicsContext context);

	public abstract int stateHash();

	/**
	 * Every paintSelf call goes straight to paint with the same context.
	 */
	@Override
	public void paintSelf(GraphicsContext context) {
		paint(context);
	}
}
