/*
 * Immutable key pairing a timestamp with a label. Ordering looks only at the timestamp, while
 * equality and hashing use both fields. As a result, two keys with the same timestamp and
 * different labels compare as 0 but are not equal.
 */
package unnamed;

public final class TimedKey implements Comparable {

	private final long timestamp;
	private final String label;

	public TimedKey(final long timestamp, final String label) {
		this.timestamp = timestamp;
		this.label = label;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final String getLabel() {
		return this.label;
	}

	@Override
	public int compareTo(Object o) {
		int result = 0;
		if (o instanceof TimedKey) {
			result = new Long(this.timestamp).compareTo(new Long(((TimedKey) o).getTimestamp()));
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TimedKey) {
			return new Long(this.timestamp).equals(new Long(((TimedKey) o).getTimestamp())) &&
							this.label.equals(((TimedKey) o).label);
		}
		// Falls back to identity equality for other types.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return 31 * new Long(this.timestamp).hashCode() + (this.label == null ? 0 : this.label.hashCode());
	}

}
