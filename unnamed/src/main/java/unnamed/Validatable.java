/*
 * Single-method contract: each implementor reports its validity through isValid.
 */
package unnamed;

public abstract interface Validatable {
	public abstract boolean isValid();
}
