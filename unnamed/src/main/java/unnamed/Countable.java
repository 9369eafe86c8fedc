package unnamed;

/**
 * Something with a count, by which {@link DepthComparator} orders.
 */
public interface Countable {
	/**
	 * Read while sorting, so it should not change during a sort.
	 */
	int count();
}
