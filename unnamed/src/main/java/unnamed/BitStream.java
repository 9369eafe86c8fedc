package unnamed;

import java.io.PrintStream;

/**
 * Reads and writes bit fields most significant bit first. Reads and writes share bitPosition,
 * which runs from 0 up to bitLength.
 */
public class BitStream
{
    private final byte[] data;
    private final int bitLength; // data.length * 8
    private int bitPosition;

    public BitStream(final byte[] data) {
        this.data = data;
        this.bitPosition = 0;
        this.bitLength = data.length << 3;
    }

    public byte readBits(final int bitCount) {
        try {
            if (bitCount > 8) {
                throw new IllegalArgumentException("Can't get single bytes with more than 8 bits");
            }

            // Returns up to 8 bits right-aligned: reading 6 bits of 0x33 gives 0x0C.
            final int resultBits = readBytes(bitCount)[0] & 0xFF;
            return (byte)(resultBits >>> (8 - bitCount));
        }
        catch (BitStreamException e) {
            return 0;
        }
    }

    public byte[] readBytes(final int bitCount) {
        // Always one byte more than the whole bytes needed: 20 bits give 3 bytes, and 16 bits also
        // give 3 with the last left zero. Bits are left-aligned in each result byte, and bytes
        // past the end of the stream stay zero.
        final int byteCount = (bitCount / 8) + 1;
        final byte[] buffer = new byte[byteCount];

        int endBitMask = 0;
        byte byteMaskBits = 0;
        int currentBitMask = 0;
        int bitsToWrite = bitCount;

        while (bitsToWrite > 0 && bitPosition < getBitLength()) {
            // Get the byte to read from
            final byte source = data[(bitPosition / 8)];
            // Which bit index is the current bit
            final int bitIdx = (bitPosition % 8);

            final int bitReadCount = Math.min(bitsToWrite, 8 - currentBitMask);

            // If the byte won't be full we have to offset it's bits
            final int bitOffset = (bitReadCount < 8 - bitIdx) ? 8 - bitIdx - bitReadCount : 0;

            // The bits of the current byte
            int buf = source;
            buf &= 0xFF;
            // Remove the bits we don't want, then move the wanted ones to the front of the byte
            buf >>>= bitOffset;
            // Bits pushed past bit 7 are dropped by the byte cast below. currentBitMask is only
            // nonzero at a byte boundary, where bitIdx is 0.
            buf <<= bitOffset + bitIdx;

            // Append the bits behind the ones already in the current result byte
            byteMaskBits = (byte)(byteMaskBits ^ (byte)(buf >>> currentBitMask));

            // Calculate the actual bits read
            final int totalBitsWritten = 8 - bitIdx;
            final int bitsWritten = totalBitsWritten - bitOffset;

            // The index of the current bit will be offset by the bits read
            bitPosition += bitsWritten;

            // currentBitMask stores how many bits of the current result byte have been filled
            bitsToWrite -= bitsWritten;
            currentBitMask += bitsWritten;

            // Keep filling the current result byte while it has less than 8 bits,
            // bits are left to read and the end of the stream isn't reached
            if (currentBitMask < 8 && (bitsToWrite != 0 && bitPosition != getBitLength())) {
                continue;
            }

            // Store the finished result byte and start the next one
            buffer[endBitMask] = byteMaskBits;
            byteMaskBits = 0;
            currentBitMask = 0;
            endBitMask++;
        }

        return buffer;
    }

    /**
     * Gets the length of bits in this BitStream
     * @return the length of bits in this BitStream (8 times the size of data)
     */
    public int getBitLength() {
        return bitLength;
    }

    /**
     * Rewinds this stream to 0 (bitPosition = 0)
     */
    public void rewind() {
        try {
            this.bitPosition = 0;
        }
        catch(BitStreamException e) {
            return;
        }
    }

    /**
     * Moves the low writeCount bits of val to the top, so 0x05 with 3 writes 101.
     */
    public void writeHighBits(final byte val, final int writeCount) {
        writeBits((byte) (val << (8 - writeCount)), writeCount);
    }

    /**
     * Takes the top writeCount bits of val and merges them with XOR, so target bits must be zero
     * beforehand or they flip. Writing 0x14 with 6 bits at position 6 puts 00 at the end of one
     * byte and 0101 at the top of the next.
     */
    public void writeBits(final byte val, final int writeCount) {
        int bitIdx = 0;
        int bitsWritten = 0;
        int remainingBitCount = writeCount;

        if(remainingBitCount > 8) {
            remainingBitCount = 8;
        }

        while(remainingBitCount > 0 && bitPosition < getBitLength()) {

            final byte source = data[(bitPosition / 8)];

            // Which bit index is the current bit
            bitIdx = (bitPosition % 8);

            // If the byte won't be full we have to offset it's bits
            final int bitOffset = (writeCount < 8 - bitIdx) ? 8 - bitIdx - writeCount : 0;

            int bitVal = val;
            bitVal &= 0xFF;
            bitVal >>>= bitOffset + bitIdx;
            bitVal <<= bitsWritten + bitOffset;

            // Merge the bits into the target byte
            final byte oldVal = source;
            int newVal;
            newVal = (oldVal ^ bitVal);
            newVal = (byte) newVal;
            data[(bitPosition / 8)] = (byte) newVal;

            // Calculate the actual bits written
            final int totalBitsWritten = 8 - bitIdx;

            final int actualBitsWritten = totalBitsWritten - bitOffset - bitsWritten;

            remainingBitCount -= actualBitsWritten;
            bitsWritten += actualBitsWritten;
            bitPosition += actualBitsWritten;
        }
    }

    public static String toBitString(final byte num) {
        final char[] bits = new char[8];

        for (int i = 0; i <= 7; i++) {
            // Most significant bit first.
            bits[i] = (byte)(((num & 0xFF) >>> (7 - i)) & 1) == 1 ? '1' : '0';
        }

        return String.valueOf(bits);
    }

    public static void main(final String[] args) {
        BitStream bitstreamNew;

        final BitStream bitstream = new BitStream(new byte[] {
                (byte)0x33,
                (byte)0x00,
                (byte)0x33,
                (byte)0x64
        });

        final PrintStream out = System.out;
        // Prints 00001100, then 00000011.
        out.println(BitStream.toBitString(bitstream.readBits(6)));
        out.println(BitStream.toBitString(bitstream.readBits(2)));
        bitstream.rewind();

        // 20 bits from the start give 00110011, 00000000, 00110000.
        for (final byte b : bitstream.readBytes(20)) {
            System.out.println(BitStream.toBitString(b));
        }

        System.out.println("New:");

        bitstreamNew = new BitStream(new byte[2]);
        bitstreamNew.writeBits((byte) 0x40, 2);
        bitstreamNew.writeBits((byte) 0x00, 2);
        bitstreamNew.writeBits((byte) 0xC0, 2);
        bitstreamNew.writeBits((byte) 0x14, 6);
        bitstreamNew.writeBits((byte) 0xC0, 2);
        bitstreamNew.writeBits((byte) 0xC0, 2);

        // Expected 01001100, then 01011111.
        for (final byte b : bitstreamNew.data) {
            System.out.println(BitStream.toBitString(b));
        }
    }
}
