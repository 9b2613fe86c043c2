/*
 * Base holder for parsed RTCP packets that stores the packet type and SSRC given at construction.
 * Both values are final, and subclasses such as the goodbye packet fix their own type.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;

/**
 * Base RTCP packet class
 */
public class RtcpPacket {
    private final RtcpPacketType mType;
    private final int mSsrc;

    public RtcpPacket(RtcpPacketType type, int ssrc) {
        mType = type;
        mSsrc = ssrc;
    }

    public int getSsrc() {
        return mSsrc;
    }

    public RtcpPacketType getType() {
        return mType;
    }
}
