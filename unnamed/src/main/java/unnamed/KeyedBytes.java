package unnamed;

import java.util.List;

/**
 * Holds a key byte together with a list of bytes.
 */
public class KeyedBytes {
    public final byte key;
    public final List<Byte> bytes;

    public KeyedBytes( byte key, List<Byte> bs ) {
	this.key = key;
	this.bytes = bs;
    }
    
}
