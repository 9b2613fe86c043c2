/*
 * Describes a mu-law G.711 audio format: the sampling rate and channel count go to the base class,
 * and the reported audio mode is always G711_PCM_ULAW.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.g711;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;

public class G711MuLawAudioFormatInfo extends AudioFormatInfo {
    public G711MuLawAudioFormatInfo(int audioSamplingRate, int audioChannels) {
        super(audioSamplingRate, audioChannels);
    }

    @Override
    public AudioMode getAudioMode() {
        return AudioMode.G711_PCM_ULAW;
    }
}
