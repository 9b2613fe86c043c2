package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** G.711 A-law and mu-law expansion against the JDK's own G.711 codecs, for all 256 codes. */
public class G711DecoderTest {

    private static byte[] allCodes() {
        byte[] codes = new byte[256];
        for (int i = 0; i < 256; i++) {
            codes[i] = (byte) i;
        }
        return codes;
    }

    /** 16-bit little-endian PCM from the JDK's converter for the given G.711 encoding. */
    private static byte[] reference(AudioFormat.Encoding encoding, byte[] codes) throws IOException {
        AudioFormat g711 = new AudioFormat(encoding, 8000, 8, 1, 1, 8000, false);
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 1, 2, 8000, false);
        AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(codes), g711, codes.length);
        return AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
    }

    @Test
    public void aLawAndMuLawCodesExpandToTheReferenceSamples() throws IOException {
        byte[] codes = allCodes();
        assertArrayEquals(reference(AudioFormat.Encoding.ALAW, codes), new G711ALawDecoder().offer(codes));
        assertArrayEquals(reference(AudioFormat.Encoding.ULAW, codes), new G711MuLawDecoder().offer(codes));

        // ITU-T G.711 table values: A-law 0xD5 = +8, 0x2A = -32256; mu-law 0x80 = +32124, 0xFF = 0.
        assertArrayEquals(new byte[]{8, 0, 0x00, (byte) 0x82}, new G711ALawDecoder().offer(new byte[]{(byte) 0xD5, 0x2A}));
        assertArrayEquals(new byte[]{0x7C, 0x7D, 0, 0}, new G711MuLawDecoder().offer(new byte[]{(byte) 0x80, (byte) 0xFF}));
    }
}
