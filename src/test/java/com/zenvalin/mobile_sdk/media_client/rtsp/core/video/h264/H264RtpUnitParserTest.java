/*
 * Tests how H264RtpUnitParser turns RFC 6184 payloads into Annex B frames with a three-byte start
 * code. The covered cases are a single NAL unit, a STAP-A, and FU-A fragments that are reassembled
 * only when the end fragment arrives. SEI and access unit delimiter NALs produce no frames. The
 * last test shows that a start fragment arriving after an unfinished FU-A, or a single NAL unit in
 * that position, comes out whole and alone.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** RFC 6184 payloads (single NAL unit, STAP-A, FU-A) turned into Annex B frames. */
public class H264RtpUnitParserTest {

    private static final byte[] START_CODE = {0, 0, 1};

    /**
     * With no fmtp, the parser has no parameter sets to add, so each test sees only the frames its
     * own payloads produce.
     */
    private final H264RtpUnitParser parser = new H264RtpUnitParser(90000, -1, null);

    /** An IDR slice NAL (nal_ref_idc 3) with a body long enough to fragment. */
    private static byte[] idrNal(int bodyLength, int seed) {
        byte[] nal = new byte[bodyLength + 1];
        // 0x65 is forbidden bit 0, nal_ref_idc 3 and type 5 (IDR slice).
        nal[0] = 0x65;
        for (int i = 1; i < nal.length; i++) {
            // The filler depends on the seed, so different NALs differ byte for byte, and any
            // leftover bytes from another NAL would break assertArrayEquals.
            nal[i] = (byte) (i * 7 + seed);
        }
        return nal;
    }

    private static byte[] annexB(byte[] nal) {
        byte[] out = new byte[nal.length + 3];
        System.arraycopy(START_CODE, 0, out, 0, 3);
        System.arraycopy(nal, 0, out, 3, nal.length);
        return out;
    }

    /** FU-A packet carrying nal[from, to) (the NAL header byte is not carried). */
    private static byte[] fuA(byte[] nal, int from, int to, boolean start, boolean end) {
        byte[] packet = new byte[2 + to - from];
        // The FU indicator keeps the F and NRI bits with type 28, and the FU header holds the
        // start bit 0x80, the end bit 0x40 and the original type. For 0x65 these give indicator
        // 0x7C and a start header of 0x85.
        packet[0] = (byte) ((nal[0] & 0xE0) | 28);
        packet[1] = (byte) ((start ? 0x80 : 0) | (end ? 0x40 : 0) | (nal[0] & 0x1F));
        System.arraycopy(nal, from, packet, 2, to - from);
        return packet;
    }

    private List<Frame> parse(byte[] payload, long timestamp) throws IOException {
        return parser.parseRtpUnit(payload, 1920, 1080, 0, timestamp, false);
    }

    @Test
    public void singleNalUnitBecomesOneAnnexBFrameAndSeiIsDropped() throws IOException {
        byte[] nal = idrNal(20, 0);
        List<Frame> frames = parse(nal, 40);
        assertEquals(1, frames.size());
        assertArrayEquals(annexB(nal), frames.get(0).getData());
        assertEquals(40, frames.get(0).getTimestamp());

        // A NAL with header 0x06 is type 6 (SEI), and parsing it returns an empty list.
        assertTrue(parse(new byte[]{0x06, 0x05, 0x01, (byte) 0x80}, 80).isEmpty());
    }

    @Test
    public void stapAGivesEachAggregatedNalUnitInOrder() throws IOException {
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x28};
        byte[] pps = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        byte[] aud = {0x09, (byte) 0xF0};
        // 0x78 is NRI 3 with type 24 (STAP-A), and each NAL follows a 16-bit big-endian size. Of
        // the three NALs, the access unit delimiter (type 9) produces no frame.
        byte[] stap = {0x78, 0, 4, sps[0], sps[1], sps[2], sps[3], 0, 2, aud[0], aud[1], 0, 4, pps[0], pps[1], pps[2], pps[3]};

        List<Frame> frames = parse(stap, 120);
        assertEquals(2, frames.size());
        assertArrayEquals(annexB(sps), frames.get(0).getData());
        assertArrayEquals(annexB(pps), frames.get(1).getData());

        byte[] truncated = Arrays.copyOf(stap, 10); // second size says 2 bytes, only 1 follows
        try {
            parse(truncated, 160);
            fail("a NAL size running past the packet must be refused");
        } catch (IOException expected) {
        }
    }

    @Test
    public void fuAFragmentsAreReassembledIntoTheOriginalNalUnit() throws IOException {
        byte[] nal = idrNal(3000, 1);

        // The 3000-byte body is sent as 1000 + 1000 + 1000 bytes. Nothing is returned until the
        // end fragment, and the rebuilt NAL, header byte included, matches the original.
        assertTrue(parse(fuA(nal, 1, 1001, true, false), 200).isEmpty());
        assertTrue(parse(fuA(nal, 1001, 2001, false, false), 200).isEmpty());
        List<Frame> frames = parse(fuA(nal, 2001, nal.length, false, true), 200);

        assertEquals(1, frames.size());
        assertArrayEquals(annexB(nal), frames.get(0).getData());
    }

    @Test
    public void nalUnitAfterALostEndFragmentComesOutWhole() throws IOException {
        byte[] lost = idrNal(2000, 2);
        byte[] next = idrNal(1500, 3);
        byte[] single = idrNal(30, 4);

        parse(fuA(lost, 1, 1001, true, false), 300);
        parse(fuA(lost, 1001, 1501, false, false), 300); // the end fragment never arrives
        // A new start fragment begins a fresh NAL, so the output equals next exactly and no bytes
        // of lost appear in it.
        assertTrue(parse(fuA(next, 1, 801, true, false), 340).isEmpty());
        List<Frame> frames = parse(fuA(next, 801, next.length, false, true), 340);
        assertEquals(1, frames.size());
        assertArrayEquals(annexB(next), frames.get(0).getData());

        parse(fuA(lost, 1, 1001, true, false), 380); // again cut off, now before a single NAL
        // A single NAL that arrives while an FU-A is unfinished comes out as exactly one frame,
        // unchanged.
        frames = parse(single, 420);
        assertEquals(1, frames.size());
        assertArrayEquals(annexB(single), frames.get(0).getData());
    }
}
