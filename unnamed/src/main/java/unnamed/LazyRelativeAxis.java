/*
 * Axis bound whose value is evaluated once, on first use, from axisSpec with the attached
 * GraphicsContext and parent Sprite. Minimum and maximum both report that value, or 0 when it is
 * null or evaluation throws ConfigException12; weight adds the fixed offset.
 */
package unnamed;

public class LazyRelativeAxis extends BaseListener {

	private final Effect.Evaluator axisSpec;
	private final double offset;

	private Double cachedValue;
	private Sprite parentAxis;
	private GraphicsContext owner;
	private Double cachedEnd;

	public LazyRelativeAxis(Effect.Evaluator axisSpec, double offset) {
		this.axisSpec = axisSpec;
		this.offset = offset;
	}

	@Override
	public double getMinimum() {
		try {
			computeValue();
			return this.cachedValue == null ? 0 : this.cachedValue;
		} catch (ConfigException12 err) {
			return 0;
		}
	}

	private final void computeValue() {
		// Only a non-null result is cached, so a null result is evaluated again on the next call;
		// attach and apply must come before the first successful evaluation.
		if (this.cachedValue == null) {
			this.cachedValue = this.axisSpec.evaluate(this.owner, this.parentAxis);
		}
	}

	@Override
	public double getMaximum() {
		try {
			computeValue();
			return this.cachedValue == null ? 0 : this.cachedValue;
		} catch (ConfigException12 err) {
			return 0;
		}
	}

	@Override
	public double getWeight() {
		computeValue();
		if (this.cachedValue == null) {
			return this.offset;
		}
		if (this.cachedEnd == null) {
			// A value of 10 and an offset of 2.5 give 12.5, kept for later calls.
			this.cachedEnd = this.cachedValue + this.offset;
		}
		return this.cachedEnd;
	}

	@Override
	public void apply(Sprite parent) {
		try {
			this.parentAxis = parent;
		} catch (ConfigException12 err) {
			return;
		}
	}

	@Override
	public void attach(GraphicsContext owner) {
		try {
			this.owner = owner;
		} catch (ConfigException12 err) {
			return;
		}
	}

	@Override
	public String toString() {
		return String.format("LazyRelativeAxis [start=%s, end=%s, off=%s]",
				new Object[] { this.cachedValue, this.cachedEnd, this.offset });
	}
}
