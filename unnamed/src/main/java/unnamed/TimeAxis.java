/*
 * Measures elapsed time against a fixed duration, using a clock supplied through attach. attach
 * must be called before getMinimum or isValid. The start time is set on the first getMinimum call,
 * so time counts from the first read, not from construction. getMinimum gives elapsed
 * milliseconds, wrapped around the duration when repeating and capped at it otherwise. getWeight
 * gives the duration itself.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Valuator that represents elapsed time / duration of repeat / duration for grand total
 */
public class TimeAxis extends BaseListener {
	
	private final long durationNanos;
	private long start;
	private final boolean repeating;
	private final boolean persist;
	
	private GraphicsContext clock;
	
	public TimeAxis( long durationMillis ) {
		this( durationMillis, false, false );
	}
	
	public TimeAxis( long duration, boolean repeating, boolean persist ) {
		
		this.start = 0;
		if( duration <= 0 ) {
			throw new IllegalArgumentException( "Duration has to greater than 0" );
		}
		
		this.durationNanos = TimeUnit.MILLISECONDS.toNanos( duration );
		this.repeating = repeating;
		this.persist = persist;
		
	}

	@Override
	public double getMinimum() {

		long now = clock.nanoTime();
		if( start == 0 ) {
			start = now;
		}
		
		long elapsed = now - start;
		if( repeating ) {			
			// Example: with a 2500 ms duration and 6000 ms elapsed, this yields 1000 ms.
			elapsed %= durationNanos;			
		}
		
		return TimeUnit.MILLISECONDS.convert( 
			Math.min( elapsed, durationNanos ), TimeUnit.NANOSECONDS );
	}

	@Override
	public double getMaximum() {
		return 0;
	}

	@Override
	public double getWeight() {
		return TimeUnit.MILLISECONDS.convert( durationNanos, TimeUnit.NANOSECONDS );
	}

	@Override
	public boolean isActive() {
		return repeating || persist;
	}

	@Override
	public boolean isValid() {
		return clock.nanoTime() <= start + durationNanos 
				|| repeating;
	}
	
	@Override
	public void attach( GraphicsContext clock ) {
		this.clock = clock;
	}

	@Override
	public String toString() {
		return String.format( 
			"TimeAxis [getMin()=%s, getValue()=%s, getMax()=%s, repeating=%s, persist=%s]", 
			getMaximum(), clock != null ? getMinimum() : -1.0, getWeight(), repeating, persist 
		);
	}
}
