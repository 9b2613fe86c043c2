/*
 * Checks the bit and byte helpers against hand-built byte values. It covers a BitWriter/BitReader
 * round trip with padding, reset and end of data, exp-Golomb codes read one after another, and
 * big-endian, little-endian and bit-range reads.
 */
package com.zenvalin.mobile_sdk.media_client.util.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

/** Bit-level reading and writing (MSB first) and the byte conversions the RTP/RTCP parsers use. */
public class BitsTest {

    @Test
    public void bitWriterPacksFieldsThatBitReaderReadsBack() throws IOException {
        // AAC AudioSpecificConfig: object type 2 (5 bits), frequency index 4 (4), channels 2 (4), 3 zero bits.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitWriter writer = new BitWriter(out);
        writer.writeBits(2, 5);
        writer.writeBits(4, 4);
        writer.writeBits(2, 4);
        writer.writeBits(0, 3);
        writer.writeBit(true);
        writer.writeBits(0b01, 2); // a partial last byte is padded with zero bits on flush
        writer.flush();
        // Traced: 00010 0100 0010 000 fill the first two bytes as 0x12 and 0x10. The true bit and
        // 01 then give 101, padded to 10100000, which is 0xA0.
        assertArrayEquals(new byte[]{0x12, 0x10, (byte) 0xA0}, out.toByteArray());

        BitReader reader = new BitReader(out.toByteArray());
        assertEquals(2, reader.readBits(5));
        assertEquals(4, reader.readBits(4));
        assertEquals(2, reader.readBits(4));
        assertEquals(0, reader.readBits(3));
        // The single true bit and the 2-bit 01 come back as one 3-bit read, 0b101. getCount then
        // shows 5 + 4 + 4 + 3 + 3 = 19 bits consumed.
        assertEquals(0b101, reader.readBits(3));
        assertEquals(19, reader.getCount());
        reader.reset();
        assertEquals(0x12, reader.readBits(8));
        // 8 + 16 bits use up all 24, so the next bit throws EOFException.
        reader.readBits(16);
        try {
            reader.readBit();
            fail("reading past the end must throw");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void expGolombCodesAreReadOneAfterAnother() throws IOException {
        // ue(v) codes 1 | 010 | 00111 | 0000000 11001001 | 1 = values 0, 1, 6, 200, 0 (as in a slice header)
        byte[] data = {(byte) 0xA3, (byte) 0x80, (byte) 0xC9, (byte) 0x80};
        // Each value is 2^n - 1 plus the n bits after the 1 that ends n leading zeros. For
        // example, 00111 gives 3 + 3 = 6, and seven zeros followed by 1001001 give 127 + 73 = 200.
        int[] expected = {0, 1, 6, 200, 0};
        int offset = 0;
        for (int value : expected) {
            ByteOperations.VariableLengthInt code = ByteOperations.fromExpGolombToInt(data, offset);
            assertEquals(value, code.getValue());
            // getBitOffset is an absolute bit position, not one relative to offset, so it is
            // passed straight back as the next start. The codes total 1 + 3 + 5 + 15 + 1 = 25
            // bits.
            offset = code.getBitOffset();
        }
        assertEquals(25, offset);
    }

    @Test
    public void byteFieldsAreReadBigEndianAndUnsigned() throws IOException {
        byte[] b = {(byte) 0xFF, (byte) 0xFE, 0x01, 0x02};
        // 0xFFFE comes back as 65534, not a negative number, so the bytes are read unsigned.
        assertEquals(0xFFFE, ByteOperations.toInt2(b, 0));
        assertEquals(0xFE0102, ByteOperations.toInt3(b, 1));
        assertEquals(0xFFFE0102, ByteOperations.toInt4(b, 0));
        assertEquals(0x0201FEFF, ByteOperations.toInt4LE(b));
        // Offset 6 with length 10 takes the bits 11 and 11111110, which are right-aligned into two
        // bytes as 0x03 0xFE.
        assertArrayEquals(new byte[]{0x03, (byte) 0xFE}, ByteOperations.getBits(b, 6, 10));
        assertArrayEquals(new byte[]{(byte) 0xFF}, ByteOperations.getBits(b, 0, 8));

        assertTrue(ByteOperations.checkBytes(b, 2, new byte[]{0x01, 0x02}));
        // At offset 3 only one byte is left for a 2-byte pattern; that case returns false, as does
        // a negative offset.
        assertFalse(ByteOperations.checkBytes(b, 3, new byte[]{0x02, 0x00}));
        assertFalse(ByteOperations.checkBytes(b, -1, new byte[]{0x02}));
    }
}
