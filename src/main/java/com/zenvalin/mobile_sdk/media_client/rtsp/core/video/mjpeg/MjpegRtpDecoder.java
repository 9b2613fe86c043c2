/*
 * Builds, in one static call, the header bytes that turn the scan data of one RTP/JPEG frame into
 * a decodable baseline JPEG. makeHeaders takes the two quantization tables in-band or derives them
 * from Q through makeTables. It then writes SOI, two DQT segments through makeQuantHeader, a fixed
 * three-component SOF0, four DHT segments from the standard tables through makeHuffmanHeader, and
 * an SOS. Each helper takes the write position and returns the position after its segment, so the
 * segments land back to back in the caller's buffer. No state is kept between calls; the static
 * tables are only read.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg;

/**
 * Rebuilds the JPEG headers (SOI, DQT, SOF0, DHT, SOS) that RTP/JPEG leaves out (RFC 2435,
 * appendices A and B), so that the scan data of a frame becomes a complete JPEG image.
 */
public class MjpegRtpDecoder {

    /** Natural-order index of each zig-zag position; DQT tables are written in zig-zag order. */
    private static final int[] ZIGZAG = {
            0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
            12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
            35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
            58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    };

    /** ITU-T T.81 K.1 luminance quantization table, natural order. */
    private static final int[] LUMA_QUANTIZER = {
            16, 11, 10, 16, 24, 40, 51, 61,
            12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56,
            14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77,
            24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101,
            72, 92, 95, 98, 112, 100, 103, 99
    };

    /** ITU-T T.81 K.2 chrominance quantization table, natural order. */
    private static final int[] CHROMA_QUANTIZER = {
            17, 18, 24, 47, 99, 99, 99, 99,
            18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99,
            47, 66, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99
    };

