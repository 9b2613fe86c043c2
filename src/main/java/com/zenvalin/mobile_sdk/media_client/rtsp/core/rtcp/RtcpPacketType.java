/*
 * Maps the RTCP packet type numbers 200 to 204 to enum constants through a lookup table that is
 * filled from values() when the class loads.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp;

import java.util.HashMap;

/**
 * RTCP packet type
 */
public enum RtcpPacketType {
    SENDER_REPORT(200),
    RECEIVER_REPORT(201),
    SOURCE_DESCRIPTION(202),
    GOODBYE(203),
    APPLICATION_DEFINED(204);

    private final int mId;
    private static HashMap<Integer, RtcpPacketType> mMap = new HashMap<>();

    static {
        for (RtcpPacketType packetType : RtcpPacketType.values())
            mMap.put(packetType.getId(), packetType);
    }

    RtcpPacketType(int id) {
        mId = id;
    }

    public static RtcpPacketType get(int id) {
        // Returns null for any id outside the five listed, such as 205.
        return mMap.get(id);
    }

    public int getId() {
        return mId;
    }
}
