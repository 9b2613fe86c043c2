/*
 * Walks a buffer of one or more stacked RTCP packets and returns the packets it understands, which
 * here are only Goodbye packets with their SSRC and optional reason text. The type and length
 * fields in each packet header decide how the packet is handled and how far pos jumps to reach the
 * next one.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.RtcpPacketType;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.GoodbyeRtcpPacket;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtcp.packet.RtcpPacket;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.util.ArrayList;
import java.util.List;

public class RTCPParser {
   private static final String LOG_TAG = "RTCPParser";

   public static List<RtcpPacket> parse(byte[] rtcp) {
      List<RtcpPacket> result = new ArrayList<>();
      int pos = 0;

      try {
         while (pos < rtcp.length) {
            int type = (int) rtcp[pos + 1] & 0xFF;
            // The length field counts 32-bit words minus one, so a field of 1 gives (1 + 1) * 4 =
            // 8 bytes, which is just the header and the SSRC.
            int len = (ByteOperations.toInt2(rtcp, pos + 2) + 1) * 4;
            int ssrc = ByteOperations.toInt4(rtcp, pos + 4);

            RtcpPacketType t = RtcpPacketType.get(type);

            // Types that RtcpPacketType does not know are handled as APPLICATION_DEFINED. Like
            // every type except GOODBYE, they are skipped by their length.
            switch (t != null ? t : RtcpPacketType.APPLICATION_DEFINED) {
            case GOODBYE:
               String reason = null;

               // Only a packet longer than 8 bytes carries a reason: its one-byte length sits at
               // offset 8 and the text starts at offset 9.
               if (len > 8) {
                  int reasonLen = rtcp[pos + 8] & 0xFF;

                  reason = new String(rtcp, pos + 9, reasonLen);
               }

               result.add(new GoodbyeRtcpPacket(ssrc, reason));

               break;
            default:
               break;
            }

            pos += len;
         }
      } catch (Exception e) {
         Log.e(LOG_TAG, "Can't parce RTCP packet: " + ByteOperations.toByteString(rtcp));
      }

      return result;
   }
}
