/*
 * CameraStreamer starts run on its own thread; run opens the microphone and an HTTP POST, encodes
 * each block read with linearToMuLaw and writes it until stop clears _running. It then checks the
 * answer code and reports through Listener: onTalkStopped after a 2xx answer, onTalkFailed on an
 * I/O or runtime error.
 */
package com.zenvalin.mobile_sdk.streamer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Push-to-talk: records the microphone (8 kHz mono), encodes it as G.711 mu-law and posts it,
 * as one chunked HTTP request, to the camera's talk URL until stopped.
 */
class TalkStreamer implements Runnable {
    private static final String TAG = "TalkStreamer";
    private static final int SAMPLE_RATE = 8000;
    private static final int TIMEOUT_MS = 15_000;
    /**
     * Standard G.711 bias, and the largest magnitude kept so that adding it cannot pass 15 bits:
     * 32635 + 132 = 32767.
     */
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /** Told when the talk stream starts, ends or fails. */
    interface Listener {
        void onTalkStarted();

        void onTalkStopped();

        void onTalkFailed();
    }

    private final String _url;
    private final String _accessToken;
    private final Listener _listener;
    /**
     * Volatile because stop runs on another thread; it starts true so the loop runs until stopped.
     */
    private volatile boolean _running = true;

    TalkStreamer(String url, String accessToken, Listener listener) {
        _url = url;
        _accessToken = accessToken;
        _listener = listener;
    }

    void stop() {
        _running = false;
    }

    @Override
    public void run() {
        // At least 8000 / 5 * 2 = 3200 bytes, 0.2 s of 16-bit mono at 8 kHz, or the platform
        // minimum if larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
        AudioRecord recorder = null;
        HttpURLConnection connection = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Chunk length 0 takes the default chunk size, so audio is sent as written instead of
            // buffered to learn a length.
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "audio/basic");
            connection.setRequestProperty("Authorization", NetworkUtils.getTokenAuthorization(_accessToken));
            recorder.startRecording();
            // PCM uses two bytes per sample and mu-law one, so encoded has one byte per short
            // read.
            short[] pcm = new short[bufferSize / 2];
            byte[] encoded = new byte[pcm.length];
            try (OutputStream out = connection.getOutputStream()) {
                _listener.onTalkStarted();
                // stop takes effect only once the current blocking read returns, up to one buffer
                // later.
                while (_running) {
                    int read = recorder.read(pcm, 0, pcm.length);
                    if (read < 0) {
                        throw new IOException("Microphone read failed: " + read);
                    }
                    for (int i = 0; i < read; i++) {
                        encoded[i] = linearToMuLaw(pcm[i]);
                    }
                    out.write(encoded, 0, read);
                    out.flush();
                }
            }
            // Reading the code after the body is closed waits for the camera's answer, bounded by
            // the read timeout.
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Talk request answered " + code);
            }
            _listener.onTalkStopped();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "run()::Talk failed", e);
            _listener.onTalkFailed();
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                    // Never started.
                }
                recorder.release();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** ITU-T G.711 mu-law encoding of one 16-bit sample. */
    static byte linearToMuLaw(short sample) {
        int value = sample;
        // Bit 15 of the sample, moved to bit 7, becomes the result's sign; negatives are then
        // encoded by magnitude.
        int sign = (value >> 8) & 0x80;
        if (sign != 0) {
            value = -value;
        }
        if (value > CLIP) {
            value = CLIP;
        }
        value += BIAS;
        int exponent = 7;
        // The highest set bit among 14 down to 7 picks the segment; e.g. sample 1000 plus bias is
        // 1132, highest bit 10, so exponent 3 and mantissa (1132 >> 6) & 15 = 1.
        for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (value >> (exponent + 3)) & 0x0F;
        // The bits are inverted as G.711 requires; for 1000, ~0x31 gives byte 0xCE.
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
