/*
 * Turns each RTP payload of G.711 mu-law audio into exactly one frame. Nothing in the payload is
 * parsed: the whole array becomes the frame data, with the RTP timestamp and the sample rate and
 * bit rate held by the base class. The one-channel format info is created once at construction and
 * handed out unchanged afterwards.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.audio;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.g711.G711MuLawFrame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rtp unit parser for G711 mu-Law.
 *
 */
public class G711MuLawRtpUnitParser extends AbstractRtpUnitParser {

    private G711MuLawAudioFormatInfo _formatInfo;

    public G711MuLawRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) throws IOException {
        super(sampleRate, bitRate, fmtpData);

        // Always one channel; the fmtp data passed in is only stored by the base class.
        _formatInfo = new G711MuLawAudioFormatInfo(sampleRate, 1);
    }

    public AudioFormatInfo getAudioFormatInfo() {
        return _formatInfo;
    }

    @Override
    public Frame[] getParameters() {
        // This codec has no setup frames, and null is returned rather than an empty array.
        return null;
    }

    @Override
    public List<Frame> parseRtpUnit(byte[] payload, int headerOffset,
                                    int headerLength, int sequenceNumber, long timestamp, boolean isLastRtpUnit) throws IOException {
        List<Frame> result = new ArrayList<Frame>();

        // headerOffset and headerLength are ignored and the frame begins at offset 0, so every
        // byte of payload is treated as mu-law sample data.
        result.add(new G711MuLawFrame(payload, 0, timestamp, _sampleRate, _bitRate));
        return result;
    }
}
