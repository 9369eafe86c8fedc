package unnamed;

/**
 * One slot of a RingBuffer: holds the value given with the greatest weight so far; a value of
 * equal weight replaces the old one, so the slot keeps the newest of equals.
 */
public class WeightedValue<E> {
	private E value;
	/**
	 * Starting at negative infinity lets the first call store its value, unless the weight is NaN.
	 */
	private double weight = Double.NEGATIVE_INFINITY;

	public void addWeighted(E value, double weight) {
		if (weight >= this.weight) {
			this.value = value;
			this.weight = weight;
		}
	}

	public E getValue() {
		return value;
	}
}
