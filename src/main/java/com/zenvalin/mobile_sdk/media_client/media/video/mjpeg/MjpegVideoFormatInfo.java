/*
 * Holds an MJPEG stream's width and height in VideoFormatInfo and tags it with VideoMode.MJPEG.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mjpeg;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;

public class MjpegVideoFormatInfo extends VideoFormatInfo {

    public MjpegVideoFormatInfo(int width, int height) {
        super(width, height);
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.MJPEG;
    }
}
