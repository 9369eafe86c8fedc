/*
 * Maps input text onto variable-length bit codes. initCodes reads a code table from the
 * constructor string into a trie of nested Hashtables, and decompress then repeatedly takes the
 * longest key matching at the current position and packs its code into bytes, low bits first.
 * Characters with no match are written as the escape code plus a 16-bit literal. buffer, outputPos
 * and pendingBits hold the packing state that emitCode shares, so decompress is synchronized and
 * resets them on each call.
 */
package unnamed;

import java.util.Hashtable;

public class TextDecompressor {
    private byte[] buffer;
    /**
     * Number of bits already used in the byte at outputPos; 0 means that position is byte-aligned.
     */
    private int pendingBits;
    private int specialCode;
    /**
     * Packed 8-bit code made of the first 8 bits of the first code longer than 8 bits;
     * flushPending uses it to pad the final partial byte.
     */
    private int limit;
    private int outputPos;
    private Character cCache[];
    private Short sCache[];
    /**
     * Trie root: Character keys map to the packed code of a key ending here, and Short keys map to
     * the child table for longer keys, so both kinds share one table without clashing.
     */
    private Hashtable codeTree;
    private long outputBytes;

    private long inputBytes;
    public TextDecompressor(String codes) {

        buffer = new byte[262140];
        pendingBits = 0;
        outputBytes = 0L;
        inputBytes = 0L;
        codeTree = new Hashtable(1, 1.0F);
        initCaches();
        initCodes(codes);
    }

    /**
     * Example: with pendingBits 0, a 3-bit code writes one byte, leaves num_bits at -5, steps
     * outputPos back and sets pendingBits to 3; a following 5-bit code then fills that byte
     * exactly.
     */
    private final void emitCode(int value) {
        // The top byte holds the bit length of the code.
        int num_bits = (value >> 24);
        value = value - (num_bits << 24);

        // Continue packing from any partially-filled byte first.
        if ((pendingBits != 0) && (num_bits > 0)) {
            num_bits = (num_bits + pendingBits) - 8;

            value <<= pendingBits;
            buffer[outputPos++] += (byte) value;
            value >>= 8;

            pendingBits = 0;
        }

        // Flush any full bytes.
        while (num_bits > 0) {
            buffer[outputPos++] = (byte) value;
            value >>= 8;
            num_bits -= 8;
        }

        // If there are unused pending bits, remember them (and step back one byte).
        if (num_bits < 0) {
            --outputPos;
            pendingBits = 8 + num_bits;
        }
    }
    /**
     * Reverses the low bitLen bits, e.g. reverseBits(6, 3) turns 110 into 011, giving 3; codes are
     * reversed because emitCode writes low bits first.
     */
    private final int reverseBits(int bitString, int bitLen) {
        int result = 0;
        int shiftIn = 1;
        int shiftOut = (1 << (bitLen - 1));
        while (bitLen > 0) {
            if ((bitString & shiftIn) != 0)
                result += shiftOut;
            shiftIn <<= 1;
            shiftOut >>= 1;
            --bitLen;
        }
        return result;
    }
    public byte[] decompressBytes(byte[] compressed, int length) {

        char[] codeChars = new char[compressed.length];
        for (int i = 0; i < compressed.length; i++)
            codeChars[i] = (char) (compressed[i] & 0xFF);
        return decompress(new String(codeChars), length);
    }


    public synchronized byte[] decompress(String compressed, int length) {

        byte[] oldBuffer = null;
        // A positive length swaps in a buffer of exactly that size for this call; the default
        // buffer is restored afterwards.
        if (length > 0) {
            oldBuffer = buffer;
            buffer = new byte[length];
        }

        // Reset the output and bit-pending state before decoding.
        pendingBits = 0;
        outputPos = 0;
        int codeLength = compressed.length();
        inputBytes += codeLength;

        int i;
        for (i = 0; i < codeLength; ) {
            Integer c = null;
            int code_index = i + 1;

            // Walk down the code tree looking for the longest key in the table.
            if (i < codeLength) {
                int m;
                for (Hashtable toplevel = codeTree; ; ) {
                    m = compressed.charAt(i);
                    Integer x = (Integer) toplevel.get(charKey(m));
                    if (x != null) {
                        // Keeps the latest complete key seen, so c ends as the longest match and
                        // code_index points just past it; with keys a and ab, input ab yields the
                        // ab code and index 2.
                        code_index = i + 1;
                        c = x;
                    }
                    toplevel = (Hashtable) toplevel.get(shortKey(m));
                    if (toplevel == null)
                        break;
                    i++;
                    if (i == codeLength)
                        break;
                }
                i = code_index;
            }

            // Emit the escape code and the 16-bit literal when no dictionary match exists.
            if (c == null) {
                emitCode(specialCode);
                // code_index defaults to i + 1, so i - 1 is the single unmatched character.
                emitCode((16 << 24) + compressed.charAt(i - 1));
            } else
                emitCode(c.intValue());
        }

        flushPending();

        byte dest[] = new byte[outputPos];
        System.arraycopy(buffer, 0, dest, 0, outputPos);



        outputBytes += outputPos;
        if (length > 0)
            buffer = oldBuffer;


        return dest;
    }

