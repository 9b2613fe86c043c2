/*
 * Picks a concrete audio decoder from a format description. The G.711 A-law and mu-law decoders
 * take no parameters, while the AAC-LC decoder is built from the format object itself. Every
 * failure is reported as a MobileSdkError with code 2.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacDecoderImpl;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacLcAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711ALawDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawDecoder;

public abstract class AudioDecoder implements CustomCodec{
    /* PUBLIC */
    public static AudioDecoder getDecoder(AudioFormatInfo audioFormatInfo) throws MobileSdkError{
        // A null format and an unhandled mode both raise error code 2, but with different
        // descriptions, so callers can tell "no format" from "unsupported format".
        if(audioFormatInfo == null){
            throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.NO_SUPPORTED_AUDIO_FORMAT.getDescription());
        }
        switch(audioFormatInfo.getAudioMode()){
            case G711_PCM_ALAW:
                return new G711ALawDecoder();
            case G711_PCM_ULAW:
                return new G711MuLawDecoder();
            case AAC_LC:
                // The cast throws ClassCastException if a format reports AAC_LC but is not an
                // AacLcAudioFormatInfo.
                return new AacDecoderImpl((AacLcAudioFormatInfo) audioFormatInfo);
            default:
                throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
        }
    }
}
