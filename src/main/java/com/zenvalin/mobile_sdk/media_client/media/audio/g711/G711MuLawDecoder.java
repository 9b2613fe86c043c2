package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

/** Decodes G.711 mu-law (ITU-T G.711, PCMU) to 16-bit PCM. */
public class G711MuLawDecoder extends G711Decoder {

    private static final int BIAS = 0x84;

    @Override
    protected short expand(int code) {
        int u = ~code & 0xFF;
        int value = (((u & 0x0F) << 3) + BIAS) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? BIAS - value : value - BIAS);
    }
}
