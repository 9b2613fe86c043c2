/*
 * Maps an SDP encoding name, plus an optional camera brand, to the RTP unit parser class that
 * decodes it. Each constant pairs an encoding name with a brand and a parser class. The static
 * block groups the constants by lower-cased encoding name into per-brand maps, and
 * getRtpUnitParserClass looks them up. If no entry exists for the exact brand, the lookup falls
 * back to the entry stored under a null brand.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711ALawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711MuLawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.Mpeg4GenericRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264.H264RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mpeg4.Mpeg4RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.util.Brand;

import java.util.HashMap;
import java.util.Locale;

public enum RtpUnitParserType {
   /**
    * Every constant here has a null brand, so every brand map holds only the null key, and any
    * camera brand resolves through the default entry.
    */
   H264("H264", null, H264RtpUnitParser.class), MPEG4("MP4V-ES", null, Mpeg4RtpUnitParser.class), G711_PCM_MULAW("PCMU", null, G711MuLawRtpUnitParser.class), G711_PCM_ALAW("PCMA", null, G711ALawRtpUnitParser.class), AAC_LC("mpeg4-generic", null, Mpeg4GenericRtpUnitParser.class);
   private static final String LOG_TAG = "RtpUnitParserType";

   // Parser classes by lower-cased SDP encoding name, then by camera brand
   private static HashMap<String, HashMap<Brand, Class<? extends AbstractRtpUnitParser>>> map = new HashMap<String, HashMap<Brand, Class<? extends AbstractRtpUnitParser>>>();

   static {
      for (RtpUnitParserType type : RtpUnitParserType.values()) {
         if (type.getSdpString() != null) {
            // Keys are lower-cased with Locale.ROOT, and lookups are lower-cased the same way, so
            // 'PCMU' and 'pcmu' find the same entry.
            String key = type.getSdpString().toLowerCase(Locale.ROOT);

            // Constants that share an encoding name share one brand map, and a later constant with
            // the same brand replaces the earlier one.
            if (map.get(key) == null) {
               HashMap<Brand, Class<? extends AbstractRtpUnitParser>> brandMap = new HashMap<Brand, Class<? extends AbstractRtpUnitParser>>();

               brandMap.put(type.getBrand(), type.getParserClass());
               map.put(key, brandMap);
            } else {
               HashMap<Brand, Class<? extends AbstractRtpUnitParser>> brandMap = map.get(key);

               brandMap.put(type.getBrand(), type.getParserClass());
            }
         }
      }
   }

   private final Brand _brand;

   private final Class<? extends AbstractRtpUnitParser> _parserClass;
   private final String _sdpString;

   RtpUnitParserType(String sdpString, Brand brand, Class<? extends AbstractRtpUnitParser> handler) {
      _sdpString = sdpString;
      _brand = brand;
      _parserClass = handler;
   }

   private Brand getBrand() {
      return _brand;
   }

   public static Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(String mediaBrand) {
      // Passes a null camera brand, which matches the default entry directly.
      return getRtpUnitParserClass(mediaBrand, null);
   }

   private String getSdpString() {
      return _sdpString;
   }

   public Class<? extends AbstractRtpUnitParser> getParserClass() {
      return _parserClass;
   }

   public static Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(String mediaBrand, Brand cameraBrand) {
      Log.d(LOG_TAG, "searching parser for: " + mediaBrand + " " + cameraBrand);

      // getting the brandMap for the media type
      String key = mediaBrand.toLowerCase(Locale.ROOT);
      HashMap<Brand, Class<? extends AbstractRtpUnitParser>> brandMap = map.get(key);

      Log.d(LOG_TAG, "brandMap: " + brandMap);

      if (brandMap != null) {
         // When cameraBrand is null, this test already matches the default entry. For example,
         // 'mpeg4-generic' with any brand returns Mpeg4GenericRtpUnitParser.
         if (brandMap.containsKey(cameraBrand)) {
            return brandMap.get(cameraBrand);
         } else if (brandMap.containsKey(null)) { // Return default value
            return brandMap.get(null);
         } else {
            Log.d(LOG_TAG, "media type has no known RTP Unit Parsers: " + key + " from camera brand: " + cameraBrand);
         }
      } else {
         Log.d(LOG_TAG, "media type has no known RTP Unit Parsers: " + key + " from camera brand: " + cameraBrand);
      }

      // parser not found
      return null;
   }
}
