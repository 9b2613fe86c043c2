/*
 * Enumerates the MPEG-4 audio object type ids this package recognises. It looks them up by number
 * through a map that is filled once when the enum class is initialised.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import java.util.HashMap;

public enum MpegAudioObjectType {
    NULL(0),
    AAC_LC(2);

    private static HashMap<Integer, MpegAudioObjectType> _map = new HashMap<Integer, MpegAudioObjectType>();
    static {
        for (MpegAudioObjectType type : MpegAudioObjectType.values()) {
            _map.put(type.getTypeId(), type);
        }
    }

    public static MpegAudioObjectType parse(int audioObjectType) {
        // Unknown ids such as 5 return the NULL constant rather than a null reference, so callers
        // can compare results directly against AAC_LC.
        return _map.containsKey(audioObjectType) ? _map.get(audioObjectType) : MpegAudioObjectType.NULL;
    }

    private final int _typeId;

    MpegAudioObjectType(int typeId) {
        this._typeId = typeId;
    }

    public int getTypeId() {
        return _typeId;
    }
}
