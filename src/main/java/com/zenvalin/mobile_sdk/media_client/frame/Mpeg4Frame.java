package com.zenvalin.mobile_sdk.media_client.frame;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;

/**
 * Class to handle an MPEG4 frame
 */
public class Mpeg4Frame extends VideoFrame {
    private static final String TAG = "Mpeg4Frame";

    /**
     * The MIME type of the frame content
     */
    private static final String CONTENT_TYPE = "image/mp4v";

    //Current frame type
    private FrameType _frameType;

    private boolean _containsHeader;
    private byte[] _header;

    /**
     * Constructor
     *
     * @param data the frame data
     */
    public Mpeg4Frame(byte[] data) throws IOException {
        this(data, -1, -1);
    }

    /**
     * Constructor
     *
     * @param data   the frame data
     * @param width  the frame width
     * @param height the frame height
     */
    public Mpeg4Frame(byte[] data, int width, int height) throws IOException {
        this(data, width, height, null);
    }

    /**
     * Constructor
     *
     * @param data   the frame data
     * @param width  the frame width
     * @param height the frame height
     * @param header the frame header
     */
    public Mpeg4Frame(byte[] data, int width, int height, byte[] header) throws IOException {
        this(data, width, height, -1, System.currentTimeMillis(), header);
    }

    /**
     * Constructor
     *
     * @param data      the frame data
     * @param width     the frame width
     * @param height    the frame height
     * @param timecode  the frame timecode
     * @param timestamp the frame timestamp, should be an Epoch value
     */
    public Mpeg4Frame(byte[] data, int width, int height, int timecode, long timestamp) throws IOException {
        this(data, width, height, timecode, timestamp, null);
    }

    /**
     * Constructor
     *
     * @param data      the frame data
     * @param width     the frame width
     * @param height    the frame height
     * @param timecode  the frame timecode
     * @param timestamp the frame timestamp, should be an Epoch value
     * @param header    the frame header
     */
    public Mpeg4Frame(byte[] data, int width, int height, int timecode, long timestamp, byte[] header) throws IOException {
        super(data, timecode, timestamp);
        this._width = width;
        this._height = height;
        this._header = header;
        check();
    }

    /**
     * Checks the frame and determines the content of it
     *
     * @throws IOException when the frame is not a correct MPEG4 frame
     */
    private void check() throws IOException {
        // look for the vop_start_code 000001b6
        byte[] bytePattern = new byte[] {0x00, 0x00, 0x01, (byte) 0xB6};
        int startSequence;

        // Scans only the first 200 offsets, or the whole buffer if it is shorter. The bound is
        // re-read each pass, so it shrinks when bytes are dropped below.
        for (startSequence = 0; startSequence < Math.min(200, _data.length); startSequence++) {
            if (ByteOperations.checkBytes(_data, startSequence, bytePattern)) {
                //found vop_start_code, check what type of frame is next
                if (_data.length <= startSequence + 4) {
                    break;
                }
                // Byte 6 past the code equal to 0x33, with more than 8 bytes from the match, is
                // the one case that triggers the drop below. Anything else is classified here.
                if (_data.length <= startSequence + 7 || _data[startSequence + 6] != 0x33) {
                    //00b = I (Intracoded)
                    //01b = P (Predictive coded)
                    //10b = B (Bidirectionally predictive coded)
                    //11b = S (Sprite)
                    switch ((_data[startSequence + 4] & 0xC0) >>> 6) {
                        case 0:
                            _frameType = FrameType.I_FRAME;
                            break;
                        case 1:
                            _frameType = FrameType.P_FRAME;
                            break;
                        case 2:
                            _frameType = FrameType.B_FRAME;
                            break;
                        case 3:
                            _frameType = FrameType.S_FRAME;
                            break;
                        default:
                            throw new IOException("unknown frame type, should be impossible");
                    }
                    Log.v(TAG, "check()::Frame type = " + _frameType.name());
                    //keep the header bytes that precede the vop_start_code
                    if (startSequence > 0) {
                        Log.v(TAG, "Found a header.");
                        _containsHeader = true;
                        _header = new byte[startSequence];
                        System.arraycopy(_data, 0, _header, 0, startSequence);
                    }
                    return;
                }
                // drop the first 7 bytes of the data and check the same position again
                byte[] cleanFrame = new byte[_data.length - 7];
                System.arraycopy(_data, 7, cleanFrame, 0, cleanFrame.length);
                _data = cleanFrame;
                startSequence--;
            }
        }
        throw new IOException("This is not a correct MPEG4 frame, vop_start_code not found in first 100 bytes");
    }

    /**
     * Utility function to add a header to this frame
     *
     * @param header the header data in byte array
     */
    public void addHeader(byte[] header) {
        // Prepends to _data only; _header and _frameType are unchanged. Each call prepends again.
        _containsHeader = true;
        byte[] newFrame = new byte[_data.length + header.length];
        System.arraycopy(header, 0, newFrame, 0, header.length);
        System.arraycopy(_data, 0, newFrame, header.length, _data.length);
        _data = newFrame;
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Get the current {@link FrameType} for the frame
     *
     * @return the current frame type
     */
    public FrameType getFrameType() {
        return _frameType;
    }

    /**
     * Gets the general header for the video content
     *
     * @return the header data in byte array
     */
    public byte[] getHeader() {
        // Returns null when neither the constructor, check() nor setHeader supplied one.
        if (_header == null) {
            Log.w(TAG, "getHeader called while _header is null");
        }
        return _header;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.MPEG4;
    }

    /**
     * Determines whether this frame contains the header data or not
     *
     * @return true if contains the header, false otherwise
     */
    public boolean hasHeaderInData() {
        return _containsHeader;
    }

    @Override
    public boolean isKeyFrame() {
        // S_FRAME, P_FRAME and B_FRAME are never key frames, so only I-frames are seekable.
        return (_frameType == FrameType.I_FRAME);
    }

    /**
     * Utility function to set a header for this full frame
     *
     * @param header the header data in byte array
     */
    public void setHeader(byte[] header) {
        // Both stores the header and prepends it to the frame data.
        this._header = header;
        this.addHeader(header);
    }

    /**
     * Enum representing the frame types available
     */
    public enum FrameType {
        /**
         * Intra coded, no dependency on other frames
         */
        I_FRAME,
        /**
         * Predictive coded, depends on previous frame(s)
         */
        P_FRAME,
        /**
         * Bidirectionally predictive coded
         */
        B_FRAME,
        /**
         * Sprite coded
         */
        S_FRAME
    }

}
