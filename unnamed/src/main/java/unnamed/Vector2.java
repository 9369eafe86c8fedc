/*
 * Holds a fixed-length vector of doubles in one array and provides parsing from comma-separated
 * text, norms, arithmetic and formatting. The "InPlace" methods, setNorm, fill and copyFrom change
 * the array and return this. The other operations return a new Vector2 built on a fresh array.
 * When two vectors differ in size, in-place operations leave this unchanged, copying operations
 * return null and dot returns 0.0.
 */
package unnamed;

import java.util.StringTokenizer;

public class Vector2
{
	// Counts runs of the separator character, not single occurrences
	static public int countFields( String text , char term )
	{
		int n = text.length();
		int count = 0; boolean inTerm = false;
		for( int i = 0 ; i < n ; i++ )
			if( text.charAt( i ) == term )
			{
				if( !inTerm )
				{
					// Only the first separator of a run counts, so "1,,2" gives 1 and ",1,2" gives
					// 2.
					count++; inTerm = true;
				}
			}
			else inTerm = false;
		return count;
	}
	
	static public Vector2 parse( String line )
	{
		double[] theValues;
		// Runs of commas plus one gives an upper bound on the token count, because StringTokenizer
		// skips empty tokens. For ",1,2" the array gets 3 slots but only 2 are filled, and the
		// unfilled last slot stays 0.0 from array initialisation.
		int nDims = countFields( line , ',' ) + 1;
		theValues = new double[ nDims ];
		StringTokenizer tokens = new StringTokenizer( line , "," );
		int iValue = 0;
		while( tokens.hasMoreTokens() )
		{
			try {
				// The index is incremented before the parse runs, so if the parse throws, iValue
				// already points past the failed slot.
				theValues[ iValue++ ] = DoubleParser.parseValue( tokens.nextToken() );
			}
			catch( NumberFormatException e ) {
				// Hence iValue - 1 is the slot of the token that failed to parse.
				theValues[ iValue - 1 ] = 0.0;
			}
		}
		return new Vector2( theValues );
	}
	
	// Ctors
	// -----
	
	public Vector2( int dim0 )
	{
		values = new double[ dim0 ];
		fill(0.0);
	}

	public Vector2( double[] from )
	{
		// Keeps the caller's array itself, so later writes through either reference affect both.
		values = from;
	}

	// Real values
	// -----------
	// ... set a value...
	public Vector2 set( int i , double value )
	{
		try	{
			values[i] = value;
		} catch( Panel.PanelException x ) { return null; }
		return this;
	}
	
	// Miscellaneous queries
	// ---------------------
	public int size()
	{
		try	{
			return values.length;
		} catch( Panel.PanelException x ) { return 0; }
	}
	
	/**
	 * Returns the internal array, not a copy, so callers can modify this vector through it.
	 */
	public double[] getValues() { return values; }
	
	public int[] toRoundedInts()
	{
		// Math.round rounds halves upward before the cast, so 2.5 gives 3 and -2.5 gives -2.
		int[] result = new int[ values.length ];
		
		for( int i = values.length-1 ; i >= 0 ; i-- )
			result[ i ] = (int)(Math.round( values[ i ] ));
		
		return result;
	}

	// Norms
	// -----
	public Vector2 fill( double value )
	{
		try	{
			for( int i = values.length-1 ; i >= 0 ; i-- )
				values[ i ] = value;
			return this;
		} catch( Panel.PanelException x ) {	return null; }
	}
	
	public double norm()
	{
		try	{ return Math.sqrt( squaredNorm() ); }
		catch( Panel.PanelException x )	{ return 0.0; }
	}
	
	public double squaredNorm()
	{
		double result = 0.0;
		for( int i = values.length-1 ; i >= 0 ; i-- )
			result += values[ i ]*values[ i ];
		return result;
	}
	
	// Operations giving *this
	// -----------------------
	public Vector2 subtractInPlace( Vector2 other )
	{
		// If the sizes differ, this vector is returned unchanged.
		if( other.size() == size() )
		{
			double[] otherValues = other.getValues();
			for( int i = values.length-1 ; i >= 0 ; i-- )
				values[ i ] -= otherValues[ i ];
		}
		return this;
	}
		
