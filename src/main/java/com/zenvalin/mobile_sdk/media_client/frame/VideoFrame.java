package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.Arrays;

/**
 * Abstract class for the video frame with width and height information
 */
public abstract class VideoFrame extends Frame {
    /**
     * Frame height
     */
    protected int _height;
    /**
     * Frame width
     */
    protected int _width;

    /**
     * Constructor
     *
     * @param data should be the stripped message without vob-frame header data (duration + timestamp)
     */
    public VideoFrame(byte[] data) {
        this(data, -1, System.currentTimeMillis());
    }

    /**
     * Constructor
     *
     * @param data      should be the stripped message without vob-frame header data (duration + timestamp)
     * @param timecode  the frame timecode
     * @param timestamp the frame timestamp, should be an Epoch value
     */
    public VideoFrame(byte[] data, int timecode, long timestamp) {
        super();
        // The array is stored as given; Mpeg4Frame may later replace it with a trimmed or extended
        // copy.
        this._data = data;
        // The timecode is kept in _duration, which equals and hashCode then use.
        this._duration = timecode;
        this._timestamp = timestamp;
    }

    /**
     * Compares the VideoFrame with the given object. Overrides {@link Frame#equals(Object)}
     *
     * @param obj the object to compare
     * @return true if the objects are equal while comparing all fields of the object, false otherwise
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so frames of different subclasses never compare equal. Subclass state
        // such as a header or frame type is not compared.
        if (getClass() != obj.getClass())
            return false;
        VideoFrame other = (VideoFrame) obj;
        if (this._duration != other._duration) {
            return false;
        }
        if (this._timestamp != other._timestamp) {
            return false;
        }
        if (!Arrays.equals(this._data, other._data)) {
            return false;
        }
        if (this._width != other._width || this._height != other._height) {
            return false;
        }
        return true;
    }

    /**
     * Gets the frame height
     *
     * @return frame height
     */
    public int getHeight() {
        return _height;
    }

    /**
     * Get the video mode for the frame
     *
     * @return the {@link VideoMode}
     */
    public abstract VideoMode getVideoMode();

    /**
     * Gets the frame width
     *
     * @return frame width
     */
    public int getWidth() {
        return _width;
    }

    /**
     * Generates a hashcode for this VideoFrame. Overrides {@link Frame#hashCode()}
     */
    public int hashCode() {
        // Uses the same five fields as equals, so equal frames hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(_data);
        result = prime * result + _duration;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves.
        result = prime * result + (int) (_timestamp ^ (_timestamp >>> 32));
        result = prime * result + _width;
        result = prime * result + _height;
        return result;
    }

    /**
     * Checks if this video frame is a key frame
     *
     * @return true if this is a key frame
     */
    public abstract boolean isKeyFrame();

    public boolean isPrivacyFrame() {
        return false;
    }

    public boolean isPropertySet() {
        return false;
    }

    @Override
    public boolean isSeekable() {
        return isKeyFrame();
    }

    /**
     * Generates a string representation for this VideoFrame. Overrides {@link Frame#toString()}
     */
    public String toString() {
        // Gives the enum constant name, such as "MPEG4", not the readable text from
        // VideoMode.toString.
        return getVideoMode().name();
    }
}
