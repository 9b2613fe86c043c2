/*
 * Represents one AAC-LC audio frame and builds the two-byte decoder configuration that describes
 * it. getMediaPayloadConfig derives the sample count from the frame's duration and sample rate. It
 * passes that count, the fixed AAC_LC mode and the sample rate to makeExtradata, which packs
 * object type, sample-rate index, channel count and frame-length flag into 16 bits.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AacLcAudioFrame extends AudioFrame {
    private static final String CONTENT_TYPE = "";
    /**
     * Maps a sample rate in Hz to the 4-bit index written into the configuration; a rate not
     * listed here has no index.
     */
    private static Map<Integer, Integer> _sampleRateIndexTable = new HashMap<Integer, Integer>() {
        {
            put(96000, 0);
            put(88200, 1);
            put(64000, 2);
            put(48000, 3);
            put(44100, 4);
            put(32000, 5);
            put(24000, 6);
            put(22050, 7);
            put(16000, 8);
            put(12000, 9);
            put(11025, 10);
            put(8000, 11);
            put(7350, 12);

        }
    };
    private static final String LOG_TAG = "AacLcAudioFrame";

    public AacLcAudioFrame(byte[] data, int duration, long timestamp, int sampleRate, int bitRate) {
        super(data, duration, timestamp, sampleRate, bitRate);
    }

    /**
     * Worked case for 16000 Hz and 1024 samples: the fields 2, 8, 1, 0, 0, 0 pack to 2<<11 + 8<<7
     * + 1<<3 = 5128, returned as bytes 0x14 and 0x08. A mode other than AAC_LC or a sample count
     * other than 1024 or 960 only produces a log line.
     */
    public static byte[] makeExtradata(AudioMode audioMode, int sampleRate, int numberOfSamples) {
        int value = 0;
        // the AAC LC object type is always written
        int audioType = 2;
        if (audioMode != AudioMode.AAC_LC) {
            Log.w(LOG_TAG, "audiomode is not implemented: " + audioMode);
        }

        Integer sampleFrequencyIndex = _sampleRateIndexTable.get(sampleRate);
        if (sampleFrequencyIndex == null) {
            Log.e(LOG_TAG, "AAC does not support sample rate: " + sampleRate);
        }

        int numberOfChannels = 1; // TODO: Only mono supported by now;
        int frameLength = 0; // should always be 0, default use 1024 samples per frame
        if (numberOfSamples == 1024) {
        } else if (numberOfSamples == 960) {
            frameLength = 1;
        } else {
            Log.d(LOG_TAG, "invalid number of samples");
        }

        // **************************************************************
        //      audioType              5
        // ---------------------------
        //      frequency index        4
        //      channel number         4
        //      length                 1
        //      dependsOnCoreCoder     1
        //      extensionFlag          1
        value = (value << 5) + audioType;
        value = (value << 4) + sampleFrequencyIndex;
        value = (value << 4) + numberOfChannels;
        value = (value << 1) + frameLength;
        value = (value << 1) + 0;
        value = (value << 1) + 0;
        value = (value << 0);

        byte[] extra = new byte[2];
        extra[0] = (byte) (value >>> 8);
        extra[1] = (byte) (value);
        return extra;
    }

    @Override
    public AudioMode getAudioMode() {
        return AudioMode.AAC_LC;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getMediaPayloadConfig() {
        return makeExtradata(getAudioMode(), this._sampleRate, this.getNumberOfSamples());
    }

    @Override
    public int getNumberOfSamples() {
        // Duration is in milliseconds, so 64 ms at 16000 Hz gives 1024 and 20 ms at 48000 Hz gives
        // 960. Any other result, such as 1008 from 21 ms at 48000 Hz, is replaced by 1024.
        int nSamples = (int) (((float) this._duration / 1000.0f) * this._sampleRate);
        if (nSamples != 1024 && nSamples != 960) {
            Log.w(LOG_TAG, "number of samples is invalid for AAC");
            nSamples = 1024;
        }
        return nSamples;
    }
}
