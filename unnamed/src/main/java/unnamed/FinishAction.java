package unnamed;

/**
 * Processes the given event and ignores a {@link FinishException}.
 */
public class FinishAction extends BaseFilter {
	public FinishAction() {
	}

	@Override
	public void perform(final GraphicsContext process,
			final Events.Event2 context, final Sprite current) {
		try {
			// A FinishException from processing the event is swallowed, so it never reaches the
			// caller of perform.
			context.process();
		} catch (FinishException e) {
			// Do nothing.
		}
	}

}
