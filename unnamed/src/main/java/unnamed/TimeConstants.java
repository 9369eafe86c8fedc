/*
 * Millisecond counts for a second, minute, hour and day, each built from the previous one, plus an
 * int CODE.
 */
package unnamed;

public class TimeConstants {

	public static final long MILLIS_PER_SECOND = 1000L;
	
	public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60L;
	
	public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60L;
	
	public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L;

	public static final int CODE = 1001;
}
