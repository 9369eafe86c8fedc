/*
 * Effect that, when applied, removes every effect listed ahead of itself in the target's sizer and
 * then passes the target to accept.
 */
package unnamed;

public class PriorEntryRemover extends ContainerNode {
	private final String name;
	private final boolean enabled;

	public PriorEntryRemover() {
		this(null, false);
	}

	public PriorEntryRemover(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	@Override
    public void apply(GraphicsContext context, Effect.Mode mode, Sprite target) {
        // drop every effect queued ahead of this one, then run
        for (Effect existing : target.sizer.effects()) {
            // The comparison is by identity, so an equal but distinct effect does not stop the
            // loop.
            if (existing == this) break;
            target.sizer.remove(existing);
        }
        accept(target);
    }
}
