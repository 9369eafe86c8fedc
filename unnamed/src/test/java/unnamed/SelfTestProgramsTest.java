/*
 * Checks that two encoders give back what they were given: bits written into a two-byte BitStream,
 * and bytes, including zero and control values, sent through TextCodec.encode and then decode.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SelfTestProgramsTest {

    @Test
    void bitStreamReadsBackWhatItWrote() {
        BitStream out = new BitStream(new byte[2]);
        out.writeHighBits((byte) 0x05, 3);
        // The 3 + 6 = 9 bits fill one byte and spill into the next, so this value crosses the byte
        // boundary.
        out.writeHighBits((byte) 0x2A, 6);
        out.rewind();
        assertEquals(0x05, out.readBits(3));
        assertEquals(0x2A, out.readBits(6));
    }

    @Test
    void textCodecDecodesWhatItEncoded() {
        byte[] value = {'a', 'p', '=', ')', 0, 28, 59, 127};
        assertArrayEquals(value, TextCodec.decode(TextCodec.encode(value)));
    }
}
