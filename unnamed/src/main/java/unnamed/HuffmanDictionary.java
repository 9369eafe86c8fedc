/*
 * Turns a table string into a binary decoding tree, then expands byte arrays back into text by
 * walking that tree one bit at a time. The constructor hands the table to buildCodes, which
 * computes each symbol's canonical code and places it through insertNode. decode resets the shared
 * read cursor and pulls bits through readBit, appending the symbol of each leaf it reaches. decode
 * is synchronized because the cursor lives in fields. Running totals of decoded characters and
 * input bytes feed getCompressionRatio.
 */
package unnamed;

public class HuffmanDictionary {
	
	/** number of characters produced by decoding **/
	private long uncompressedLength;

	
	/** number of bytes used for compressed representation **/
	private long compressedBytes;

	
	/**
	 * Read cursor for decode: bitIndex runs 0 (least significant) to 7 within input[bytePosition],
	 * and finished turns true once the last byte is used up.
	 */
	private int bitIndex = 0;
	private byte[] input;
	private int bytePosition = 0;
	private boolean finished;
	// root of the decoding tree
	private Object[] root;
	
	/**
	 * Holds the same String object stored in the three-backslash leaf; decode compares with ==, so
	 * that leaf is found by identity.
	 */
	private Object escapeMarker;

	// builds the decoding tree from canonical code lengths, one entry per symbol
	private final void buildCodes(Object[] treeNode2, String treeDescriptor) {
		// Trace for a first entry of length 2: the odd branch clears code to 0 with codeLength
		// -34, adds 1, then shifts 36 times, pushing the 1 out of the int, so the first code is
		// all zeros.
		int code = 1;
		int codeLength = -33;
		for (int i = 0; i < treeDescriptor.length(); ) {
			int c = treeDescriptor.charAt(i);
			int supersymbolSize;
			int nnew;
			// Plain entries pack both values into one char: c = 44 gives a 3-char symbol (44/21+1)
			// with a 2-bit code (44%21).
			if (c == '\u00ff') {
				// escaped entry: symbol size and code length follow explicitly
				int apartlength = treeDescriptor.charAt(i + 1);
				supersymbolSize = apartlength + 1;
				nnew = treeDescriptor.charAt(i + 2);
				i += 2;
			} else {
				supersymbolSize = c / 21 + 1;
				nnew = c % 21;
			}
			// next canonical code: increment, then extend to the new length
			if ((code & 1) == 0) {
				code++;
				for (; codeLength < nnew; codeLength++)
					code <<= 1;
			} else {
				while ((code & 1) == 1) {
					code >>= 1;
					codeLength--;
				}
				code++;
				for (; codeLength < nnew; codeLength++)
					code <<= 1;
			}
			// The code is built high bit first, but readBit and insertNode consume the low bit
			// first, so 100 becomes 001.
			int reversed = reverseBits(code, nnew);

			String sym = treeDescriptor.substring(i + 1, i + supersymbolSize
			        + 1);
			
			if (supersymbolSize==3 && sym.equals("\\\\\\")) escapeMarker = sym;
			insertNode(treeNode2, sym, reversed, nnew);
			i += supersymbolSize + 1;
		}
	}

	
	/**
	 * For len > 0, prints one Objective-C line pairing key with its code as text: bits = 6, len =
	 * 3 gives "110", reversed to "011".
	 */
	private final void emitEntry(int len, int bits, String key) {
		if (len > 0) {
			String obits = Integer.toBinaryString(bits);
			String bits2 = new StringBuilder()
			        .append("000000000000000000000000000000000000000000000000000"
			                .substring(0, 32 - obits.length()))
			        .append(obits).toString();
			String bins = bits2.substring(32 - len, 32);
			String bits6 = "";
			for (int i = 0; i < bins.length(); i++)
				bits6 = new StringBuilder().append(bins.charAt(i)).append(bits6)
				        .toString();
			System.out.println(new StringBuilder()
			        .append("    [_sharedCompressorDictionary addUncompressedString:@\"")
			        .append(escapeObjC(key)).append(
			                "\" andCompressedString:@\"").append(bits6).append(
			                "\"];").toString());
		}
	}

