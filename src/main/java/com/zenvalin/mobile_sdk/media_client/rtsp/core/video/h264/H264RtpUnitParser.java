/*
 * Rebuilds H.264 NAL units from RTP payloads and returns each one as a frame prefixed with the
 * bytes 0, 0, 1. parseRtpUnit reads the type in the first payload byte. Type 28 (FU-A) appends
 * fragments to _frameDataBuffer across calls until the end fragment arrives; type 24 (STAP-A)
 * splits one payload into several frames at once; types below 24 are single NAL units; any other
 * type is only logged. Because fragments are appended in arrival order, calls for one stream must
 * come in packet order. Parameter sets from the fmtp sprop-parameter-sets value are decoded at
 * construction and placed ahead of the first non-empty result.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class H264RtpUnitParser extends AbstractRtpUnitParser {
    private static final String LOG_TAG = "H264RtpUnitParser";
    /**
     * Number of bytes of the NAL unit assembled so far; 0 means none is in progress, which both
     * the FU-A path and the single-unit path test.
     */
    protected int _frameDataBufferOffset;
    /**
     * Starts at 50000 bytes and grows in 50000-byte steps, keeping its contents, whenever a
     * payload would not fit.
     */
    protected byte[] _frameDataBuffer;
    protected Frame[] _parameterSets;
    /**
     * Set once the first non-empty frame list is produced, so the parameter sets are prepended
     * only that one time.
     */
    protected boolean _firstFrameFinished = false;

    public H264RtpUnitParser(int channelNumber, int payloadType, FmtpData fmtp) {
        super(channelNumber, payloadType, fmtp);
        this._frameDataBuffer = new byte[50000];
        if(fmtp != null) {
            this.parseFmtp(fmtp);
        }

    }

    // Prepends the Annex B start code to a raw NAL unit
    private Frame createFrame(byte[] nal, long timestamp, int streamId, int channelNumber) {
        byte[] data = new byte[]{(byte)0, (byte)0, (byte)1};
        byte[] h264Frame = new byte[nal.length + data.length];
        System.arraycopy(data, 0, h264Frame, 0, data.length);
        System.arraycopy(nal, 0, h264Frame, data.length, nal.length);
        H264Frame frame = new H264Frame(h264Frame, streamId, channelNumber, -1, timestamp);
        return frame;
    }

    /**
     * Maps a nal_ref_idc of 0 to 1 and passes 1 to 3 unchanged. It is called only when rebuilding
     * the header of a fragmented unit, so that header never carries 0.
     */
    public int checkNalRefIdc(int nri) {
        return nri == 0?1:nri;
    }

    public Frame[] getParameters() {
        return this._parameterSets;
    }

    /**
     * Splits sprop-parameter-sets on commas, Base64-decodes each item with default flags, and
     * wraps each one in a frame with stream and channel -1. A second call replaces the stored
     * array. Returns false, leaving any earlier sets in place, when the parameter is absent.
     */
    public boolean parseFmtp(FmtpData fmtp) {
        String spropParams = fmtp.getFirst("sprop-parameter-sets");
        if(spropParams != null) {
            Log.d("H264RtpUnitParser", "sprop params: " + spropParams);
            String[] paramSetStringBaseArray = spropParams.split(",");
            this._parameterSets = new Frame[paramSetStringBaseArray.length];

            for(int paramSetIndex = 0; paramSetIndex < paramSetStringBaseArray.length; ++paramSetIndex) {
                byte[] parameterSetAsArray = Base64.decode(paramSetStringBaseArray[paramSetIndex], 0);
                this._parameterSets[paramSetIndex] = this.createFrame(parameterSetAsArray, System.currentTimeMillis(), -1, -1);
            }

            return true;
        } else {
            return false;
        }
    }

    public List<Frame> parseRtpUnit(byte[] rtpUnit, int channelNumber, int payloadType, int packetSequenceNumber, long timestamp, boolean isMetastream) throws IOException {
        int unitLength = rtpUnit.length;
        boolean payloadComplete = false;
        ArrayList frames = new ArrayList();

        try {
            // Example: offset 49000 and a 1400-byte payload need 50400 bytes, so one pass grows
            // the buffer to 100000. A payload larger than 50000 bytes needs several passes.
            while(this._frameDataBufferOffset + unitLength > this._frameDataBuffer.length) {
                byte[] lockBuffer = this._frameDataBuffer;
                synchronized(lockBuffer) {
                    byte[] newFrameDataBuffer = new byte[this._frameDataBuffer.length + 50000];
                    System.arraycopy(this._frameDataBuffer, 0, newFrameDataBuffer, 0, this._frameDataBuffer.length);
                    Log.d("H264RtpUnitParser", "increased buffer size with 50k");
                    this._frameDataBuffer = newFrameDataBuffer;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d("H264RtpUnitParser", "Read Fully: " + this._frameDataBufferOffset + ", " + unitLength);
            throw e;
        }

        byte nalHeader = rtpUnit[0];
        // The byte is signed, but masking after each shift keeps only the wanted bits: 0x7C gives
        // F 0, nri 3 and type 28.
        int forbiddenZeroBit = nalHeader >> 7 & 1;
        int nalRefIdc = nalHeader >> 5 & 3;
        int nalUnitType = nalHeader & 31;
        if(forbiddenZeroBit != 0) {
            throw new IOException("NAL Unit Octet problem, forbidden_zero_bit not 0");
        } else {
            Log.d("H264RtpUnitParser", "f: " + forbiddenZeroBit + ", nri: " + nalRefIdc + ", type: " + nalUnitType);
            if(nalUnitType == 28) {
                // FU-A: one NAL unit split across several packets
                Log.d("H264RtpUnitParser", "FU-A ");
                // The FU header is byte 1; its top bits are start, end and reserved, and its low
                // five bits hold the type of the fragmented unit. For 0x85, start is 1, end is 0
                // and the type is 5.
                byte fuHeader = rtpUnit[1];
                int isFirst = fuHeader >> 7 & 1;
                int isLast = fuHeader >> 6 & 1;
                int res = fuHeader >> 5 & 1;
                int nalUnitType2 = fuHeader & 31;
                if(res != 0) {
                    throw new IOException("FU header problem, reserved bit not 0");
                }

                Log.d("H264RtpUnitParser", "s: " + isFirst + ", e: " + isLast + ", r: " + res + ", type2: " + nalUnitType2);
                if(isFirst == 1) {
                    // A start fragment begins a new NAL unit; a partial one whose end was lost is dropped
                    this._frameDataBufferOffset = 0;
                    // Rebuilds the original NAL header from the FU header's type and the
                    // indicator's nri. Type 5 with nri 3 gives 0x65, which becomes the first
                    // buffered byte.
                    byte data = (byte)((byte)nalUnitType2 | (byte)(this.checkNalRefIdc(nalRefIdc) << 5));
                    this._frameDataBuffer[this._frameDataBufferOffset++] = data;
                    Log.d("H264RtpUnitParser", "nal header: " + Integer.toBinaryString(data));
                } else if(this._frameDataBufferOffset == 0) {
                    // Continuation fragment without its start; drop it
                    Log.w("H264RtpUnitParser", "FU-A fragment without start fragment, dropped");
                    return frames;
                }

                // Fragment data starts after the indicator and the FU header, so two bytes are
                // skipped on every fragment.
                System.arraycopy(rtpUnit, 2, this._frameDataBuffer, this._frameDataBufferOffset, unitLength - 2);
                this._frameDataBufferOffset += unitLength - 2;
                // Only the end fragment completes the unit; until then the bytes stay buffered and
                // this call emits nothing for them.
                if(isLast == 1) {
                    payloadComplete = true;
                } else {
                    payloadComplete = false;
                }
            } else if(nalUnitType == 24) {
                // STAP-A: several NAL units, each preceded by a 16-bit size
                Log.d("H264RtpUnitParser", "STAP_A ");

                // Walks the size-prefixed units after the one-byte STAP-A header. Example: a
                // 19-byte payload holding sizes 10 and 4 takes remaining from 18 to 16 to 6 for
                // the first unit, then to 4 and 0 for the second, giving two frames with the same
                // timestamp.
                int remaining = unitLength - 1;
                int nal_unit = 1;
                while(remaining > 0) {
                    if(remaining < 2) {
                        throw new IOException("STAP-A problem, unit truncated before NAL size");
                    }

                    int nalSize = ByteOperations.toInt(rtpUnit[nal_unit], rtpUnit[nal_unit + 1]);
                    Log.d("H264RtpUnitParser", "nalSize: " + nalSize);
                    remaining -= 2;
                    nal_unit += 2;
                    if(nalSize <= 0 || nalSize > remaining) {
                        throw new IOException("STAP-A problem, NAL size " + nalSize + " does not fit remaining " + remaining + " bytes");
                    }

                    byte[] destSize = new byte[nalSize];
                    System.arraycopy(rtpUnit, nal_unit, destSize, 0, nalSize);
                    remaining -= nalSize;
                    nal_unit += nalSize;
                    H264Frame.NalUnitType nalUnitType1 = H264Frame.NalUnitType.getFromId(destSize[0] & 31);
                    // AUD and SEI units are not emitted; every other type becomes its own frame.
                    // This path never touches the shared buffer, so payloadComplete stays false.
                    if(nalUnitType1 != H264Frame.NalUnitType.AUD && nalUnitType1 != H264Frame.NalUnitType.SEI) {
                        frames.add(this.createFrame(destSize, timestamp, channelNumber, payloadType));
                    } else if(nalUnitType1 == H264Frame.NalUnitType.SEI) {
                        Log.d("H264RtpUnitParser", "  STAP_A: unit type is SEI. Ignored");
                    }
                }
            } else if(nalUnitType >= 24) {
                Log.d("H264RtpUnitParser", "strange type found: " + nalUnitType);
            } else {
                Log.d("H264RtpUnitParser", "SINGLE FRAME ");
                // A nonzero offset means an FU-A unit whose end fragment never came. Its bytes are
                // discarded so that the single unit starts at index 0.
                if(this._frameDataBufferOffset != 0) {
                    Log.w("H264RtpUnitParser", "Unfragmented frame with offset > 0 found: " + this._frameDataBufferOffset);
                    this._frameDataBufferOffset = 0;
                }

                this._frameDataBuffer[this._frameDataBufferOffset++] = rtpUnit[0];

                try {
                    System.arraycopy(rtpUnit, 1, this._frameDataBuffer, this._frameDataBufferOffset, unitLength - 1);
                } catch (IndexOutOfBoundsException e) {
                    throw e;
                }

                this._frameDataBufferOffset += unitLength - 1;
                payloadComplete = true;
            }

            if(payloadComplete) {
                // Copies exactly the assembled bytes, since the buffer is larger and is reused.
                byte[] frameData = new byte[this._frameDataBufferOffset];
                System.arraycopy(this._frameDataBuffer, 0, frameData, 0, frameData.length);
                // For a metastream the completed unit is only logged and no frame is produced.
                if(isMetastream) {
                    Log.d("H264RtpUnitParser", "frame is metastream, parse SEI");
                } else {
                    H264Frame.NalUnitType frameNalHeader = H264Frame.NalUnitType.getFromId(frameData[0] & 31);
                    if(frameNalHeader != H264Frame.NalUnitType.AUD && frameNalHeader != H264Frame.NalUnitType.SEI) {
                        frames.add(this.createFrame(frameData, timestamp, channelNumber, payloadType));
                    }
                }

                // After the reset, the next unit starts from an empty buffer.
                this._frameDataBufferOffset = 0;
            }

            // The parameter sets are inserted at indices 0 to n-1, ahead of this call's frames.
            // They take this packet's timestamp in place of the one set in parseFmtp. The flag is
            // set even when no sets were parsed.
            if(frames.size() > 0 && !this._firstFrameFinished) {
                Log.d("H264RtpUnitParser", "first video frame completed, precatinate parameter frames");
                this._firstFrameFinished = true;
                if(this._parameterSets != null) {
                    for(int paramSetIndex = 0; paramSetIndex < this._parameterSets.length; ++paramSetIndex) {
                        this._parameterSets[paramSetIndex].setTimestamp(timestamp);
                        frames.add(paramSetIndex, this._parameterSets[paramSetIndex]);
                    }
                }
            }

            return frames;
        }
    }
}
