/*
 * Holds the setup of one RTP media track (content URI, track and payload IDs, sample rate, media
 * type, unit parser and interleaved channel) and maps its RTP timestamps onto a millisecond time
 * base. updateRtpTimestamp must see the packet timestamps in arrival order. The first positive
 * timestamp anchors the start value to _initialTimestamp or to the current time. Each timestamp
 * then goes through checkRtpTimestampCycle, which adds a cycle offset on a wrap and throws
 * IOException on any other backward step. getRealTimestamp and getRunTime read the state these
 * calls leave behind.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RtpChannel {
   /**
    * Divided by the samples per millisecond to get the cycle length that checkRtpTimestampCycle
    * compares against and adds to _rtpTimestampMiscOffset.
    */
   public static final long RTP_TIMESTAMP_CYCLE_SIZE = 4294967294L;
   private static final String LOG_TAG = "RtpChannel";
   /**
    * Upper bound on how many recent timestamps _timestampList keeps.
    */
   public static int TIMESTAMP_LIST_MAXSIZE = 10;

   public enum MediaType {
      VIDEO, AUDIO, METADATA
   }

   public static final String UNKNOWN_TRACK_ID = "unknownTrack=-1";
   public static final int UNKNOWN_PAYLOAD_TYPE = -1;

   public static final int UNKNOWN_CHANNEL_ID = -1;

   /**
    * Stays UNKNOWN_CHANNEL_ID until setConfigured runs, and channelIsSet and isConfigured test
    * exactly that.
    */
   private int _channelID = UNKNOWN_CHANNEL_ID;
   private String _contentUri;
   private MediaType _mediaType;
   private int _payloadTypeID;
   private AbstractRtpUnitParser _rtpUnitParser;

   private int _sampleRate;
   private String _sessionID;
   private String _trackID;
   private boolean _timestampOffsetSet = false;
   private long _timeOffset;

   private long _timestampStartValue;
   private long _firstRtpPacketSystemTime;

   // Offset accumulated across RTP timestamp cycles
   private long _rtpTimestampMiscOffset;

   // Last seen timestamp and delta, used for cycle detection
   private long _lastRtpTimestamp;
   private long _lastRTPDelta;

   private BufferedOutputStream _timestampStream;
   private long _initialTimestamp;
   /**
    * Either 1 or -1, set by setDirection. Multiplying by it makes decreasing timestamps count as
    * forward progress when the direction is backward.
    */
   private int _dirMod;
   private List<Long> _timestampList;

   public RtpChannel(String contentUri, String trackID, int payloadTypeID, int sampleRate, MediaType mediaType, AbstractRtpUnitParser rtpUnitParser) {
      _contentUri = contentUri;
      _trackID = trackID;
      _payloadTypeID = payloadTypeID;
      _sampleRate = sampleRate;
      _mediaType = mediaType;
      _rtpUnitParser = rtpUnitParser;
      _initialTimestamp = -1;
      _dirMod = 1;

      _timestampList = new ArrayList<>();
   }

   // To handle the Timestamp resource cycle
   private void checkRtpTimestampCycle(long newTimestamp) throws IOException {
      Log.d(LOG_TAG, "checkRtpTimestampCycle()::Last=" + _lastRtpTimestamp + ", new=" + newTimestamp);

      // For example, last 1000 and new 500 with _dirMod 1 gives -500, a backward step. The same
      // pair with _dirMod -1 gives +500, which passes.
      long rtpDiffTimestamp = (newTimestamp - _lastRtpTimestamp) * _dirMod;

      if (rtpDiffTimestamp < 0) {
         Log.d(LOG_TAG, "checkRtpTimestampCycle()::delta=" + rtpDiffTimestamp);
         // Integer division: at 90000 Hz this is 4294967294 / 90 = 47721858, and at 8000 Hz it
         // divides by 8. A sample rate below 1000 makes the divisor 0, and the division throws
         // ArithmeticException.
         long rtpTimestampCycleTime = RTP_TIMESTAMP_CYCLE_SIZE / (_sampleRate / 1000);

         // Audio treats any backward step as a cycle. Other media need the backward distance to
         // exceed the cycle length minus 60000, which is 47661858 at 90000 Hz.
         if (-rtpDiffTimestamp > rtpTimestampCycleTime - 1 * 60 * 1000 || _mediaType == RtpChannel.MediaType.AUDIO) {
            // We assume, that if the smaller timestamp is small enough, and that, roughly corresponds to the media cycle
            // length, then it is a cycle
            _rtpTimestampMiscOffset += _dirMod * RTP_TIMESTAMP_CYCLE_SIZE / (_sampleRate / 1000);
            Log.d(LOG_TAG, "checkRtpTimestampCycle()::RTP timestamp cycle, from " + _lastRtpTimestamp + " to "
                     + newTimestamp);
         } else {
            String shortMessage = "timestamp is lower than last timestamp. Possibly two packet streams on single channel";

            Log.w(LOG_TAG, "\n\n#####################################################################################################\n"
                     + "# RTP timestamp was smaller than last one, but the difference wasn't big enough to be a cycle.\n"
                     + "# Last timestamp: " + _lastRtpTimestamp + " Current timestamp: " + newTimestamp + "\n" + "# Difference: "
                     + rtpDiffTimestamp + ", last RTP delta: " + _lastRTPDelta + "\n" + "# RTPChannel:: " + this + "\n"
                     + "# Breaking Connection.\n" + "#####################################################################################################\n");

            // On this path _lastRtpTimestamp keeps its old value, so the next call is compared
            // against the last accepted timestamp.
            throw new IOException(shortMessage);
         }
      }

      // setting marks on this timestamp
      _lastRtpTimestamp = newTimestamp;
      _lastRTPDelta = rtpDiffTimestamp;
   }

   public boolean channelIsSet() {
      return (_channelID != UNKNOWN_CHANNEL_ID);
   }

   public int getChannelID() {
      if (_channelID == UNKNOWN_CHANNEL_ID) {
         Log.w(LOG_TAG, "WARNING: channel is not yet set");
      }

      return _channelID;
   }

   public String getContentUri() {
      return _contentUri;
   }

   public MediaType getMediaType() {
      return _mediaType;
   }

   public int getPayloadTypeID() {
      return _payloadTypeID;
   }

   public long getRealTimestamp(long rtpTimestamp) {
      // Example: with start 1000, first packet time 5000 and no cycle offset, an RTP timestamp of
      // 1900 gives 1900 - 1000 + 5000 = 5900. The difference in RTP units is added to the base
      // time without scaling by the sample rate.
      return rtpTimestamp - _timestampStartValue + _firstRtpPacketSystemTime + _rtpTimestampMiscOffset;
   }

   public AbstractRtpUnitParser getRtpUnitParser() {
      return _rtpUnitParser;
   }

   // Time duration of RTP duration
   public long getRunTime() {
      // Difference in RTP units between the last accepted timestamp and the first one. It ignores
      // _rtpTimestampMiscOffset and is 0 before any timestamp arrives.
      return _lastRtpTimestamp - _timestampStartValue;
   }

   public int getSampleRate() {
      return _sampleRate;
   }

   public String getSessionID() {
      return _sessionID;
   }

   public String getTrackID() {
      return _trackID;
   }

   public boolean isConfigured() {
      return channelIsSet();
   }

   public void setConfigured(int channelID) {
      _channelID = channelID;
   }

   public void setDirection(boolean forward) {
      _dirMod = forward ? 1 : -1;
   }

   /**
    * Takes effect only if called before the first accepted timestamp. The default of -1 makes
    * updateRtpTimestamp use the current system time.
    */
   public void setInitialTimestamp(long timestamp) {
      _initialTimestamp = timestamp;
   }

   public void setPayloadTypeID(int payloadTypeID) {
      _payloadTypeID = payloadTypeID;
   }

   public void setRtpUnitParser(AbstractRtpUnitParser rtpUnitParser) {
      _rtpUnitParser = rtpUnitParser;
   }

   public void setSampleRate(int sampleRate) {
      _sampleRate = sampleRate;
   }

   public void setSessionID(String sessionID) {
      _sessionID = sessionID;
   }

   public void setTrackID(String trackID) {
      _trackID = trackID;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();

      sb.append("[");
      sb.append("trackID: ");
      sb.append(_trackID);
      sb.append(" channel: ");
      sb.append(_channelID);
      sb.append(" payloadType: ");
      sb.append(_payloadTypeID);
      sb.append(" parser: ");
      sb.append(_rtpUnitParser);
      sb.append(" sampleRate: ");
      sb.append(_sampleRate);
      sb.append("]");

      return sb.toString();
   }

   public void updateRtpTimestamp(long timestamp) throws IOException {
      // Zero and negative timestamps are ignored entirely and change none of the state.
      if (timestamp <= 0)
         return;

      _timestampList.add(timestamp);

      // After the eleventh add, the oldest entry is dropped, so at most TIMESTAMP_LIST_MAXSIZE
      // entries remain.
      if (_timestampList.size() >= TIMESTAMP_LIST_MAXSIZE + 1) {
         _timestampList.remove(0);
      }

      // Runs only once per channel. Because _lastRtpTimestamp is set to the same timestamp, the
      // cycle check that follows sees a difference of 0.
      if (!_timestampOffsetSet) {
         if (_initialTimestamp < 0) {
            _initialTimestamp = System.currentTimeMillis();
         }

         _timeOffset = _initialTimestamp - timestamp;

         // set the timestamp start value also.
         _timestampStartValue = timestamp;
         _firstRtpPacketSystemTime = _initialTimestamp;
         _lastRtpTimestamp = timestamp;
         _timestampOffsetSet = true;

         Log.d(LOG_TAG, "Setting time offset. Timestamp: " + timestamp + ", current time: " + System.currentTimeMillis()
                  + " , difference is : " + _timeOffset);
      }

      // May throw IOException after the timestamp has already been added to _timestampList.
      checkRtpTimestampCycle(timestamp);

      Log.d(LOG_TAG, "RTP timestamp " + timestamp + " = real timestamp: " + this.getRealTimestamp(timestamp));
      Log.d(LOG_TAG, "real timestamp in date format: " + new Date(this.getRealTimestamp(timestamp)));
      Log.d(LOG_TAG, "system time    in date format: " + new Date(System.currentTimeMillis()));
   }
}