    /* ITU-T T.81 K.3 standard Huffman tables: code counts per length 1..16, then symbols. */
    private static final byte[] LUM_DC_LENGTHS = {
            (byte) 0x00, (byte) 0x01, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01,
            (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    /**
     * The luminance DC symbols are listed in code order after the counts above; makeHuffmanHeader
     * takes both array lengths as they stand, so the DHT length follows any change here.
     */
    private static final byte[] LUM_DC_VALUES = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b
    };
    private static final byte[] LUM_AC_LENGTHS = {
            (byte) 0x00, (byte) 0x02, (byte) 0x01, (byte) 0x03, (byte) 0x03, (byte) 0x02, (byte) 0x04, (byte) 0x03,
            (byte) 0x05, (byte) 0x05, (byte) 0x04, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x7d
    };
    private static final byte[] LUM_AC_VALUES = {
            (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x00, (byte) 0x04, (byte) 0x11, (byte) 0x05, (byte) 0x12,
            (byte) 0x21, (byte) 0x31, (byte) 0x41, (byte) 0x06, (byte) 0x13, (byte) 0x51, (byte) 0x61, (byte) 0x07,
            (byte) 0x22, (byte) 0x71, (byte) 0x14, (byte) 0x32, (byte) 0x81, (byte) 0x91, (byte) 0xa1, (byte) 0x08,
            (byte) 0x23, (byte) 0x42, (byte) 0xb1, (byte) 0xc1, (byte) 0x15, (byte) 0x52, (byte) 0xd1, (byte) 0xf0,
            (byte) 0x24, (byte) 0x33, (byte) 0x62, (byte) 0x72, (byte) 0x82, (byte) 0x09, (byte) 0x0a, (byte) 0x16,
            (byte) 0x17, (byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x25, (byte) 0x26, (byte) 0x27, (byte) 0x28,
            (byte) 0x29, (byte) 0x2a, (byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38, (byte) 0x39,
            (byte) 0x3a, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, (byte) 0x47, (byte) 0x48, (byte) 0x49,
            (byte) 0x4a, (byte) 0x53, (byte) 0x54, (byte) 0x55, (byte) 0x56, (byte) 0x57, (byte) 0x58, (byte) 0x59,
            (byte) 0x5a, (byte) 0x63, (byte) 0x64, (byte) 0x65, (byte) 0x66, (byte) 0x67, (byte) 0x68, (byte) 0x69,
            (byte) 0x6a, (byte) 0x73, (byte) 0x74, (byte) 0x75, (byte) 0x76, (byte) 0x77, (byte) 0x78, (byte) 0x79,
            (byte) 0x7a, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89,
            (byte) 0x8a, (byte) 0x92, (byte) 0x93, (byte) 0x94, (byte) 0x95, (byte) 0x96, (byte) 0x97, (byte) 0x98,
            (byte) 0x99, (byte) 0x9a, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4, (byte) 0xa5, (byte) 0xa6, (byte) 0xa7,
            (byte) 0xa8, (byte) 0xa9, (byte) 0xaa, (byte) 0xb2, (byte) 0xb3, (byte) 0xb4, (byte) 0xb5, (byte) 0xb6,
            (byte) 0xb7, (byte) 0xb8, (byte) 0xb9, (byte) 0xba, (byte) 0xc2, (byte) 0xc3, (byte) 0xc4, (byte) 0xc5,
            (byte) 0xc6, (byte) 0xc7, (byte) 0xc8, (byte) 0xc9, (byte) 0xca, (byte) 0xd2, (byte) 0xd3, (byte) 0xd4,
            (byte) 0xd5, (byte) 0xd6, (byte) 0xd7, (byte) 0xd8, (byte) 0xd9, (byte) 0xda, (byte) 0xe1, (byte) 0xe2,
            (byte) 0xe3, (byte) 0xe4, (byte) 0xe5, (byte) 0xe6, (byte) 0xe7, (byte) 0xe8, (byte) 0xe9, (byte) 0xea,
            (byte) 0xf1, (byte) 0xf2, (byte) 0xf3, (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7, (byte) 0xf8,
            (byte) 0xf9, (byte) 0xfa
    };
    /**
     * The chrominance tables are written under DHT id 1, the id that the SOS below gives
     * components 1 and 2.
     */
    private static final byte[] CHM_DC_LENGTHS = {
            (byte) 0x00, (byte) 0x03, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01,
            (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    private static final byte[] CHM_DC_VALUES = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b
    };
    private static final byte[] CHM_AC_LENGTHS = {
            (byte) 0x00, (byte) 0x02, (byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x04, (byte) 0x03, (byte) 0x04,
            (byte) 0x07, (byte) 0x05, (byte) 0x04, (byte) 0x04, (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x77
    };
    private static final byte[] CHM_AC_VALUES = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x11, (byte) 0x04, (byte) 0x05, (byte) 0x21,
            (byte) 0x31, (byte) 0x06, (byte) 0x12, (byte) 0x41, (byte) 0x51, (byte) 0x07, (byte) 0x61, (byte) 0x71,
            (byte) 0x13, (byte) 0x22, (byte) 0x32, (byte) 0x81, (byte) 0x08, (byte) 0x14, (byte) 0x42, (byte) 0x91,
            (byte) 0xa1, (byte) 0xb1, (byte) 0xc1, (byte) 0x09, (byte) 0x23, (byte) 0x33, (byte) 0x52, (byte) 0xf0,
            (byte) 0x15, (byte) 0x62, (byte) 0x72, (byte) 0xd1, (byte) 0x0a, (byte) 0x16, (byte) 0x24, (byte) 0x34,
            (byte) 0xe1, (byte) 0x25, (byte) 0xf1, (byte) 0x17, (byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x26,
            (byte) 0x27, (byte) 0x28, (byte) 0x29, (byte) 0x2a, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38,
            (byte) 0x39, (byte) 0x3a, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, (byte) 0x47, (byte) 0x48,
            (byte) 0x49, (byte) 0x4a, (byte) 0x53, (byte) 0x54, (byte) 0x55, (byte) 0x56, (byte) 0x57, (byte) 0x58,
            (byte) 0x59, (byte) 0x5a, (byte) 0x63, (byte) 0x64, (byte) 0x65, (byte) 0x66, (byte) 0x67, (byte) 0x68,
            (byte) 0x69, (byte) 0x6a, (byte) 0x73, (byte) 0x74, (byte) 0x75, (byte) 0x76, (byte) 0x77, (byte) 0x78,
            (byte) 0x79, (byte) 0x7a, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86, (byte) 0x87,
            (byte) 0x88, (byte) 0x89, (byte) 0x8a, (byte) 0x92, (byte) 0x93, (byte) 0x94, (byte) 0x95, (byte) 0x96,
            (byte) 0x97, (byte) 0x98, (byte) 0x99, (byte) 0x9a, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4, (byte) 0xa5,
            (byte) 0xa6, (byte) 0xa7, (byte) 0xa8, (byte) 0xa9, (byte) 0xaa, (byte) 0xb2, (byte) 0xb3, (byte) 0xb4,
            (byte) 0xb5, (byte) 0xb6, (byte) 0xb7, (byte) 0xb8, (byte) 0xb9, (byte) 0xba, (byte) 0xc2, (byte) 0xc3,
            (byte) 0xc4, (byte) 0xc5, (byte) 0xc6, (byte) 0xc7, (byte) 0xc8, (byte) 0xc9, (byte) 0xca, (byte) 0xd2,
            (byte) 0xd3, (byte) 0xd4, (byte) 0xd5, (byte) 0xd6, (byte) 0xd7, (byte) 0xd8, (byte) 0xd9, (byte) 0xda,
            (byte) 0xe2, (byte) 0xe3, (byte) 0xe4, (byte) 0xe5, (byte) 0xe6, (byte) 0xe7, (byte) 0xe8, (byte) 0xe9,
            (byte) 0xea, (byte) 0xf2, (byte) 0xf3, (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7, (byte) 0xf8,
            (byte) 0xf9, (byte) 0xfa
    };

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private MjpegRtpDecoder() {
    }

    /**
     * Writes the JPEG headers of one RTP/JPEG frame into out.
     *
     * @param out     buffer for the headers (about 620 bytes are needed)
     * @param offset  where in out to start
     * @param type    RTP/JPEG type: 0/64 = 4:2:2 (2x1 luma sampling), 1/65 = 4:2:0 (2x2)
     * @param q       RTP/JPEG Q; below 128 the tables are derived from it
     * @param width8  image width in 8-pixel blocks
     * @param height8 image height in 8-pixel blocks
     * @param lumQ    luminance table sent in-band (64 bytes, or 128 for 16-bit precision), or null
     * @param chromaQ chrominance table sent in-band, or null
     * @return the number of bytes written
     */
    public static int makeHeaders(byte[] out, int offset, int type, int q, int width8, int height8,
                                  byte[] lumQ, byte[] chromaQ) {
        // If either in-band table is missing, both are replaced by tables derived from q, so a
        // supplied table is never paired with a derived one.
        if (lumQ == null || chromaQ == null) {
            lumQ = new byte[64];
            chromaQ = new byte[64];
            makeTables(q, lumQ, chromaQ);
        }
        // Block counts become pixels: width8 40 and height8 30 give 320 by 240, and each is
        // written below as a 16-bit big-endian value.
        int width = width8 * 8;
        int height = height8 * 8;
        int p = offset;

        out[p++] = (byte) 0xFF;
        out[p++] = (byte) 0xD8; // SOI

        // Table 0 goes to luminance and table 1 to chrominance, matching the table numbers given
        // to the components in SOF0.
        p = makeQuantHeader(out, p, lumQ, 0);
        p = makeQuantHeader(out, p, chromaQ, 1);

        out[p++] = (byte) 0xFF;
        out[p++] = (byte) 0xC0; // SOF0, baseline
        out[p++] = 0;
        // 17 is 8 bytes for the length, precision, height, width and component count, plus 3 bytes
        // for each of the 3 components.
        out[p++] = 17; // length
        out[p++] = 8; // sample precision
        out[p++] = (byte) (height >> 8);
        out[p++] = (byte) height;
        out[p++] = (byte) (width >> 8);
        out[p++] = (byte) width;
        out[p++] = 3; // components
        out[p++] = 0; // Y
        // This byte holds the Y sampling factors, horizontal in the high nibble. Type 0 or 64
        // masks to 0 and gives 2x1 (0x21); any other type, such as 1 or 65, gives 2x2 (0x22).
        // Chroma stays 1x1, so an MCU is 16x8 or 16x16 pixels.
        out[p++] = (byte) ((type & 0x3F) == 0 ? 0x21 : 0x22);
        out[p++] = 0; // quantization table 0
        out[p++] = 1; // Cb
        out[p++] = 0x11;
        out[p++] = 1;
        out[p++] = 2; // Cr
        out[p++] = 0x11;
        out[p++] = 1;

        // Luminance uses Huffman id 0 and chrominance id 1, for both DC and AC, as the SOS bytes
        // below select.
        p = makeHuffmanHeader(out, p, LUM_DC_LENGTHS, LUM_DC_VALUES, 0, 0);
        p = makeHuffmanHeader(out, p, LUM_AC_LENGTHS, LUM_AC_VALUES, 0, 1);
        p = makeHuffmanHeader(out, p, CHM_DC_LENGTHS, CHM_DC_VALUES, 1, 0);
        p = makeHuffmanHeader(out, p, CHM_AC_LENGTHS, CHM_AC_VALUES, 1, 1);

        out[p++] = (byte) 0xFF;
        out[p++] = (byte) 0xDA; // SOS
        out[p++] = 0;
        // 12 is the 2 length bytes, the count byte, 2 bytes for each component and the 3 spectral
        // and approximation bytes.
        out[p++] = 12; // length
        out[p++] = 3; // components
        out[p++] = 0;
        // Component 0 selects DC table 0 and AC table 0; components 1 and 2 take 0x11, which is DC
        // table 1 and AC table 1.
        out[p++] = 0;
        out[p++] = 1;
        out[p++] = 0x11;
        out[p++] = 2;
        out[p++] = 0x11;
        // A scan from 0 to 63 with no successive approximation is the single full-spectrum scan
        // that baseline JPEG uses.
        out[p++] = 0; // first DCT coefficient
        out[p++] = 63; // last DCT coefficient
        out[p++] = 0; // successive approximation
        // With two 64-byte tables the count is 605: 2 for SOI, 138 for DQT, 19 for SOF0, 432 for
        // DHT and 14 for SOS. Each 128-byte table adds 64.
        return p - offset;
    }

    /** RFC 2435 appendix A: scales the standard tables by Q (1..99) into zig-zag order. */
    private static void makeTables(int q, byte[] lumQ, byte[] chromaQ) {
        // Q is clamped to 1..99, so 0 acts as 1 and anything above 99 acts as 99.
        int factor = Math.max(1, Math.min(99, q));
        // Below 50 the scale grows as 5000/Q; from 50 upward it falls linearly. Q 25 gives 200
        // (tables doubled), Q 50 gives 100 (standard tables) and Q 90 gives 20.
        int scale = factor < 50 ? 5000 / factor : 200 - factor * 2;
        for (int i = 0; i < 64; i++) {
            // Position i is filled from natural index ZIGZAG[i] and rounded to the nearest
            // integer: at Q 50, i = 2 reads natural index 8, luminance 12, giving (1200 + 50) /
            // 100 = 12.
            int lq = (LUMA_QUANTIZER[ZIGZAG[i]] * scale + 50) / 100;
            int cq = (CHROMA_QUANTIZER[ZIGZAG[i]] * scale + 50) / 100;
            // Each entry is kept in 1..255 so that it fits an 8-bit DQT entry and is never zero;
            // at Q 99 the scale is 2, and 16 becomes (32 + 50) / 100 = 0, which is raised to 1.
            lumQ[i] = (byte) Math.max(1, Math.min(255, lq));
            chromaQ[i] = (byte) Math.max(1, Math.min(255, cq));
        }
    }

    /** DQT segment for one table; a 128-byte table is written with 16-bit precision. */
    private static int makeQuantHeader(byte[] out, int p, byte[] table, int tableNo) {
        // Precision depends on the array length alone. With 128 or more bytes, entries are 16-bit
        // and the first 128 bytes are written; otherwise the first 64 are written. A table shorter
        // than 64 makes arraycopy throw.
        int precision = table.length >= 128 ? 1 : 0;
        int size = precision == 1 ? 128 : 64;
        out[p++] = (byte) 0xFF;
        out[p++] = (byte) 0xDB; // DQT
        // The segment length counts its own 2 bytes and the Pq/Tq byte, so it is 67 for a 64-byte
        // table and 131 for a 128-byte one.
        out[p++] = (byte) ((size + 3) >> 8);
        out[p++] = (byte) (size + 3);
        // Pq sits in the high nibble and Tq in the low one: 0x00 for 8-bit luminance, 0x11 for
        // 16-bit chrominance.
        out[p++] = (byte) ((precision << 4) | tableNo);
        System.arraycopy(table, 0, out, p, size);
        return p + size;
    }

    /** DHT segment for one Huffman table (tableClass 0 = DC, 1 = AC). */
    private static int makeHuffmanHeader(byte[] out, int p, byte[] codeLengths, byte[] symbols,
                                         int tableNo, int tableClass) {
        // 3 is the 2 length bytes plus the class/id byte; with the 16 counts and 12 luminance DC
        // symbols the length comes to 31.
        int length = 3 + codeLengths.length + symbols.length;
        out[p++] = (byte) 0xFF;
        out[p++] = (byte) 0xC4; // DHT
        out[p++] = (byte) (length >> 8);
        out[p++] = (byte) length;
        // Tc sits in the high nibble and Th in the low one, so luminance AC becomes 0x10 and
        // chrominance DC becomes 0x01.
        out[p++] = (byte) ((tableClass << 4) | tableNo);
        System.arraycopy(codeLengths, 0, out, p, codeLengths.length);
        p += codeLengths.length;
        System.arraycopy(symbols, 0, out, p, symbols.length);
        return p + symbols.length;
    }
}
