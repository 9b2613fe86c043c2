/*
 * Reassembles JPEG images from RTP packets. Each call checks and skips the per-packet header, plus
 * any 4-byte header for types 64 to 127 and any quantization tables, then appends the remaining
 * bytes to a growing buffer. On a packet with marker 1, it builds JPEG headers with
 * MjpegRtpDecoder.makeHeaders, prepends them to the buffered data and returns one JpegFrame. The
 * buffer, its fill offset and both table arrays persist between calls, so the packets of one frame
 * must be passed in order.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg;

import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MjpegRtpUnitParser extends AbstractRtpUnitParser
{
  /**
   * Size of the scratch array that makeHeaders writes the generated JPEG headers into.
   */
  private static int MAX_HEADER_SIZE = 1024;

  /**
   * Holds the payload of every packet since the last marker packet; _frameDataBufferOffset is how
   * many bytes are filled.
   */
  protected byte[] _frameDataBuffer;
  protected int _frameDataBufferOffset;
  
  /**
   * Hold the tables from the packet that carried them until the frame is emitted.
   */
  private byte[] _luminance;
  private byte[] _chroma;

  public MjpegRtpUnitParser(int payloadType, int clockRate, FmtpData fmtpData)
  {
    super(payloadType, clockRate, fmtpData);
    // Starts at 50000 bytes and grows in 50000-byte steps.
    _frameDataBuffer = new byte[50000];
  }

  @Override
  public Frame[] getParameters()
  {
    return null;
  }

  /**
   *
   * Constructs a MJPEG header based on the data from the RTP packet
   * and wraps this header around the MJPEG data and then puts it in a Frame.
   */
  @Override
  public List<Frame> parseRtpUnit(byte[] data, int offset, int length, int marker, long timestamp, boolean addToParametersSets) throws IOException
  {
    // Parse the header
    int dataLength = data.length;
    // Number of header bytes that precede the MJPEG data
    int headerLength = 8;
    int prependOffset = 8;
    if (dataLength < 8) {
      throw new IOException("MJPEG header data error");
    }
    byte[] tmp = new byte[8];
    System.arraycopy(data, 0, tmp, 0, 8);
    // A zero height byte triggers a count of trailing zero bytes. With tmp[5] nonzero and tmp[6]
    // and tmp[7] zero, the loop stops at i = 2 and sets 3, and the decrement leaves 2.
    if (tmp[7] == 0) {
      int qTableOffset = 8;
      for (int i = 0; i < 8; i++) {
        if (tmp[8 - i - 1] != 0) {
          qTableOffset = i + 1;
          break;
        }
      }
      qTableOffset -= 1;
      if (8 + qTableOffset > dataLength) {
        throw new IOException("MJPEG header data error");
      }
       
      // Refill the trailing 0's from the bytes that follow
      System.arraycopy(data, 8, tmp, 8 - qTableOffset, qTableOffset);
      prependOffset += qTableOffset;
    }
    // Bytes 1 to 3 form a 24-bit big-endian value, and tables are read only when it is 0.
    long typeSpecific = toLong(tmp[1], tmp[2], tmp[3]);
    int type = (int)(tmp[4] & 0xff);
    int q = (int)(tmp[5] & 0xff);
    int width = (int)(tmp[6] & 0xff);
    int height = (int)(tmp[7] & 0xff);
    int quantizationTableLength = -1;
    if (type >= 64 && type <= 127) {
      headerLength += 4;
      prependOffset += 4;
    }
    // A q of 128 or more with that value at 0 means a 4-byte table header follows, whose bytes 2
    // and 3 give the table length.
    if ((q >= 128 && q <= 255) && typeSpecific == 0) {
      if (prependOffset + 4 > dataLength) {
        throw new IOException("Quantization Table Data error");
      }
      System.arraycopy(data, prependOffset, tmp, 0, 4);
      
      quantizationTableLength = ByteOperations.toInt(tmp[2], tmp[3]);
      prependOffset += 4;
      headerLength += 4;
      // A length of 0 reads no tables, so _luminance and _chroma keep their earlier contents.
      if (quantizationTableLength > 0) {
        // Have quantization tables, read those.
        if (quantizationTableLength == 128) {
          _luminance = new byte[64];
          _chroma = new byte[64];
        }
        else if (quantizationTableLength == 192) {
          _luminance = new byte[64];
          _chroma = new byte[128];
        }
        else {
          throw new IOException("Quantization Table Data error");
        }
        if (prependOffset + _luminance.length + _chroma.length > dataLength) {
          throw new IOException("Quantization Table Data error");
        }
        System.arraycopy(data, prependOffset, _luminance, 0, _luminance.length);
        prependOffset += _luminance.length;
        System.arraycopy(data, prependOffset, _chroma, 0, _chroma.length);
        prependOffset += _chroma.length;
        headerLength += quantizationTableLength;
        
      }
    }
    int payloadLength = dataLength - headerLength;
    // The payload is everything after headerLength bytes, so the read position must not go past
    // that point.
    if (payloadLength < 0 || prependOffset > dataLength - payloadLength) {
      throw new IOException("MJPEG payload data error");
    }

    // Move the MJPEG data to a buffer for the complete picture
    for (;;) {
      try {
        // Each pass adds 50000 bytes until the payload fits. With 50000 bytes, offset 45000 and a
        // 12000-byte payload, one pass gives 100000.
        if (_frameDataBufferOffset + payloadLength > _frameDataBuffer.length) {
          synchronized (_frameDataBuffer) {
            byte[] tmpBuffer = new byte[_frameDataBuffer.length + 50000];

            System.arraycopy(_frameDataBuffer, 0, tmpBuffer, 0, _frameDataBuffer.length);
            _frameDataBuffer = tmpBuffer;
          }
        }
        else {
          break;
        }
      }
      catch (IndexOutOfBoundsException ex) {
        throw ex;
      }
    }
    System.arraycopy(data, prependOffset, _frameDataBuffer, _frameDataBufferOffset, payloadLength);
    _frameDataBufferOffset += payloadLength;
    
    List<Frame> result = new ArrayList<Frame>();
    if (marker == 1) {
      byte[] startCode = new byte[MAX_HEADER_SIZE];
      int dataOffset = 0;
      // The return value is the number of header bytes written, and finalData is those bytes
      // followed by the buffered payload.
      int headersLength = MjpegRtpDecoder.makeHeaders(startCode, dataOffset, type, q, width, height, _luminance, _chroma);
      dataOffset += headersLength;
      byte[] finalData = new byte[_frameDataBufferOffset + dataOffset];
      
      System.arraycopy(startCode, 0, finalData, 0, headersLength);
      System.arraycopy(_frameDataBuffer, 0, finalData, headersLength, _frameDataBufferOffset);
      // Clearing the tables and the offset starts the next frame empty.
      _luminance = null;
      _chroma = null;
      JpegFrame frame = new JpegFrame(finalData);
      frame.setTimestamp(timestamp);
      result.add(frame);
      _frameDataBufferOffset = 0;
    }
    return result;
  }

  /**
   * Builds a 24-bit big-endian value, so bytes 0x01, 0x02, 0x03 give 0x010203.
   */
  public final long toLong(byte byte1, byte byte2, byte byte3)
  {
    long toReturn = 0;

    toReturn = ((toReturn | (byte1 & 0xff)) << 8);
    toReturn = ((toReturn | (byte2 & 0xff)) << 8);
    toReturn = (toReturn | (byte3 & 0xff));
    return toReturn;
  }
}
