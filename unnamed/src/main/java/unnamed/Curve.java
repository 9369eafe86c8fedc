package unnamed;

/**
 * Maps a state code from 0 to 5, taken from the STATE_* constants, to a numeric value.
 */
public interface Curve {
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_STOPPED = 5;

	/**
	 * Compute a value for the requested state.
	 * 
	 * @param state See the STATE_* family of constants.
	 */
	public double evaluate(int state);
}
