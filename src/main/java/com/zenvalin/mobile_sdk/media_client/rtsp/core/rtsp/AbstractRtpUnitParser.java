/*
 * Base for codec-specific RTP payload parsers. It stores the sample rate, bit rate and SDP fmtp
 * data given at construction, and each subclass turns one payload into a list of frames through
 * parseRtpUnit. The audio parsers in this package copy the stored rates into every frame they
 * create.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import java.io.IOException;
import java.util.List;

/**
 * Base abstract class for Rtp AV unit parser
 *
 */
public abstract class AbstractRtpUnitParser {

    protected int _bitRate;
    protected int _sampleRate;
    protected FmtpData _fmtpData;

    public AbstractRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) {
        _sampleRate = sampleRate;
        _bitRate = bitRate;
        _fmtpData = fmtpData;
    }

    public int getBitRate() {
        return _bitRate;
    }

    public int getSampleRate() {
        return _sampleRate;
    }

    /**
     * Frames meant to be delivered ahead of the media, such as codec setup data. The audio parsers
     * in this package return null.
     */
    public abstract Frame[] getParameters();

    /**
     * May return an empty list when a payload yields no frame, as the AAC parser does on a frame
     * error.
     */
    public abstract List<Frame> parseRtpUnit(byte[] body, int headerOffset,
                                             int headerLength, int sequenceNumber, long timestamp, boolean isLastRtpUnit) throws IOException;
}
