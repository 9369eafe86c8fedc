package unnamed;

/**
 * An effect step that does its work in perform. The event it gets ends the step when processed, so
 * the effects linked after it take its place in the sprite's sizer.
 */
public abstract class BaseFilter extends ContainerNode {

	public abstract void perform(GraphicsContext process, Events.Event2 context, Sprite current);

	@Override
	public void apply(GraphicsContext g, Mode mode, Sprite sprite) {
		// Each call wraps this filter and the sprite in a new Event2; mode is unused.
		perform(g, new Events.Event2(this, sprite), sprite);
	}
}