    private final void initCodes(String codes) {
        int code_value = 1;
        int shift_length = -33;



        for (int i = 0; i < codes.length(); ) {
            char v = codes.charAt(i);
            Integer value;

            int key_len;
            int code_len;
            String key;

            // A header char below 255 packs both lengths, e.g. 44 gives key length 3 and code
            // length 2; 255 means the next two chars give them explicitly.
            if (v != 255) {
                key_len = (v / 21) + 1;
                code_len = v % 21;
            } else {
                key_len = codes.charAt(i + 1) + 1;
                code_len = codes.charAt(i + 2);

                i += 2;
            }
            key = codes.substring(i + 1, i + key_len + 1);
            i += (key_len + 1);

            // Each code is derived from the previous one by incrementing and shifting left until
            // shift_length reaches code_len; an odd value first has its trailing one bits shifted
            // off.
            if ((code_value & 1) == 0) {
                code_value++;

                while (shift_length < code_len) {
                    code_value <<= 1;

                    shift_length++;
                }

            } else {
                while ((code_value & 1) == 1) {
                    code_value >>= 1;

                    --shift_length;
                }
                code_value++;

                while (shift_length < code_len) {

                    code_value <<= 1;
                    shift_length++;
                }
            }
            // The stored value holds the bit-reversed code in the low bits and code_len in the top
            // byte, the form emitCode expects.
            value = new Integer(reverseBits(code_value,code_len) + (code_len << 24));

            if ((limit == 0) && (code_len > 8)) {
                int j = code_len - 8;
                limit = reverseBits(code_value >> j,8) + (8 << 24);

            }
            // The three-backslash key is not put in the trie; its code becomes the escape code.
            if ((key_len == 3) && (key.equals("\\\\\\")))
                specialCode = value.intValue();
            else
                addEntry(key, value);
        }


    }

    private final void initCaches() {

        cCache = new Character[256];
        sCache = new Short[256];

        for (int i = 0; i < cCache.length; i++) {

            cCache[i] = new Character((char) i);
            sCache[i] = new Short((short) i);
        }

    }

    private final void addEntry(String codes, Object value) {
        insertEntry(codeTree, codes, 0, value);
    }
    // Populate the decompression code trie used to match input keys.
    private final void insertEntry(Hashtable table, String codes, int cur_pos, Object value) {
        int char_value = codes.charAt(cur_pos);
        int next_pos = cur_pos + 1;
        Hashtable next;
        // A repeated key throws rather than overwriting the earlier code.
        if ((next_pos >= codes.length())) {
            if (table.get(charKey(char_value)) != null) {

                throw new RuntimeException("ERROR while constructing tree " + codes);
            }

            table.put(charKey(char_value), value);
        } else {

            next = (Hashtable) table.get(shortKey(char_value));
            if (next == null) {
                next = new Hashtable(1, 1.0F);

                table.put(shortKey(char_value), next);
            }
            insertEntry(next, codes, next_pos, value);
        }
    }

    private final Character charKey(int c) {
        int idx = c & 0xFFFF;
        if (idx < 256)
            return cCache[idx];
        return new Character((char) idx);
    }

    private final Short shortKey(int c) {
        int idx = c & 0xFFFF;
        if (idx < 256)
            return sCache[idx];
        return new Short((short) idx);
    }

    private final void flushPending() {

        int lastUsed = outputPos;
        if (pendingBits != 0) {
            // With no padding code, outputPos moves past the partial byte and the loop is skipped;
            // otherwise the limit code is emitted until outputPos advances beyond that byte.
            if (limit == 0) {
                outputPos++;
                pendingBits = 0;
            }
            while (lastUsed == outputPos) {

                emitCode(limit);
            }
        }
    }

    public float compressionRatio() {

        // With no input yet this is 0/0, which gives NaN for floats.
        return (float) outputBytes / inputBytes;
    }

    public long getInputBytes() {
        return inputBytes;
    }
}
