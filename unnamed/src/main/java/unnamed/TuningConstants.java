/*
 * Shared numeric constants: six state codes from 0 to 5, four size limits, two levels, a
 * tolerance, a 5000 ms timeout and a retry count.
 */
package unnamed;

public interface TuningConstants {
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_CLOSED = 5;

	/**
	 * The limits are not declared in size order: small 20, medium 50, large 200, xlarge 400.
	 */
	public static final double LARGE_LIMIT = 200.0;
	public static final double MEDIUM_LIMIT = 50.0;
	public static final double SMALL_LIMIT = 20.0;
	public static final double XLARGE_LIMIT = 400.0;

	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;

	public static final double EPSILON = 0.0000001;

	public static final long TIMEOUT_MS = 5000L;

	public static final int RETRY_COUNT = 30;
}
