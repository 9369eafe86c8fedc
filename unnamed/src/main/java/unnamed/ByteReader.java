/*
 * Reads big-endian numbers, booleans and length-prefixed UTF-8 strings in order from either a byte
 * array or a String, with one position advanced per byte used. Every numeric read goes through
 * readByte, which picks the source by whether bytes is null; in String mode each char counts as
 * one byte.
 */
package unnamed;

public class ByteReader {
    /**
     * Null in String mode; readByte and readChar test this to choose the source.
     */
    private final byte[] bytes;
    private int position;
    private final int length;
    private final String text;

    public ByteReader( String s, int position ) {
	super();
	text = s;
	bytes = null;
	this.position = position;
	length = s.length();
    }
    
    public ByteReader( byte[] b, int position ) {
	super();
	bytes = b;
	text = null;
	this.position = position;
	length = b.length;
    }
    

    /**
     * Returns -1 once position equals length, else the byte as 0..255, so -2 becomes 254.
     */
    public int readUnsignedByte() {
	if ( position == length ) {
	    return -1;
	}

	return readByte() & 255;
    }
    

    /**
     * In String mode only the char's low eight bits are kept, so 0x20AC yields 0xAC.
     */
    public byte readByte() {
	if ( bytes == null ) { 
	    return (byte) text.charAt( position++ );
	} else {
	    return bytes[ position++ ];
	}
    }
    
    public boolean readBoolean() {
	return readByte() == 1;
    }
    
    /**
     * In String mode the whole 16-bit char is returned; with bytes, 0x00 0x41 gives 'A'.
     */
    public char readChar() {
	if ( bytes == null ) {
	    return text.charAt( position++ );
	} else {
	    return (char) readShort();
	}
    }
    
    
    public double readDouble() {
	try {
	    return Double.longBitsToDouble( readLong() );
	} catch (TimeoutFailure ignored) {
	}
	return 0d;
    }
    
    public float readFloat() {
	try {
	    return Float.intBitsToFloat( readInt() );
	} catch (TimeoutFailure ignored) {
	}
	return 0f;
    }
    
    public void readFully( byte[] b ) {
	try {
	    readBytes(b, 0, b.length);
	} catch (TimeoutFailure ignored) {
	}
    }
    
    /**
     * Fills b from offset onward; bytes copied before a TimeoutFailure stay in place.
     */
    public void readBytes( byte[] b, final int offset, final int length ) {
	try {
	    for ( int i = 0; i < length; i++ ) {
		b[ offset + i ] = readByte();
	    }
	} catch (TimeoutFailure ignored) {
	}
    }
    
    /**
     * Masking each byte stops sign spread: 0x01 0x02 0x03 0x04 gives 0x01020304.
     */
    public int readInt() {
	    final int i1 = readByte() & 0xFF;
	    final int i2 = readByte() & 0xFF;
	    final int i3 = readByte() & 0xFF;
	    final int i4 = readByte() & 0xFF;
	    return (i1 << 24) + (i2 << 16) + (i3 << 8) + (i4 << 0);
    }
    
    public String readUnsupported() {
	try {
	    throw new UnsupportedOperationException();
	} catch (TimeoutFailure ignored) {
	    return null;
	}
    }
	
    /**
     * The first byte is left unmasked because its sign bits shift out past bit 63.
     */
    public long readLong() {
	return ((long) readByte() << 56) +
	       ((long) (readByte() & 255) << 48) +
	       ((long) (readByte() & 255) << 40) +
	       ((long) (readByte() & 255) << 32) +
	       ((long) (readByte() & 255) << 24) +
	       ((long) (readByte() & 255) << 16) +
	       ((long) (readByte() & 255) << 8) +
	       ((long) (readByte() & 255) << 0);
    }
    
    /**
     * 0xFF 0xFE gives 0xFFFE, which the short cast turns into -2.
     */
    public short readShort() {
	final int i1 = readUnsignedByte();
	final int i2 = readUnsignedByte();
	return (short) ((i1 << 8) + i2);
    }
    
    public String readUTF() {
	// this is in Big Endian
	final int unsignedShort = readUnsignedShort();
	
	byte[] bytearr = null;
	char[] chararr = null;
	
	bytearr = new byte[ unsignedShort ];
	chararr = new char[ unsignedShort ];
	
	int c, char2, char3;
	int count = 0;
	int chararr_count = 0;
	
	readBytes( bytearr, 0, unsignedShort );

	// Leading bytes up to 127 are copied directly until the first larger one.
	while ( count < unsignedShort ) {
	    c = (int) bytearr[ count ] & 0xff;

	    if ( c > 127 ) {
		break;
	    }

	    count++;
	    chararr[ chararr_count++ ] = (char) c;
	}

	while ( count < unsignedShort ) {
	    c = (int) bytearr[ count ] & 0xff;

	    switch ( c >> 4 ) {
		// 0xxxxxxx
	    case 0:
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
		count++;
		chararr[ chararr_count++ ] = (char) c;
		break;
	    
		// 110x xxxx, 10xx xxxx
	    case 12:
	    // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
	    case 13:
		count += 2;

		if ( count > unsignedShort ) {
		    throw new RuntimeException("malformed input: partial character at end");
		}

		char2 = (int) bytearr[ count - 1 ];
		
		if ((char2 & 0xC0) != 0x80) {
		    throw new RuntimeException("malformed input around byte " + count);
		}

		chararr[ chararr_count++ ] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
		
		break;
		// 1110 xxxx, 10xx xxxx, 10xx xxxx
	    case 14:
		// Three-byte form: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
		count += 3;

		if (count > unsignedShort) {
		    throw new RuntimeException("malformed input: partial character at end");
		}

		char2 = (int) bytearr[ count - 2 ];
		char3 = (int) bytearr[ count - 1 ];

		if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
		    throw new RuntimeException("malformed input around byte " + (count - 1));
		}

		chararr[ chararr_count++ ] = (char) (((c & 0x0F) << 12) |
						     ((char2 & 0x3F) << 6) |
						     ((char3 & 0x3F) << 0));
		break;

	    // Reached for a lone continuation byte (high nibble 8 to 11) or high nibble 15.
	    default:
		/* 10xx xxxx,  1111 xxxx */
		throw new RuntimeException("malformed input around byte " + count);
	    }
	}

	// Multi-byte sequences yield fewer chars than bytes, so only the
	// filled part of the char array is used.
	return new String(chararr, 0, chararr_count);
    }

    public int readNextUnsignedByte() {
	return readUnsignedByte();
    }

    public int readUnsignedShort() {
	try {
	    // Masking brings the signed short back to 0..65535, so -2 becomes 65534.
	    return readShort() & 65535;
	} catch (TimeoutFailure ignored) {
	    return 0;
	}
    }
    
    // Advances the position by n; the returned count is capped at the end of the data
    public int skip( int n ) {
	final int oldPos = position;
	position = position + n;
	// With length 10, position 8 and n 5, position becomes 13 and 2 is returned.
	return -(oldPos - Math.min( length, position ));
    }


}
