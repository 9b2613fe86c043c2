package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public abstract class AudioFrame extends Frame {
    private static final String LOG_TAG = "AudioFrame";
    protected int _bitRate;
    protected int _sampleRate;

    public AudioFrame(byte[] data, int duration, long timestamp, int sampleRate, int bitRate) {
        Log.d(LOG_TAG, "new audioFrame: " + getAudioMode() + " size: " + data.length + " timestamp: " + timestamp
            + duration + " sampleRate: " + sampleRate + " bitRate: " + bitRate);
        this._data = data;
        this._duration = duration;
        this._timestamp = timestamp;
        this._bitRate = bitRate;
        this._sampleRate = sampleRate;
    }

    /**
     * This method is used to calculate frame duration of audio streams with
     * fixed bitRate
     * @param size
     *            Size of whole frame including headers
     * @param bitRate
     *            Stream bitrate
     * @return Duration of this frame in ms
     */
    public static int calcFixedBitrateDuration(int size, int bitRate) {
        return size * 8 * 1000 / bitRate;
    }

    public abstract AudioMode getAudioMode();

    public int getBitRate() {
        return _bitRate;
    }

    public int getSampleRate() {
        return _sampleRate;
    }

    public abstract int getNumberOfSamples();

    public byte[] getMediaPayloadConfig() {
        return null;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public String toString() {
        return (getAudioMode().name());
    }

}
