/*
 * Wraps any VideoFrame by copying its data reference, timestamp, video mode and, for H264 frames,
 * its NAL unit type into its own fields. The getters and setters then use those fields instead of
 * the base-class state.
 */
package com.zenvalin.mobile_sdk.media_client.media.video;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;

import java.util.Arrays;

public class EfficientVideoFrame extends VideoFrame {
    private byte[] data;
    private H264Frame.NalUnitType type;
    private long timestamp;
    private VideoMode mode = VideoMode.UNKNOWN;

    public EfficientVideoFrame(VideoFrame f) {
        super(f.getData(), f.getDuration(), f.getTimestamp());
        // Non-H264 sources get a null type, which isKeyFrame() treats as a key frame.
        type = f instanceof H264Frame ? ((H264Frame) f).getNalUnitType() : null;
        mode = f.getVideoMode();
        timestamp = f.getTimestamp();
        data = f.getData();
    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public H264Frame.NalUnitType getType() {
        return type;
    }

    @Override
    public VideoMode getVideoMode() {
        // Reports the mode copied from the source frame.
        return mode;
    }

    @Override
    public boolean isKeyFrame() {
        // Every non-H264 frame counts as a key frame; an H264 frame counts only when its NAL type
        // is IDR_SLICE.
        return type == null || type == H264Frame.NalUnitType.IDR_SLICE;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public void setData(byte[] data) {
        // Replaces only this object's reference; the value given to the super constructor is not
        // updated here.
        this.data = data;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(H264Frame.NalUnitType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints every byte of the payload, so the output grows with frame size.
        return "EfficientVideoFrame{" + "data=" + Arrays.toString(data) + ", type=" + type + ", timestamp=" + timestamp + '}';
    }
}
