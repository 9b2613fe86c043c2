/*
 * Tests Mpeg4GenericRtpUnitParser built from an fmtp line for a 16000 Hz stream. The audio format
 * comes from the config value, and each packet yields one frame holding its access unit, its
 * timestamp and its duration. The packet helper writes a 16-bit AU-headers-length (in bits) and
 * one 16-bit AU header, made of a 13-bit size and a 3-bit index of 0, then the AU bytes. The
 * refusal test covers a size that disagrees with the payload, headers too short for size plus
 * index, an AAC Main config and an fmtp without sizelength.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

/** RFC 3640 AAC-hbr as the parser takes it: AU-headers-length in bits, one 13-bit size + 3-bit index header, one AU. */
public class Mpeg4GenericRtpUnitParserTest {
    private static final String FMTP = "a=fmtp:97 streamtype=5;profile-level-id=15;mode=AAC-hbr;";
    private static final String LENGTHS = "sizelength=13;indexlength=3;indexdeltalength=3;";
    private static final byte[] AU = {0x00, (byte) 0xC8, 0x00, 0x07, 0x11, 0x22};

    private static Mpeg4GenericRtpUnitParser parser(String fmtp) throws IOException {
        return new Mpeg4GenericRtpUnitParser(16000, -1, new FmtpData(fmtp));
    }

    /** AU-headers-length (bits), one AU header for an AU of auSize bytes, then the AU. */
    private static byte[] packet(int headerBits, int auSize, byte[] au) {
        byte[] payload = new byte[4 + au.length];
        // For AU.length 6, the header bytes are 6 >> 5 = 0 and (byte) (6 << 3) = 0x30. The
        // headerBits value must fit in one byte.
        payload[1] = (byte) headerBits;
        payload[2] = (byte) (auSize >> 5);
        payload[3] = (byte) (auSize << 3);
        System.arraycopy(au, 0, payload, 4, au.length);
        return payload;
    }

    @Test
    public void theConfigGivesTheFormatAndEachPacketItsAu() throws IOException {
        // In config 0x1408, the bits 00010 1000 0001 give object type 2, sampling index 8 (16000
        // Hz) and channel configuration 1.
        Mpeg4GenericRtpUnitParser parser = parser(FMTP + LENGTHS + "config=1408");     // AAC-LC, 16 kHz, mono

        AudioFormatInfo format = parser.getAudioFormatInfo();
        assertEquals(16000, format.getSampleRate());
        assertEquals(1, format.getChannels());
        // The timestamp argument 6400 comes back unchanged on the frame. The duration of 64 is
        // 1024 samples × 1000 / 16000 ms.
        List<Frame> frames = parser.parseRtpUnit(packet(16, AU.length, AU), 0, 0, 1, 6400, false);

        assertEquals(1, frames.size());
        assertArrayEquals(AU, frames.get(0).getData());
        assertEquals(6400, frames.get(0).getTimestamp());
        assertEquals("1024 samples at 16 kHz", 64, frames.get(0).getDuration());
    }

    @Test
    public void anFmtpWithoutTheOptionalIndexDeltaLengthStillGivesEachPacketItsAu() throws IOException {
        Mpeg4GenericRtpUnitParser parser = parser(FMTP + "sizelength=13;indexlength=3;config=1408");

        List<Frame> frames = parser.parseRtpUnit(packet(16, AU.length, AU), 0, 0, 1, 6400, false);

        assertEquals(1, frames.size());
        assertArrayEquals(AU, frames.get(0).getData());
    }

    @Test
    public void packetsAndConfigsOutsideTheRulesAreRefused() throws IOException {
        Mpeg4GenericRtpUnitParser parser = parser(FMTP + LENGTHS + "config=1408");
        // The header claims 7 bytes while only 6 follow. Then a header length of 8 bits cannot
        // hold the 13 + 3 bits of size and index.
        assertThrows("AU size is not the rest of the packet", IOException.class,
                () -> parser.parseRtpUnit(packet(16, AU.length + 1, AU), 0, 0, 1, 0, false));
        assertThrows("AU headers shorter than size + index", IOException.class,
                () -> parser.parseRtpUnit(packet(8, AU.length, AU), 0, 0, 1, 0, false));
        // In 0x0A08, the first five bits 00001 give object type 1.
        assertThrows("AAC Main (object type 1) is not AAC-LC", IOException.class, () -> parser(FMTP + LENGTHS + "config=0A08"));
        assertThrows("no sizelength", IOException.class, () -> parser(FMTP + "indexlength=3;indexdeltalength=3;config=1408"));
    }
}
