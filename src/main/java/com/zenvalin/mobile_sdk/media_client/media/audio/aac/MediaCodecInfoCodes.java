/*
 * Maps MediaCodec's negative dequeueOutputBuffer status codes to their names for logging. The
 * three constants hold the same values as the matching MediaCodec INFO_ constants.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

public class MediaCodecInfoCodes {
    private static final String LOG_TAG = "MediaCodecInfoCodes";

    public static String toString(int code){
        switch(code){
            case -1:
                return "INFO_TRY_AGAIN_LATER";
            case -2:
                return "INFO_OUTPUT_FORMAT_CHANGED";
            case -3:
                return "INFO_OUTPUT_BUFFERS_CHANGED";
            // Any other code, including a valid non-negative buffer index, logs an error and
            // returns an empty string.
            default:
                Log.e(LOG_TAG, "unknown media-codec info code! " + code);
                return "";
        }
    }

    // no output available yet
    public static final int INFO_TRY_AGAIN_LATER = -1;
    // format was changed and no output ready yet
    public static final int INFO_OUTPUT_FORMAT_CHANGED = -2;
    // output buffers were changed
    public static final int INFO_OUTPUT_BUFFERS_CHANGED = -3;
}