	public Vector2 scaleInPlace( double scale )
	{
		for( int i = values.length-1 ; i >= 0 ; i-- )
			values[ i ] *= scale;
		return this;
	}
	
	public void addScalarInPlace( double scalar )
	{
		for( int i = values.length-1 ; i >= 0 ; i-- )
			values[ i ] += scalar;
	}
	
	public Vector2 addInPlace( Vector2 other )
	{
		if( other.size() == size() )
		{
			double[] otherValues = other.getValues();
			for( int i = values.length-1 ; i >= 0 ; i-- )
				values[ i ] += otherValues[ i ];
		}
		return this;
	}
	
	// Operations giving a copy
	// ------------------------
	public Vector2 subtract( Vector2 other )
	{
		try	{
			if( other.size() == size() )
			{
				double[] from = other.getValues();
				double[] result = new double[ values.length ];
				for( int i = values.length-1 ; i >= 0 ; i-- )
					result[ i ] = values[ i ] - from[ i ];
				return new Vector2( result );
			}
			else return null;
		}
		catch( Panel.PanelException x ) { return null; }
	}
	
	public Vector2 scale( double scale )
	{
		try	{
			double[] result = new double[ values.length ];
			for( int i = values.length-1 ; i >= 0 ; i-- )
				result[ i ] = values[ i ] * scale;
			return new Vector2( result );
		}
		catch( Panel.PanelException x )	{ return null; }
	}
	
	public Vector2 add( Vector2 other )
	{
		if( other.size() == size() )
		{
			double[] result = new double[ values.length ]; 
			double[] otherValues = other.getValues();
			for( int i = values.length-1 ; i >= 0 ; i-- )
				result[ i ] = values[ i ] + otherValues[ i ];
			return new Vector2( result );
		}
		else return null;
	}
	
	// Predicates and binary operations
	// --------------------------------
	public boolean isZero()
	{
		for( int i = values.length-1 ; i >= 0 ; i-- )
			if( values[ i ] != 0.0 )
				return false;
		return true;
	}
	
	public double dot( Vector2 other )
	{
		double result = 0.0;
		if( other.size() == size() )
		{
			double[] otherValues = other.getValues();
			for( int i = values.length-1 ; i >= 0 ; i-- )
				result += values[ i ] * otherValues[ i ];
		}
		return result;
	}
	
	public Vector2 setNorm( double norm )
	{
		double currNorm = norm();
		// A zero vector is left as is. For (3,4) the norm is 5, so setNorm(10) scales by 2 and
		// gives (6,8).
		if( currNorm != 0.0 ) scaleInPlace( norm / currNorm );
		return this;
	}
	
	public Vector2 withNorm( double norm )
	{
		try	{
			double currNorm = norm();
			// Unlike setNorm, a zero vector yields a new all-zero copy here rather than this.
			if( currNorm != 0.0 ) return scale( norm / currNorm );
			else return scale(0.0);
		} catch( Panel.PanelException x ) { return null; }
	}
	
	public Vector2 perpendicular()
	{
		if( size() == 2 )
		{
			double[] result = new double[2];
			// Rotates a 2-D vector a quarter turn counterclockwise: (x, y) becomes (-y, x), so (1,
			// 0) gives (0, 1).
			result[ 0 ] = -values[ 1 ];
			result[ 1 ] =  values[ 0 ];
			return new Vector2( result );
		}
		else return null;
	}
	
	public Vector2 copyFrom( Vector2 other )
	{
		if( other.size() == size() )
		{
			double[] fromValues = other.getValues();
			for( int i = values.length-1 ; i >= 0 ; i-- )
				values[ i ] = fromValues[ i ];
		}
		return this;
	}
	
	public Vector2 copy()
	{
		// Scaling by 1.0 produces a new array, so the copy does not share storage with this
		// vector.
		try	{ return scale(1.0); }
		catch( Panel.PanelException x )	{ return null; }
	}
	
	@Override
	public String toString()
	{
		String result = "";
		// Writes the values comma-separated, the same layout parse reads. An empty vector is
		// written as "-".
		if( values.length > 0 )
		{
			result += values[ 0 ];
			for( int i = 1 ; i < values.length ; i++ )
				result += ("," + values[ i ] );
		}
		else result = "-";
		
		return result;
	}
	
	private double[] values;
}
