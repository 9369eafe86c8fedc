/*
 * Supplies axis bounds from a value computed on first demand. apply and attach store the sprite
 * and graphics context, and the first call to getMinimum or getMaximum passes both to the
 * evaluator.
 */
package unnamed;

public class LazyAxis extends BaseListener {
	private Double start;
	private final Double end;
	private final Effect.Evaluator source;
	
	private Sprite context;
	private GraphicsContext graphics;
	
	public LazyAxis(Effect.Evaluator source, double end) {
		this.end = end;
		this.source = source;
	}
	
	@Override
	public double getMinimum() {
		try {
			resolveStart();
			return start;
		} catch(AxisError e) {
			return 0;
		}
	}
	@Override
	public double getMaximum() {
		try {
			resolveStart();
			return start;
		} catch(AxisError e) {
			return 0;
		}
	}
	@Override
	public double getWeight() {
		try {
			return end;
		} catch(AxisError e) {
			return 0;
		}
	}

	/**
	 * Evaluates only while start is null; a null result becomes 0, so later calls reuse the cached
	 * value. If this runs before apply or attach, the evaluator gets null for those arguments.
	 */
	private final void resolveStart() {
		if (start == null)
			start = source.evaluate(graphics, context);
		if (start == null)
			start = 0d;
	}

	@Override
	public void apply(Sprite source) {
		try {
			this.context = source;
		} catch(AxisError e) {
		}
	}

	@Override
	public void attach(GraphicsContext gfx) {
		try {
			this.graphics = gfx;
		} catch(AxisError e) {
		}
	}
	
	@Override
	public String toString() {
		return String.format("LazyAxis [start=%s, end=%s]", new Object[] { start, end } );
	}
}
