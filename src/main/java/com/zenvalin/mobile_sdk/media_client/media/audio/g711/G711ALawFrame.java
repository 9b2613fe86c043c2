/*
 * Wraps one slice of A-law audio bytes, given as array, offset and length plus a timestamp and
 * sample count, and tags it with a fixed audio mode and the content type below.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;

public class G711ALawFrame extends AudioFrame {

    /**
     * Content type string returned for every frame of this class.
     */
    private static final String CONTENT_TYPE = "audio/alaw";

    public G711ALawFrame(byte[] rawData, int rawDataOffset, long timestamp, int rawDataLength, int numberOfSamples){
        super(rawData, rawDataOffset, timestamp, rawDataLength, numberOfSamples);
    }

    @Override
    public AudioMode getAudioMode() {
        return AudioMode.G711_PCM_ALAW;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }
    //todo: to be implemented
    @Override
    public int getNumberOfSamples(){
        return 0;
    }
}
