/*
 * Holds an MPEG-4 stream's width and height in VideoFormatInfo and tags it with VideoMode.MPEG4.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

public class Mpeg4VideoFormatInfo extends VideoFormatInfo {

    public Mpeg4VideoFormatInfo(int width, int height) {
        super(width, height);
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.MPEG4;
    }
}
