/*
 * Finds the picture size in pixels of an H.264 SPS. The constructor strips an optional start code,
 * checks the NAL type and removes emulation-prevention bytes. It then walks the syntax fields in
 * order with a bit cursor, skipping those that do not bear on size. readBits, readUe and readSe
 * all advance the shared _bitPos over _rbsp, so every field must be read, even when its value is
 * dropped, for the next one to line up. Width and height are fixed once construction succeeds.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.h264.frame;

import java.io.IOException;

/** Reads the picture size out of an H.264 sequence parameter set (ITU-T H.264 7.3.2.1.1). */
public class SPSParser {
    private final byte[] _rbsp;
    private int _bitPos;
    private final int _width;
    private final int _height;

    /**
     * @param sps the SPS NAL unit, with or without a leading 00 00 01 / 00 00 00 01 start code
     * @throws IOException when the data is not an SPS or ends too early
     */
    public SPSParser(byte[] sps) throws IOException {
        if (sps == null) {
            throw new IOException("No SPS data");
        }
        int start = 0;
        // The 3-byte start code is tested first; 00 00 00 01 fails that test at its third byte and
        // falls through to the 4-byte test.
        if (sps.length > 3 && sps[0] == 0 && sps[1] == 0 && sps[2] == 1) {
            start = 3;
        } else if (sps.length > 4 && sps[0] == 0 && sps[1] == 0 && sps[2] == 0 && sps[3] == 1) {
            start = 4;
        }
        // The low 5 bits of the NAL header byte are nal_unit_type, which is 7 for an SPS; a header
        // byte of 0x67 gives 7.
        if (sps.length <= start || (sps[start] & 0x1F) != 7) {
            throw new IOException("Not an SPS NAL unit");
        }
        // Unescaping before any bit is read makes the bit positions match the RBSP syntax.
        _rbsp = unescape(sps, start + 1);
        // Bit reads index _rbsp without checking its length, so truncated data surfaces as
        // ArrayIndexOutOfBoundsException, which is turned into an IOException below.
        try {
            int profileIdc = readBits(8);
            readBits(16); // constraint flags, reserved bits, level_idc
            readUe(); // seq_parameter_set_id
            // Profiles not listed below do not send these fields, so 4:2:0 chroma and a single
            // colour plane are assumed.
            int chromaFormatIdc = 1;
            boolean separateColourPlane = false;
            if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                    || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                    || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                    || profileIdc == 135) {
                chromaFormatIdc = readUe();
                if (chromaFormatIdc == 3) {
                    separateColourPlane = readBits(1) == 1;
                }
                readUe(); // bit_depth_luma_minus8
                readUe(); // bit_depth_chroma_minus8
                readBits(1); // qpprime_y_zero_transform_bypass_flag
                if (readBits(1) == 1) { // seq_scaling_matrix_present_flag
                    // The first six lists are 4x4 with 16 entries and the rest are 8x8 with 64.
                    int lists = chromaFormatIdc != 3 ? 8 : 12;
                    for (int i = 0; i < lists; i++) {
                        if (readBits(1) == 1) {
                            skipScalingList(i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            readUe(); // log2_max_frame_num_minus4
            int picOrderCntType = readUe();
            // Type 2 carries no extra fields at this point.
            if (picOrderCntType == 0) {
                readUe(); // log2_max_pic_order_cnt_lsb_minus4
            } else if (picOrderCntType == 1) {
                readBits(1); // delta_pic_order_always_zero_flag
                readSe(); // offset_for_non_ref_pic
                readSe(); // offset_for_top_to_bottom_field
                // The loop count comes from the stream; a very large value simply reads until the
                // data runs out and the parse fails.
                int cycle = readUe();
                for (int i = 0; i < cycle; i++) {
                    readSe();
                }
            }
            readUe(); // max_num_ref_frames
            readBits(1); // gaps_in_frame_num_value_allowed_flag
            // Both sizes are coded minus one; a 1920-wide stream sends 119 for its 120
            // macroblocks.
            int widthInMbs = readUe() + 1;
            int heightInMapUnits = readUe() + 1;
            int frameMbsOnly = readBits(1);
            if (frameMbsOnly == 0) {
                readBits(1); // mb_adaptive_frame_field_flag
            }
            readBits(1); // direct_8x8_inference_flag
            int width = widthInMbs * 16;
            // With frame_mbs_only 0 the map units are field pairs, so the height doubles: 68 units
            // give 1088 progressive or 2176 interlaced.
            int height = (2 - frameMbsOnly) * heightInMapUnits * 16;
            if (readBits(1) == 1) { // frame_cropping_flag
                int left = readUe();
                int right = readUe();
                int top = readUe();
                int bottom = readUe();
                // Crop offsets count chroma units; 4:2:0 progressive gives units of 2 by 2, so a
                // bottom offset of 4 turns 1088 into 1080.
                int arrayType = separateColourPlane ? 0 : chromaFormatIdc;
                int cropUnitX = arrayType == 0 ? 1 : (arrayType == 3 ? 1 : 2);
                int cropUnitY = (arrayType == 0 ? 1 : (arrayType == 1 ? 2 : 1)) * (2 - frameMbsOnly);
                width -= (left + right) * cropUnitX;
                height -= (top + bottom) * cropUnitY;
            }
            _width = width;
            _height = height;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("SPS ends too early", e);
        }
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    /** Drops the emulation-prevention bytes (00 00 03 -> 00 00). */
    private static byte[] unescape(byte[] data, int offset) {
        // The output can never be longer than the input, so it is sized to the input and trimmed
        // at the end.
        byte[] out = new byte[data.length - offset];
        int length = 0;
        int zeros = 0;
        for (int i = offset; i < data.length; i++) {
            int b = data[i] & 0xFF;
            // A 03 after two zeros is dropped and the zero count is reset, so 00 00 03 01 becomes
            // 00 00 01.
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            out[length++] = (byte) b;
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }

    private int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // Bits are taken most significant first within each byte.
            int bit = (_rbsp[_bitPos >> 3] >> (7 - (_bitPos & 7))) & 1;
            value = (value << 1) | bit;
            _bitPos++;
        }
        return value;
    }

    private int readUe() throws IOException {
        int leadingZeros = 0;
        while (readBits(1) == 0) {
            leadingZeros++;
            // More than 31 leading zeros cannot give an int value and would push the shift below
            // out of range.
            if (leadingZeros > 31) {
                throw new IOException("Bad Exp-Golomb code in SPS");
            }
        }
        // ue(v) is 2^n - 1 plus the n bits after the marker, so 00111 gives 3 + 3 = 6. The shift
        // is done in long so that n = 31 does not overflow.
        return (int) ((1L << leadingZeros) - 1 + readBits(leadingZeros));
    }

    private int readSe() throws IOException {
        int code = readUe();
        // Odd codes map to positive values and even codes to negative ones: codes 1, 2, 3 and 4
        // give 1, -1, 2 and -2.
        return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
    }

    private void skipScalingList(int size) throws IOException {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                // Deltas are read only while nextScale is nonzero; after a zero, the rest of the
                // list repeats lastScale and reads no bits. Adding 256 keeps the modulo
                // non-negative. The values are dropped; only the cursor moves.
                nextScale = (lastScale + readSe() + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }
}
