/*
 * Holds a chat payload: its frame, its text, and two small codes unpacked from an optional packed
 * string. The constructor hands a non-empty packed string to decode, which needs at least two
 * characters. decode looks up each of those characters in a static table and splits the combined
 * bits into the two codes. A null or empty packed string leaves both codes null.
 */
package unnamed;

public class PackedKey implements Payload {
	
	public Short first;
	public Short second;
	public String text;
	public final ChatFrame channel;
	
	public PackedKey( ChatFrame channel, String text, String packed ) {
		this.channel = channel;
		this.text = text;
		if (packed != null && packed.length() > 0) {
	        short[] codes = decode(  packed ); 
		    first = codes[0];
            second = codes[1];
		} else {
		    first = second = null;
		}
	}

	@Override
	public Object getBody() {
		return StateToken.STATE_ONE;
	}
	
	private static int[] charTable;
	
	static {
	    try {
	       charTable = new int[] {
		       11,
		       12, 13, 14, 59, 60, 38, 39, 40, 41, 0, 0, 0, 0, 0, 0, 0, 32, 33, 25, 26, 27, 28, 50, 51, 52, 53, 54, 55, 56, 20, 21, 22, 23, 24, 57, 58, 30, 62, 63, 8, 9, 10, 0, 0, 0, 0, 43, 0, 
		       34, 35, 61, 29, 15, 16, 17, 18, 19, 4, 5, 6, 7, 36, 37, 44, 45, 46, 47, 48, 49, 3, 0, 1, 2, 31, 0, 42
	    };
	    } catch( GameException4 e ) {
	    }
	}
	private static short[] decode(String line ) {
		
		short[] result = new short[2];
		
		if( line == null || line.length() == 0 ) {
			return result;
		}
		
		int[] table = charTable;
		
		// each of the first two characters carries six bits
		int p1 = table[line.charAt(0)-48];
		int p2 = table[line.charAt(1)-48];
		
		// Example: table values 5 and 2 give p3 = 5 + 128 = 133, so result[0] = 133 >> 3 = 16 and
		// result[1] = (133 >> 1) % 4 = 2.
		int p3 = p1 + ( p2 << 6 );
		
		result[0] = (short)( ( p3 >> 3 ) % 128 );
		result[1] = (short)( (p3 >> 1) % 4 );
		
		return result;
		
	}

}
