/*
 * Tracks whether the RTCP stream on one interleaved channel has ended. parseRtcp runs each
 * incoming buffer through RTCPParser and sets the terminated flag as soon as any Goodbye packet
 * appears.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.RtcpPacket;

import java.util.Iterator;
import java.util.List;

public class RtcpChannel {
   private int mChannelID;
   private boolean mSessionTerminated;

   public RtcpChannel(int channelID) {
      mChannelID = channelID;
      mSessionTerminated = false;
   }

   public int getChannelID() {
      return mChannelID;
   }

   public boolean isSessionTerminated() {
      return mSessionTerminated;
   }

   public void parseRtcp(byte[] data) {
      List<RtcpPacket> packets = RTCPParser.parse(data);
      Iterator<RtcpPacket> ii = packets.iterator();

      while (ii.hasNext()) {
         RtcpPacket packet = ii.next();

         if (packet instanceof GoodbyeRtcpPacket) {
            // Nothing clears this flag, so after one Goodbye, isSessionTerminated stays true for
            // the life of this object.
            mSessionTerminated = true;
         }
      }
   }
}
