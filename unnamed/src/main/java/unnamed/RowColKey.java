/*
 * Identifies a grid cell by row and column. The future flag is stored, but equals and hashCode
 * ignore it, so keys that differ only in that flag are equal.
 */
package unnamed;

public class RowColKey
{
	public final int row;
	public final int column;
	public final boolean future;

	public RowColKey(int row, int column, boolean future)
	{
		this.row = row;
		this.column = column;
		this.future = future;
	}

	/**
	 * Integer hashes equal their values, so this is row XOR column; for example, (1,2) and (2,1)
	 * both hash to 3.
	 */
	@Override
	public int hashCode()
	{
		return Integer.valueOf(this.row).hashCode() ^ Integer.valueOf(this.column).hashCode();
	}

	@Override
	@SuppressWarnings({"SimplifiableIfStatement", "EqualsWhichDoesntCheckParameterClass"})
	public boolean equals(Object o)
	{
		if (o instanceof RowColKey)
		{
			RowColKey other = (RowColKey)o;
			if (other.row == this.row && other.column == this.column)
			{
				return true;
			}
		}

		return false;
	}
}
