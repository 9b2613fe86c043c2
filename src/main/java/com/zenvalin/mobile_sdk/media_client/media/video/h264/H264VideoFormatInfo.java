/*
 * Holds H264 stream parameters: the NAL unit length size and the SPS and PPS frame lists. The
 * first constructor derives width and height from the first SPS frame, while the second takes them
 * as given and never parses. Profile, compatibility and level are read directly from bytes of the
 * first SPS frame's data, and toString() reports them in hex alongside the list sizes.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.frame.SPSParser;

import java.io.IOException;
import java.util.List;

public class H264VideoFormatInfo extends VideoFormatInfo {

    private final int _nalUnitLengthSize;
    private final List<H264Frame> _spsFrames;
    private final List<H264Frame> _ppsFrames;
    private boolean mSpsParsed = false;

    public H264VideoFormatInfo(int nalUnitLengthSize, List<H264Frame> sps, List<H264Frame> pps) {
        // Width and height start at -1 and stay there if parseSps() cannot read the SPS.
        super(-1, -1);
        _nalUnitLengthSize = nalUnitLengthSize;
        _spsFrames = sps;
        _ppsFrames = pps;
        parseSps();
    }

    public H264VideoFormatInfo(int height, int width, int nalUnitLengthSize, List<H264Frame> sps, List<H264Frame> pps) {
        super(height, width);
        _nalUnitLengthSize = nalUnitLengthSize;
        _spsFrames = sps;
        _ppsFrames = pps;
    }

    /**
     * Returns the unsigned byte at position + 3 of the first SPS frame's data, so position 1 reads
     * index 4. Returns 0 when there is no SPS frame or the data is too short for that index.
     */
    private int getSpsByte(int position) {
        int result = 0;
        if (!getSpsFrames().isEmpty()) {
            byte[] sps = getSpsFrames().get(0).getData();
            if (sps.length > position + 3) {
                // The & 0xFF mask turns a negative byte into the range 0 to 255, so 0x80 reads as
                // 128 rather than -128.
                result = sps[position + 3] & 0xFF;
            }
        }
        return result;
    }

    private void parseSps() {
        // An empty SPS list is rejected here, so the first constructor throws instead of leaving
        // the dimensions at -1.
        if (_spsFrames.size() == 0) {
            throw new IllegalStateException("Sps isn't set");
        }
        try {
            SPSParser spsParser = new SPSParser(_spsFrames.get(0).getData());
            setHeight(spsParser.getHeight());
            setWidth(spsParser.getWidth());
            mSpsParsed = true;
        } catch (IOException e) {
            // Unparsable SPS: the dimensions keep their previous values
        }
    }

    public int getLevelIndication() {
        return getSpsByte(3);
    }

    public int getNalUnitLengthSize() {
        return _nalUnitLengthSize;
    }

    public List<H264Frame> getPpsFrames() {
        return _ppsFrames;
    }

    public int getProfileCompatibility() {
        return getSpsByte(2);
    }

    public int getProfileIndication() {
        return getSpsByte(1);
    }

    public List<H264Frame> getSpsFrames() {
        return _spsFrames;
    }

    @Override
    public VideoMode getVideoMode() {
        return VideoMode.H264;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("H264 Video\n");
        result.append(String.format("  Profile indication: 0x%02X\n", getProfileIndication()));
        result.append(String.format("  Profile compatibility: 0x%02X\n", getProfileCompatibility()));
        result.append(String.format("  Level indication: 0x%02X\n", getLevelIndication()));
        result.append("  Nal Unit length size: " + getNalUnitLengthSize() + " bytes\n");
        result.append("  SPS count: " + getSpsFrames().size() + "\n");
        result.append("  PPS count: " + getPpsFrames().size() + "\n");
        return result.toString();
    }

}
