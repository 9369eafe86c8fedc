/*
 * Box with fixed size, position and alignment, plus a changeable flag byte whose bits are tested
 * by index.
 */
package unnamed;

public class LayoutBox {

    public final int width;
    public final int height;
    
    public final int left;
    public final int top;

    public final int alignment;

    
    public byte flags;
    
    public LayoutBox( int width, int height, int left, int top, int alignment ) {
	this.width = width;
	this.height = height;
	this.left = left;
	this.top = top;
	this.alignment = alignment;
    }
    
    public void setFlags( final byte flags ) {
	this.flags = flags;
    }

    // Tests whether bit number flag of the flags is set
    public boolean isFlagSet( int flag ) {
	// Bit 0 is the lowest: flags 0b0101 gives true for 0 and 2, false for 1.
	return ( this.flags & ( 1 << flag ) ) != 0;
    }
}
