/*
 * Tests SdpData on a DESCRIBE body with video, audio and application media blocks. Lines before
 * the first m= line answer session-level lookups, and each media block answers only from its own
 * lines. Both the prefix lookup and the containment lookup match regardless of case. FmtpData
 * takes a whole a=fmtp line and returns parameter values by name, matched regardless of case,
 * including on AAC lines with spaces after ';', mixed-case names and a trailing ';'.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

/** Parsing of the SDP body of a DESCRIBE answer as the RTSP controller reads it. */
public class SdpDataTest {

    /** A camera's DESCRIBE body, lines joined with "\n" as the controller joins them. */
    private static final String DESCRIBE_BODY = String.join("\n",
            "v=0",
            "o=- 1 1 IN IP4 127.0.0.1",
            "s=Camera",
            "a=control:*",
            "a=range:npt=0-12.5",
            "m=video 0 RTP/AVP 96",
            "a=rtpmap:96 H264/90000",
            "a=fmtp:96 packetization-mode=1;profile-level-id=640028;"
                    + "sprop-parameter-sets=Z2QAKKzZQHgCJ+XARAAAAwAEAAADAPA8YMZY,aOvjyyLA",
            "a=x-dimensions:1920,1080",
            "a=control:trackID=1",
            "m=audio 0 RTP/AVP 97",
            "a=rtpmap:97 MPEG4-GENERIC/16000/1",
            "a=fmtp:97 streamtype=5; profile-level-id=15; mode=AAC-hbr; config=1408; SizeLength=13;"
                    + " IndexLength=3; IndexDeltaLength=3;",
            "a=control:trackID=2",
            "m=application 0 RTP/AVP 107",
            "a=control:trackID=3");

    @Test
    public void describeAnswerSplitsIntoSessionLinesAndMediaBlocks() {
        SdpData sdp = new SdpData(DESCRIBE_BODY);

        List<SdpMediaDescription> media = sdp.getSdpMediaDescriptions();
        // Each of the three m= lines starts a block. The application line becomes
        // SDP_MEDIA_DESCR_UNKNOWN rather than being dropped.
        assertEquals(3, media.size());
        SdpMediaDescription video = media.get(0);
        SdpMediaDescription audio = media.get(1);
        assertEquals(SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_VIDEO, video.getSdpMediaDescription());
        assertEquals(SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_AUDIO, audio.getSdpMediaDescription());
        assertEquals(SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_UNKNOWN,
                media.get(2).getSdpMediaDescription());
        // Lookup by type returns a block equal to the one in the list, and a type with no block
        // reports as absent.
        assertEquals(audio, sdp.getSdpMediaDescription(SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_AUDIO));
        assertFalse(sdp.containsSdpMediaDescriptionType(SdpMediaDescription.SdpMediaDescriptionType.SDP_MEDIA_DESCR_METADATA));

        // Session-level lookups see only the lines before the first m= line.
        assertEquals("a=control:*", sdp.getFirstParameterThatStartsWith("a=control:").getLine());
        // "a=RANGE" finds "a=range:npt=0-12.5", so the prefix comparison ignores case.
        assertEquals("a=range:npt=0-12.5", sdp.getFirstParameterThatStartsWith("a=RANGE").getLine());
        // The session lines hold no rtpmap, so null is returned instead of the first media block's
        // line.
        assertNull(sdp.getFirstParameterThatStartsWith("a=rtpmap"));

        // Each media block answers from its own lines only.
        assertEquals("a=control:trackID=1", video.getFirstParameterThatStartsWith("a=control:").getLine());
        assertEquals("a=control:trackID=2", audio.getFirstParameterThatStartsWith("a=control:").getLine());
        assertEquals("a=rtpmap:97 MPEG4-GENERIC/16000/1", audio.getFirstParameterThatStartsWith("a=rtpmap").getLine());
        // The containment lookup ignores case too. The audio block has no x-dimensions line, so it
        // returns null.
        assertEquals("a=x-dimensions:1920,1080", video.getFirstParameterThatContains("X-Dimensions").getLine());
        assertNull(audio.getFirstParameterThatContains("x-dimensions"));
    }

    @Test
    public void fmtpLineGivesItsParametersByCaseInsensitiveName() {
        SdpMediaDescription video = new SdpData(DESCRIBE_BODY).getSdpMediaDescriptions().get(0);
        // The parser is given the whole line, including the "a=fmtp:96 " prefix, and still finds
        // packetization-mode as a name.
        FmtpData h264 = new FmtpData(video.getFirstParameterThatStartsWith("a=fmtp").getLine());

        assertEquals("1", h264.getFirst("packetization-mode"));
        assertEquals("640028", h264.getFirst("Profile-Level-Id"));
        // Only the first '=' separates name and value: the Base64 padding stays in the value.
        assertEquals("Z2QAKKzZQHgCJ+XARAAAAwAEAAADAPA8YMZY,aOvjyyLA", h264.getFirst("sprop-parameter-sets"));
        // A name missing from the line gives null, not an empty string.
        assertNull(h264.getFirst("config"));

        // AAC fmtp as cameras send it: spaces after ';', mixed-case names and a trailing ';'.
        SdpMediaDescription audio = new SdpData(DESCRIBE_BODY).getSdpMediaDescriptions().get(1);
        FmtpData aac = new FmtpData(audio.getFirstParameterThatStartsWith("a=fmtp").getLine());
        // These values come back even though the names follow "; " and are written in other cases,
        // such as SizeLength for sizelength and IndexDeltaLength for indexDeltaLength.
        assertEquals("5", aac.getFirst("streamtype"));
        assertEquals("AAC-hbr", aac.getFirst("mode"));
        assertEquals("1408", aac.getFirst("config"));
        assertEquals("13", aac.getFirst("sizelength"));
        assertEquals("3", aac.getFirst("indexDeltaLength"));
        // An empty parameter between two ';' is skipped.
        assertEquals("640028", new FmtpData("a=fmtp:96 packetization-mode=1; ;profile-level-id=640028").getFirst("profile-level-id"));
    }
}
