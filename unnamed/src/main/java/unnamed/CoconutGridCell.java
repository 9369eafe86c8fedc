/*
 * Holds a grid cell's row and column, stored as bytes, along with its width and height.
 */
package unnamed;

public class CoconutGridCell
{
	public final byte row ;
	public final byte column ;
	public final int width ;
	public final int height ;

	public CoconutGridCell(byte row, byte column, int width, int height)
	{
		this.row = row ;
		this.column = column ;
		this.width = width ;
		this.height = height ;
	}
}
