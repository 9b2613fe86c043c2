/*
 * Tests H264RtpUnitParser built from an fmtp line with sprop-parameter-sets. The two Base64 sets
 * are decoded into Annex B frames, SPS first and PPS second, and the SPS parses to 1920x1080. The
 * first parsed RTP unit returns both sets in front of its own frame, with the unit's timestamp.
 * Later units return only their own frame.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.frame.SPSParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sprop-parameter-sets of the SDP fmtp line (Base64, so android.util: Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class H264RtpUnitParserParameterSetsTest {

    @Test
    public void spropParameterSetsPrecedeTheFirstFrameOnly() throws Exception {
        FmtpData fmtp = new FmtpData("a=fmtp:96 packetization-mode=1;profile-level-id=640028;"
                + "sprop-parameter-sets=Z2QAKKzZQHgCJ+XARAAAAwAEAAADAPA8YMZY,aOvjyyLA");
        H264RtpUnitParser parser = new H264RtpUnitParser(90000, -1, fmtp);

        Frame[] sets = parser.getParameters();
        assertEquals(2, sets.length);
        // The PPS comes out behind a three-byte start code 0, 0, 1.
        assertArrayEquals(new byte[]{0, 0, 1, 0x68, (byte) 0xEB, (byte) 0xE3, (byte) 0xCB, 0x22, (byte) 0xC0},
                sets[1].getData());
        SPSParser sps = new SPSParser(sets[0].getData());
        assertEquals(1920, sps.getWidth());
        assertEquals(1080, sps.getHeight());

        byte[] idr = {0x65, (byte) 0x88, (byte) 0x84, 0x00};
        // A single IDR slice NAL, header 0x65, is parsed at timestamp 9000.
        List<Frame> first = parser.parseRtpUnit(idr, 1920, 1080, 1, 9000, false);
        // The three frames are the SPS, the PPS and the IDR. The parameter frames take 9000 from
        // the unit they precede.
        assertEquals(3, first.size());
        assertEquals(sets[0], first.get(0));
        assertEquals(sets[1], first.get(1));
        assertEquals(9000, first.get(0).getTimestamp());
        assertEquals(9000, first.get(1).getTimestamp());

        // At 9040 only the IDR frame is returned, so the parameter sets are not repeated.
        assertEquals(1, parser.parseRtpUnit(idr, 1920, 1080, 1, 9040, false).size());
    }
}
