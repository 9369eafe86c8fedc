package unnamed;

/**
 * Events handed to effect steps.
 */
public class Events {

	/** One run of a step on a sprite. */
	public static class Event2 {
		private final ContainerNode step;
		private final Sprite sprite;

		/**
		 * Only stores the step and sprite; nothing happens until process is called.
		 */
		public Event2(ContainerNode step, Sprite sprite) {
			this.step = step;
			this.sprite = sprite;
		}

		/** Ends the step: it leaves the sprite's sizer and the effects linked after it follow. */
		public void process() {
			step.accept(sprite);
		}
	}
}
