/*
 * Fills the shared G.711 lookup table with the linear value of each A-law code byte.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

/** Decodes G.711 A-law (ITU-T G.711, PCMA) to 16-bit PCM. */
public class G711ALawDecoder extends G711Decoder {

    @Override
    protected short expand(int code) {
        int a = code ^ 0x55;
        int segment = (a & 0x70) >> 4;
        int value = (a & 0x0F) << 4;
        // Segment 0 has no implied leading bit: code 0xD5 gives a = 0x80, segment 0, value 8, and
        // a set top bit, so +8.
        if (segment == 0) {
            value += 8;
        } else {
            value = (value + 0x108) << (segment - 1);
        }
        return (short) ((a & 0x80) != 0 ? value : -value);
    }
}
