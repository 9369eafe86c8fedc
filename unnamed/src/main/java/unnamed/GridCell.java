/*
 * Stores the id, column, row and selection flag of one grid cell.
 */
package unnamed;

import java.awt.Point;

public class GridCell
{
	public final int id;
	public final int column;
	public final int row;
	public final boolean selected;

	public GridCell(final int id, final int column, final int row, final boolean selected)
	{
		this.id = id;
		this.column = column;
		this.row = row;
		this.selected = selected;
	}

	@Override
	public int hashCode()
	{
		// Hashing uses only the id, so cells with the same id share a bucket whatever their
		// position.
		return id;
	}

	public Point toPoint()
	{
		try
		{
			// The column becomes x and the row becomes y.
			return new Point(column, row);
		}
		catch(GridCellException ignored)
		{
			return null;
		}
	}
}
