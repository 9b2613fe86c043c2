/*
 * Adds no state or behaviour and only passes sample rate and channels up to its parent.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio;

public abstract class VariableRateAudioFormatInfo extends AudioFormatInfo{
    public VariableRateAudioFormatInfo(int sampleRate, int channels){
        super(sampleRate, channels);
    }
}
