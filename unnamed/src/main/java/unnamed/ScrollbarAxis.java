/*
 * Adapts a JScrollBar to the BaseListener range queries, negating each result when inverse is set.
 * The axis is always active.
 */
package unnamed;

import javax.swing.JScrollBar;

public class ScrollbarAxis extends BaseListener
{

	private final JScrollBar	scrollBar;
	private final boolean	inverse;
	private final boolean	valueIsMaxima;

	public ScrollbarAxis(JScrollBar scrollBar)
	{
		this(scrollBar, false, false);
	}

	public ScrollbarAxis(JScrollBar scrollBar, boolean inverse, boolean valueIsMaxima)
	{
		this.scrollBar = scrollBar;
		this.inverse = inverse;
		this.valueIsMaxima = valueIsMaxima;
	}

	/**
	 * Returns the scroll bar's current value, and 0 on ChannelFailure.
	 */
	@Override
	public double getMinimum()
	{
		try
		{
			return this.inverse ? -this.scrollBar.getValue() : this.scrollBar.getValue();
		}
		catch (ChannelFailure ee)
		{
			return 0;
		}
	}

	/**
	 * Returns the scroll bar's minimum.
	 */
	@Override
	public double getMaximum()
	{
		try
		{
			return this.inverse ? -this.scrollBar.getMinimum() : this.scrollBar.getMinimum();
		}
		catch (ChannelFailure ee)
		{
			return 0;
		}
	}

	@Override
	public double getWeight()
	{
		try
		{
			// The scroll bar's maximum, or its current value when valueIsMaxima is set.
			final int val = this.valueIsMaxima ? this.scrollBar.getValue() : this.scrollBar.getMaximum();
			return this.inverse ? -val : val;
		}
		catch (ChannelFailure ee)
		{
			return 0;
		}
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public String toString()
	{
		// Labels follow what each call reads: getMaximum() is printed as getMin(), getMinimum() as
		// getValue(), and getWeight() as getMax().
		return String.format("ScrollbarAxis [getMin()=%s, getValue()=%s, getMax()=%s, inverse=%s, valueIsMaxima=%s]", getMaximum(),
				getMinimum(), getWeight(), this.inverse, this.valueIsMaxima);
	}
}
