/*
 * Tests RTCPParser and RtcpChannel on RTCP compound packets built by hand. The rtcp helper writes
 * one packet: the version-2 header with the given count and type, the length in 32-bit words minus
 * one, the fixed SSRC, and the body zero-padded to a whole word. The compound helper joins packets
 * back to back. The tests check that only the BYE is returned from a compound that also holds a
 * sender report and an unknown XR, along with its SSRC and reason, and that the channel marks the
 * session terminated only when a BYE is present.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.RtcpPacket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** RTCP compound packets on the interleaved channel: a BYE ends the stream (RFC 3550 6.6). */
public class RTCPParserTest {

    /**
     * With its top bit set, this SSRC is a negative int. Comparing getSsrc against it therefore
     * covers all 32 bits, sign included.
     */
    private static final int SSRC = 0x8A0B0C0D;

    /** One RTCP packet: header (version 2, count, type, length in words - 1), SSRC, body. */
    private static byte[] rtcp(int count, int type, byte[] body) {
        // The 8 bytes of header and SSRC plus the body are rounded up to whole words. For example,
        // the SDES body of 8 bytes gives 16 bytes, 4 words, and a length field of 3.
        int words = (8 + body.length + 3) / 4;
        byte[] p = new byte[words * 4];
        // 0x80 sets version 2 in the top two bits, and the count fills the low five bits.
        p[0] = (byte) (0x80 | count);
        p[1] = (byte) type;
        p[2] = (byte) ((words - 1) >> 8);
        p[3] = (byte) (words - 1);
        p[4] = (byte) (SSRC >> 24);
        p[5] = (byte) (SSRC >> 16);
        p[6] = (byte) (SSRC >> 8);
        p[7] = (byte) SSRC;
        System.arraycopy(body, 0, p, 8, body.length);
        return p;
    }

    private static byte[] compound(byte[]... packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * A sender report with count 0 carries 20 zero bytes: NTP time, RTP time, packet count and
     * octet count, and no report blocks.
     */
    private static final byte[] SENDER_REPORT = rtcp(0, 200, new byte[20]);
    private static final byte[] SOURCE_DESCRIPTION = rtcp(1, 202, new byte[]{1, 3, 'c', 'a', 'm', 0, 0, 0});

    @Test
    public void byeAfterOtherReportsEndsTheStreamWithItsReason() {
        StringBuilder reason = new StringBuilder();
        // "end of recording " is 17 characters long, so 9 copies give 153 characters. The length
        // byte is then (byte) 153, negative as a Java byte, and the packet grows to 8 + 154 bytes
        // rounded up to 164, which is 41 words.
        while (reason.length() < 150) {
            reason.append("end of recording ");
        }
        byte[] text = reason.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] byeBody = new byte[1 + text.length];
        byeBody[0] = (byte) text.length;
        System.arraycopy(text, 0, byeBody, 1, text.length);
        byte[] extendedReport = rtcp(0, 207, new byte[12]); // XR, a type this parser does not know

        byte[] packet = compound(SENDER_REPORT, extendedReport, rtcp(1, 203, byeBody));
        List<RtcpPacket> packets = RTCPParser.parse(packet);

        // Only the BYE comes back. The sender report and the XR are not in the list.
        assertEquals(1, packets.size());
        GoodbyeRtcpPacket bye = (GoodbyeRtcpPacket) packets.get(0);
        assertEquals(RtcpPacketType.GOODBYE, bye.getType());
        assertEquals(SSRC, bye.getSsrc());
        assertEquals(reason.toString(), bye.getReason());

        RtcpChannel channel = new RtcpChannel(1);
        channel.parseRtcp(packet);
        assertTrue(channel.isSessionTerminated());
    }

    @Test
    public void reportsWithoutByeKeepTheStreamRunning() {
        RtcpChannel channel = new RtcpChannel(1);
        channel.parseRtcp(compound(SENDER_REPORT, SOURCE_DESCRIPTION));
        assertFalse(channel.isSessionTerminated());
        channel.parseRtcp(new byte[]{(byte) 0x80, (byte) 200, 0}); // cut short: ignored
        assertFalse(channel.isSessionTerminated());
    }
}
