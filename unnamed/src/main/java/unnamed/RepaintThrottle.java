package unnamed;

import java.util.concurrent.TimeUnit;

/*
 * Repaints the targets once per interval and, when an idle time is given,
 * calls accept once that time has passed since the first update.
 */

public class RepaintThrottle extends ContainerNode{

	/**
	 * Converted from milliseconds once in the constructor. A zero interval makes the division in
	 * update throw ArithmeticException, so it must be positive.
	 */
	private final long intervalNanos;
	private final Long idleNanos;
	private Long startNanos;
	private long lastIndex=-1;
	private final Effect[] targets;

	public RepaintThrottle(long interval, Effect[] targets) {
		this(interval, null, targets);
	}

	public RepaintThrottle(long interval, Long idle, Effect[] targets) {
		this.intervalNanos = TimeUnit.MILLISECONDS.toNanos(interval);
		this.idleNanos = idle!=null ? TimeUnit.MILLISECONDS.toNanos(idle) : null;
		this.targets = targets;
	}

	@Override
	public void apply(GraphicsContext context, Effect.Mode mode, Sprite sprite){
		
		// The first update's stamp becomes the origin for both the interval index and the idle
		// time.
		if(startNanos==null){
			startNanos = context.getStamp();
		}
		
		// This is long division, so it truncates. For example, with a 100 ms interval and 250 ms
		// elapsed, the index is 2.
		final double intervals = Math.floor( ( context.getStamp() - startNanos ) / intervalNanos );
		
		final int index = (int) intervals;
		// lastIndex starts at -1, so the first update always repaints. After that, only the first
		// update in each new interval repaints.
		if(index > lastIndex){
			lastIndex = index;
			applyAndRepaint(sprite);
			// schedule the next repaint at the start of the following interval
			scheduleRepaint(TimeUnit.NANOSECONDS.toMillis( intervalNanos-(context.getStamp()-startNanos)%intervalNanos ), sprite);
		}

		// Once the idle time has passed, accept runs on every later update, not just once.
		if( idleNanos!=null && context.getStamp() - startNanos >= idleNanos ){
			this.accept(sprite);
		}

	}
	
	private final void applyAndRepaint(Sprite sprite){
		sprite.sizer.applyEffects(targets);
		if( sprite.getParent()!=null ) sprite.getParent().repaint();
	}

}
