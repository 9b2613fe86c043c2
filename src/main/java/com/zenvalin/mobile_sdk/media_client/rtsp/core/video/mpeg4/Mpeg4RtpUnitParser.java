package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mpeg4;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.Mpeg4Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects MPEG4 data from RTP units and inserts the data into {@link Mpeg4Frame} structures.
 */
public class Mpeg4RtpUnitParser extends AbstractRtpUnitParser
{
  private static final String TAG = "Mpeg4RtpUnitParser";

  private byte[] _header;
  protected byte[] _frameDataBuffer;
  protected int _frameDataBufferOffset;
  
  /**
   * Create a new parser for MPEG4 video data.
   *
   * @param payloadType   RTP payload type.
   * @param clockRate     Clock rate for the timestamps.
   * @param fmpData       Format parameters, may be <code>null</code>.
   */
  public Mpeg4RtpUnitParser(int payloadType, int clockRate, FmtpData fmpData)
  {
    
    super(payloadType, clockRate, fmpData);
    _frameDataBuffer = new byte[50000];
    if (fmpData != null) {
      parseFmtp(fmpData);
    }
  }

  private void parseFmtp(FmtpData fmtpData)
  {
    
    String config = fmtpData.getFirst("config");
    if (config != null) {
      try {
        setHeader(ByteOperations.toByteArray(config));
      }
      catch (Exception e) {
        Log.e(TAG, "parseFmtp()::Failed to parse config header");
      }
    }
  }

  public byte[] getHeader()
  {
    return _header;
  }
  
  @Override
  public Frame[] getParameters()
  {
    return null;
  }

  /**
   * Appends the MPEG4 data to the frame buffer and, on the last packet of a frame,
   * inserts the complete data into a {@link Mpeg4Frame} structure.
   */
  @Override
  public List<Frame> parseRtpUnit(byte[] data, int offset, int length, int marker, long timestamp, boolean isVideo) throws IOException
  {
    
    int headerLength = data.length;
     
    // Move the MPEG4 data to a buffer for the complete picture
    for (;;) {
      try {
        if (_frameDataBufferOffset + headerLength > _frameDataBuffer.length) {
          synchronized (_frameDataBuffer) {
            byte[] tmpBuffer = new byte[_frameDataBuffer.length + 50000];
            System.arraycopy(_frameDataBuffer, 0, tmpBuffer, 0, _frameDataBuffer.length);
            Log.d(TAG, "increased buffer size with 50k");
            _frameDataBuffer = tmpBuffer;
          }
        }
        else {
          break;
        }
      }
      catch (IndexOutOfBoundsException ex) {
        Log.d(TAG, "Read Fully: " + _frameDataBufferOffset + ", " + headerLength);
        throw ex;
      }
    }
    System.arraycopy(data, 0, _frameDataBuffer, _frameDataBufferOffset, headerLength);
    _frameDataBufferOffset += headerLength;
    List<Frame> result = new ArrayList<Frame>();

    // Check if this is the last RTP packet for this frame
    if (marker == 1) {
     
      try {
        byte[] tmp = new byte[_frameDataBufferOffset];
        System.arraycopy(_frameDataBuffer, 0, tmp, 0, _frameDataBufferOffset);
        
        _frameDataBufferOffset = 0;
        result.add(new Mpeg4Frame(tmp, offset, length, -1, timestamp));
      }
      catch (Exception e) {
        Log.e(TAG, "Error while parsing frame", e);
      }
    }
    return result;
  }
  public void setHeader(byte[] header)
  {
    _header = header;
  }
}
