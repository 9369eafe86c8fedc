/*
 * Cloneable contract for a weighted item with a minimum and maximum that can be validated,
 * attached to a graphics context and applied to sprites.
 */
package unnamed;

public interface Measurable extends Cloneable
{
	public double getMinimum();

	public double getMaximum();

	public double getWeight();

	public boolean isActive();

	public void apply(Sprite sprite);

	public void attach(GraphicsContext context);

	public abstract Measurable clone() throws CloneNotSupportedException;

	public abstract boolean isValid();
}
