package unnamed;

/**
 * Guarantees the use primitive type {@code boolean} as a value.
 * Though the implementation restricts that the array of values
 * contain only one element, the array essentially helps to handle
 * desired value as pointer to the reference instead of a copy.
 */
public class SingleBooleanHolder implements Validatable {
    public final boolean values[];

    /**
     * Keeps the caller's array rather than a copy, so a setValue here and a write by the caller to
     * index 0 are seen by both sides.
     */
    public SingleBooleanHolder(boolean key[]) {
        // The length check makes index 0 always valid in isValid and setValue.
        if (key == null || key.length != 1) {
            throw new IllegalArgumentException("Given array must be 1 value long and not null");
        }
        this.values = key;
    }

    @Override
    public boolean isValid() {
        // Validity is just the current flag, so it changes whenever setValue or the caller flips
        // it.
        return values[0];
    }

    public void setValue(boolean newValue) {
        values[0] = newValue;
    }
}
