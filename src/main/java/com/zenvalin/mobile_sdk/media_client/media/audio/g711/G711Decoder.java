package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;

/** Table-driven G.711 decoder: each 8-bit code becomes one 16-bit little-endian PCM sample. */
abstract class G711Decoder extends AudioDecoder {
    private final short[] _table = new short[256];
    private State _state = State.Off;

    G711Decoder() {
        super();
        for (int code = 0; code < 256; code++) {
            _table[code] = expand(code);
        }
    }

    /** The linear sample of one code byte. */
    protected abstract short expand(int code);

    @Override
    public State getState() {
        return _state;
    }

    @Override
    public void init() {
        _state = State.Ready;
    }

    @Override
    public byte[] offer(byte[] input) {
        if (input == null) {
            return new byte[0];
        }
        byte[] pcm = new byte[input.length * 2];
        for (int i = 0; i < input.length; i++) {
            short sample = _table[input[i] & 0xFF];
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Override
    public void flush() {
        // Stateless: nothing is held between frames.
    }

    @Override
    public void release() {
        _state = State.Off;
    }
}
