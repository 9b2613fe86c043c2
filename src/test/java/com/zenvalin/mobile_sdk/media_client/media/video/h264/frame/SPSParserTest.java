package com.zenvalin.mobile_sdk.media_client.media.video.h264.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Base64;

import org.junit.Test;

/** Picture size from an H.264 SPS (ITU-T H.264 7.3.2.1.1 and 7.4.2.1.1 frame cropping). */
public class SPSParserTest {

    /** NAL bytes from a string of '0'/'1' (spaces ignored), closed by the RBSP stop bit. */
    private static byte[] nal(String bits) {
        String b = bits.replace(" ", "") + "1";
        while (b.length() % 8 != 0) {
            b += "0";
        }
        byte[] out = new byte[b.length() / 8];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(b.substring(i * 8, i * 8 + 8), 2);
        }
        return out;
    }

    @Test
    public void progressiveHighProfileSpsIsCroppedFrom1088To1080() throws IOException {
        // x264 1920x1080 High@4.0: 120x68 macroblocks, frame_crop_bottom_offset 4 (2 lines each in 4:2:0).
        byte[] sps = Base64.getDecoder().decode("Z2QAKKzZQHgCJ+XARAAAAwAEAAADAPA8YMZY");
        byte[] withStartCode = new byte[sps.length + 4];
        withStartCode[3] = 1;
        System.arraycopy(sps, 0, withStartCode, 4, sps.length);

        SPSParser parser = new SPSParser(withStartCode);
        assertEquals(1920, parser.getWidth());
        assertEquals(1080, parser.getHeight());
    }

    @Test
    public void interlacedSpsCountsFieldPairsInHeightAndCrop() throws IOException {
        byte[] sps = nal("0 11 00111" // forbidden bit, nal_ref_idc 3, type 7
                + " 01001101 00000000 00101000" // Main profile (no chroma fields), flags, level 4.0
                + " 1 1 1 1 010 0" // sps id 0, log2_max_frame_num-4 0, poc type 0, poc lsb-4 0, 1 ref frame, no gaps
                + " 0000001111000" // pic_width_in_mbs_minus1 119
                + " 00000100010" // pic_height_in_map_units_minus1 33
                + " 0 0 1" // frame_mbs_only 0, mb_adaptive 0, direct_8x8 1
                + " 1 1 1 1 011" // cropping: left 0, right 0, top 0, bottom 2 (4 lines each)
                + " 0"); // no VUI

        SPSParser parser = new SPSParser(sps);
        assertEquals(1920, parser.getWidth());
        assertEquals(1080, parser.getHeight());

        try {
            new SPSParser(new byte[]{0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80});
            fail("a PPS is not an SPS");
        } catch (IOException expected) {
        }
    }
}
