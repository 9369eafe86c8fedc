package unnamed;

import java.util.Comparator;

/**
 * Compares depth of two countable objects. If both objects have the same count
 * and are not the same object, compares their identity hash codes.
 */
public class DepthComparator implements Comparator
{
	public int compareDepth( Countable o1, Countable o2 )
	{
		if( o1 == o2 )
			return 0;
		int t1 = o1.count();
		int t2 = o2.count();
		int result = ( new Integer( t1 ) ).compareTo( new Integer( t2 ) );
		// Equal counts fall back to identity hash codes, so distinct objects rarely compare equal;
		// colliding hashes still give 0.
		if( result == 0 )
		{
			Integer h1 = new Integer( System.identityHashCode( o1 ) );
			Integer h2 = new Integer( System.identityHashCode( o2 ) );
			result = h1.compareTo( h2 );
		}
		return result;
	}

	@Override
	public int compare( Object o1, Object o2 )
	{
		try
		{
			// A non-Countable argument throws ClassCastException, which is not caught here.
			return this.compareDepth( (Countable)o1, (Countable)o2 );
		}
		catch( ComparisonException e )
		{
			return 0;
		}
	}
}