	private final String escapeObjC(String str) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
				buff.append(c);
			else if (c > 7 && c < ' ') {
				String hex = Integer.toHexString(c);
				hex = new StringBuilder().append("00000000".substring(0,
				        2 - hex.length())).append(hex).toString();
				buff.append("\\x" + hex);
			} else
				switch (c) {
					case '"':
						buff.append(new StringBuilder().append("\\")
						        .append('"').toString());
						break;
					case '\\':
						buff.append(new StringBuilder().append("\\").append(
						        '\\').toString());
						break;
					case 10:
						buff.append("\\n");
						break;
					case 9:
						buff.append(new StringBuilder().append("\\").append('t')
						        .toString());
						break;
					case 7:
						buff.append(new StringBuilder().append("\\").append('7')
						        .toString());
						break;
					case 6:
						buff.append(new StringBuilder().append("\\").append('6')
						        .toString());
						break;
					case 5:
						buff.append(new StringBuilder().append("\\").append('5')
						        .toString());
						break;
					case 4:
						buff.append(new StringBuilder().append("\\").append('4')
						        .toString());
						break;
					case 3:
						buff.append(new StringBuilder().append("\\").append('3')
						        .toString());
						break;
					case 2:
						buff.append(new StringBuilder().append("\\").append('2')
						        .toString());
						break;
					case 1:
						buff.append(new StringBuilder().append("\\").append('1')
						        .toString());
						break;
					case 0:
						buff.append(new StringBuilder().append("\\").append('0')
						        .toString());
						break;
					default:
						String hex = Integer.toHexString(c);
						hex = new StringBuilder().append("00000000".substring(0,
						        4 - hex.length())).append(hex).toString();
						buff.append("\\u" + hex);
				}
		}
		return buff.toString();
	}

	public synchronized String decode(byte[] bytes) {
		if (bytes == null)
			return null;
		// Presizes the buffer at about five characters per three input bytes; an empty array sets
		// finished and returns an empty string.
		StringBuffer buff = new StringBuffer(bytes.length*100/60);
		input=bytes;
		bitIndex=0;
		bytePosition=0;
		finished=(bytes.length==0);
		Object[] node = root;
		while(!finished)
    {
      // Each bit picks child 0 or 1; a node whose slot 0 is null is a leaf holding its symbol in
      // slot 1.
      node=(Object[])node[readBit()];
      if (node[0]==null) // leaf node
      {
        if (node[1] == escapeMarker) {
          // escaped character: the next 16 bits hold its code, low bit first
          int i, c = 0;
          for (i = 0; i < 16; i++)
            c = c + (readBit() << i);
          buff.append((char) c);
        } else
        	buff.append((String)node[1]);
        node = root;
      }
    }
		String result = buff.toString();
		uncompressedLength += result.length();
		compressedBytes += bytes.length;
		return result;
	}

	// walks len bits of key (low bit first), creating inner nodes as needed,
	// and stores val at the node reached
	private final boolean insertNode(Object[] treeNode2, String val, int key, int len) {
		// Inner nodes hold two child arrays; returns false if the target is already inner or a
		// leaf blocks the path.
		if (len == 0) {
			treeNode2[1] = val;
			if (treeNode2[0] != null)
				return false;
			return true;
		}
		if (treeNode2[0] == null) {
			if (treeNode2[1] != null)
				return false;
			treeNode2[0] = new Object[2];
			treeNode2[1] = new Object[2];
		}
		return insertNode((Object[]) treeNode2[key & 1], val, key >> 1, len - 1);
	}

	/**
	 * @return ratio of compressed string versus originals
	 */
	public float getCompressionRatio() {
		try {
			return (float) compressedBytes / uncompressedLength;
		} catch (DecodingException e) {
			return 0;
		}
	}

	/**
	 * @return number of characters decoded so far
	 */
	public long getUncompressedLength() {
		return uncompressedLength;
	}

	public HuffmanDictionary(String huffmanTable) {
		compressedBytes = uncompressedLength = 0;
		root = new Object[2];
		buildCodes(root, huffmanTable);
	}

	/** reverse order of bits in bitfield. */
	private final int reverseBits(int val, int nbits) {
		int newval = 0;
		// Bit i of val moves to bit nbits-1-i: val 0b110 with nbits 3 gives 0b011; nbits 0 gives
		// 0.
		int mask2 = 0x1, mask = 1 << (nbits - 1);
		while (nbits > 0) {
			if ((val & mask2) != 0) {
				newval += mask;

			}
			mask2 = mask2 << 1;
			mask = mask >> 1;
			nbits--;
		}
		return newval;
	}

	private final int readBit() {
		try {
			// Byte 0x05 yields 1,0,1,0,0,0,0,0; after bit 7 the cursor moves to the next byte.
			int b = (input[bytePosition] & (1 << bitIndex)) != 0 ? 1 : 0;
			bitIndex++;
			if (bitIndex > 7) {
				bitIndex = 0;
				bytePosition++;
				finished=(bytePosition==input.length);
			}
			return b;
		} catch (DecodingException e) {
			return 0;
		}
	}
}
