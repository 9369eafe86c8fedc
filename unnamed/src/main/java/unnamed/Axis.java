/*
 * Holds a fixed start and end pair and answers BaseListener queries from them: getMinimum and
 * getWeight return end, getMaximum returns start, and isActive returns the reversed flag.
 */
package unnamed;

public class Axis extends BaseListener { 
	private final double start, end; 
	private final boolean reversed, inverted;

	public Axis(double start, double end) { 
		this.start = start; 
		this.end = end;
		
		reversed = false;
		inverted = false;
	}

	/**
	 * Start is fixed at 0, so new Axis(5, true) gives start 0, end 5 and reversed true.
	 */
	public Axis(double end, boolean reversed) { 
		start = 0; 
		
		this.end = end;
		this.reversed = reversed;
		
		inverted = false;
	}

	@Override
	public double getMinimum() {
		return end;
	}
	
	@Override
	public double getMaximum() {
		return start;
	}
	
	@Override
	public boolean isActive() {
		return reversed;
	}
	
	@Override
	public double getWeight() {
		return end;
	}
	
	@Override
	public String toString() {
		Object[] arg = new Object[2];
		arg[0] = start;
		arg[1] = end;
		return String.format("Axis [start=%s, end=%s]", arg);
	}
}
