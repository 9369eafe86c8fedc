package unnamed;

/**
 * Something that lasts a while.
 */
public interface Timed {
	/**
	 * Units and ranges of these three values are left to the implementers.
	 */
	long getDuration();

	float getRatio();

	int getCount();
}
