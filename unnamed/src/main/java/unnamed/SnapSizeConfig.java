package unnamed;

import java.util.Hashtable;

/**
 * Holds the snap and height limits read from an attribute table.
 */
public class SnapSizeConfig {

    public int maxHeight = 10000;
    public int minHeight = 0;
    public int snap = 0;
    
    public SnapSizeConfig( final Hashtable attrs ) {

	Object o = attrs.get( "snap" );
	if ( o != null ) {
	    snap = (Integer) o;
	}
	// Any value present must be an Integer, or the cast throws ClassCastException.
	this.snap = Math.max ( 0, snap );

	// "height" sets both limits
	o = attrs.get( "height" );
	if ( o != null ) {
	    minHeight = ( (Integer) o ).intValue();
	    maxHeight = ( (Integer) o ).intValue();
	}
	minHeight = Math.max( 0, minHeight );
	maxHeight = Math.max( 0, maxHeight );

	// Later keys override height: height 50 with maxheight 80 gives minHeight 50 and maxHeight 80;
	// no key keeps 0 and 10000.
	o = attrs.get( "minheight" );
	if ( o != null ) {
	    minHeight = (Integer) o;
	}
	minHeight = Math.max( 0, minHeight );

	o = attrs.get( "maxheight" );
	if ( o != null ) {
	    maxHeight = (Integer) o;
	}              
	maxHeight = Math.max( 0, maxHeight );
    }
    
}
