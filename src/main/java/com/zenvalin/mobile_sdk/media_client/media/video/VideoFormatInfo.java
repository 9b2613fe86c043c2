/*
 * Holds a picture width and height, set by the constructor and replaceable through the setters,
 * while each subclass reports its codec as a VideoMode.
 */
package com.zenvalin.mobile_sdk.media_client.media.video;

import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.FormatInfo;

/** Video stream description: picture size and codec. */
public abstract class VideoFormatInfo extends FormatInfo {
    private int _width;
    private int _height;

    public VideoFormatInfo(int width, int height) {
        super();
        _width = width;
        _height = height;
    }

    /**
     * Each subclass names its own codec.
     */
    public abstract VideoMode getVideoMode();

    public void setWidth(int width) {
        _width = width;
    }

    public void setHeight(int height) {
        _height = height;
    }
}
