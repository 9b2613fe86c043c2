/*
 * Represents an RTCP goodbye packet. The type is fixed to GOODBYE through the base class, and the
 * reason string is stored exactly as given, with no null check.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;

/**
 * Goodbye RTCP packet
 */
public class GoodbyeRtcpPacket extends RtcpPacket {
    private final String _reason;

    public GoodbyeRtcpPacket(int ssrc, String reason) {
        super(RtcpPacketType.GOODBYE, ssrc);
        _reason = reason;
    }

    public String getReason() {
        return _reason;
    }
}
