/*
 * Holds the shared description of an audio stream. Sample rate and channel count are fixed at
 * construction, while samples per packet, bytes per packet and bytes per frame are set afterwards
 * through setters and stay 0 until then. Subclasses supply the audio mode, which toString includes
 * in its text.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.FormatInfo;

public abstract class AudioFormatInfo extends FormatInfo {
    private final int _channels;
    private final int _sampleRate;
    /**
     * These three sizes are mutable and are left out of equals and hashCode, so formats that
     * differ only in them count as equal.
     */
    private int _samplesPerPacket;
    private int _bytesPerPacket;
    private int _bytesPerFrame;

    public AudioFormatInfo(int sampleRate, int channels){
        super();
        this._sampleRate = sampleRate;
        this._channels = channels;
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj)
            return true;
        if (obj == null){
            return false;
        }
        // An exact class match is required, so instances of two different subclasses are unequal
        // even with the same rate and channels.
        if (this.getClass() != obj.getClass())
            return false;
        AudioFormatInfo other = (AudioFormatInfo) obj;
        if (this._channels != other._channels){
            return false;
        }

        if (this._sampleRate != other._sampleRate){
            return false;
        }
        return true;
    }

    public int getBytesPerFrame(){
        return _bytesPerFrame;
    }

    public int getBytesPerPacket(){
        return _bytesPerPacket;
    }

    public abstract AudioMode getAudioMode();

    public int getChannels(){
        return this._channels;
    }

    public int getSampleRate(){
        return this._sampleRate;
    }

    public int getSamplesPerPacket(){
        return _samplesPerPacket;
    }

    @Override
    public int hashCode(){
        // Uses only the same two fields as equals. For example, 2 channels at 48000 Hz gives 31 +
        // 2 = 33, then 33 * 31 + 48000 = 49023.
        int result = 31 + this._channels;
        return 31 * result + this._sampleRate;
    }

    public void setBytesPerFrame(int bytesPerFrame){
        this._bytesPerFrame = bytesPerFrame;
    }

    public void setBytesPerPacket(int bytesPerPacket){
        this._bytesPerPacket = bytesPerPacket;
    }

    public void setSamplesPerPacket(int samplesPerPacket){
        this._samplesPerPacket = samplesPerPacket;
    }

    @Override
    public String toString(){
        return "Audio mode: " + this.getAudioMode() + "\nSample rate: " + this.getSampleRate() + "\nChannels: " + this.getChannels() + "\n";
    }
}
