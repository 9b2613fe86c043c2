/*
 * Parses AAC-LC audio carried in mpeg4-generic RTP payloads. The constructor reads the AU header
 * bit widths and the hex audio config from the SDP fmtp data, accepts only audio object type 2,
 * and derives a fixed per-frame duration in milliseconds. parseRtpUnit then reads the 16-bit
 * AU-headers-length field and decodes the size and index of the first AU header. It emits one
 * frame built from every byte after the headers, and rejects packets whose first AU size does not
 * cover that whole remainder. Both bit-selection helpers read big-endian bit fields counted from
 * the most significant bit of the first byte.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.audio;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.AacLcAudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.audio.aac.AacLcAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Mpeg4GenericRtpUnitParser extends AbstractRtpUnitParser {

	private static final String LOG_TAG = "Mpeg4GenericRtpUnitPars";

	protected int _sizeLength;
	protected int _indexLength;
	protected int _indexDeltaLength;
	protected String _mediaPayloadConfig;

	protected AacLcAudioFormatInfo _formatInfo;
	protected int _samplesPerPacket;

	protected int _duration;


	public Mpeg4GenericRtpUnitParser(int sampleRate, int bitRate, FmtpData fmtpData) throws IOException {
		super(sampleRate, bitRate, fmtpData);

		// Both widths are required to locate fields in the AU header, so a stream missing either
		// is rejected before the config is touched.
		if(!fmtpData.containsKey("sizeLength") || !fmtpData.containsKey("indexLength"))
			throw new IOException("non-implemented AAC-hbr format");

		_sizeLength = Integer.parseInt(fmtpData.getFirst("sizeLength"));
		_indexLength = Integer.parseInt(fmtpData.getFirst("indexLength"));
		// Optional; the field stays 0 when the key is absent.
		if(fmtpData.containsKey("indexDeltaLength"))
			_indexDeltaLength = Integer.parseInt(fmtpData.getFirst("indexDeltaLength"));
		_mediaPayloadConfig = fmtpData.getFirst("config");

		// The config is a hex string decoded to an integer and packed into two bytes, so only the
		// first 16 bits of the config are kept.
		byte[] configBytes = ByteOperations.to2ByteArray(Integer.decode("0x"+_mediaPayloadConfig));

		// The top 5 bits give the MPEG-4 audio object type. For example, a first config byte of
		// 0x12 is 00010010, and its top five bits 00010 give 2.
		int audioTypeID = selectBitsFromBytes(configBytes, 0, 5);
		Log.d(LOG_TAG, "audioTypeID: "+audioTypeID);

		if(audioTypeID != 2)
			throw new IOException("audio codec not implemented with ID: "+audioTypeID);

		_formatInfo = AacLcAudioFormatInfo.parseConfig(configBytes);
		_samplesPerPacket = _formatInfo.getSamplesPerBlock();
		// The duration is truncated to whole milliseconds. For example, 1024 samples at 48000 Hz
		// give 21.33, stored as 21.
		_duration = (int)(((float)_samplesPerPacket/_sampleRate)*1000);

		Log.d(LOG_TAG, "found duration: "+_duration);

	}

	/**
	 * Lifts the byte to 0..255, shifts the wanted field down to bit 0 and masks bitLenght bits.
	 * For example, 0x12 with startBit 0 and length 5 becomes 0x12 >> 3 = 2, masked with 31, which
	 * gives 2. An oversized range is only logged.
	 */
	private int selectBitsFromByte(byte value, int startBit, int bitLenght) {
		int valueInt = value;
		if(valueInt < 0)
			valueInt += 256;

		if(startBit + bitLenght > 8)
			Log.e(LOG_TAG, "startBit: "+startBit + " + bitLenght: "+bitLenght + " is greater than byte size");

		return (valueInt >> (8 - startBit - bitLenght)) & ((int)Math.pow(2, bitLenght)-1);
	}

	/**
	 * Reads a field of up to 16 bits that may span bytes. It takes the rest of the first byte,
	 * then whole middle bytes, then the top bits of the last byte. For example, with start 0 and
	 * length 13 it takes all of byte 0, leaving 5 bits, and returns (byte0 << 5) plus the top 5
	 * bits of byte 1.
	 */
	private int selectBitsFromBytes(byte[] buffer, int startBit, int bitLenght) {
		if(bitLenght > 16)
			Log.e(LOG_TAG, "getBitValue does not support bitLenght value greater than 16" );

		int startByte = (int)Math.floor((float)startBit/8);
		// This is computed from the bit just past the field, so a field that ends exactly on a
		// byte boundary, such as start 0 and length 8, takes the multi-byte path. The final step
		// then adds a 0-bit field.
		int endByte = (int)Math.floor((float)(startBit+bitLenght)/8);
		int startByteOffset = startBit % 8;

		if(startByte == endByte) {
			return selectBitsFromByte(buffer[startByte], startBit%8, bitLenght);
		}
		else {
			int value = 0;
			for(int i = startByte; i < buffer.length; i++) {
				if(i==startByte) {
					value += selectBitsFromByte(buffer[i], startByteOffset, 8 - startByteOffset);
					bitLenght -= (8 - startByteOffset);
				}
				else if(bitLenght <= 8) {
					// Last byte: room is made for the remaining bits, which are then taken from
					// the top of this byte.
					return (value << bitLenght) + selectBitsFromByte(buffer[i], 0, bitLenght);
				}
				else {
					value <<= 8;
					int valueInt = buffer[i];
					if(valueInt < 0)
						valueInt += 256;
					value += valueInt;
					bitLenght -= 8;
				}
			}

			// Reached only when the buffer ends before the field is complete; the bits gathered so
			// far are returned.
			return value;
		}
	}

	public AudioFormatInfo getAudioFormatInfo() {
		return _formatInfo;
	}

	@Override
	public Frame[] getParameters() {
		return null;
	}

	@Override
	public List<Frame> parseRtpUnit(byte[] payload, int headerOffset,
			int headerLength, int sequenceNumber, long timestamp,
			boolean marker) throws IOException {
		List<Frame> result = new ArrayList<Frame>();
		Log.d(LOG_TAG, "RTP payload size: "+payload.length);

		if(payload.length < 2)
			throw new IOException("RTP payload too short for AU headers length: "+payload.length);

		// The first two bytes give the total AU header length in bits.
		int AU_headers_lenght = ByteOperations.toInt(payload[0], payload[1]);
		Log.d(LOG_TAG, "AU_headers_lenght: "+AU_headers_lenght);

		// The headers must hold at least one size field and one index field.
		if(AU_headers_lenght < _sizeLength + _indexLength)
			throw new IOException("AU headers length too small: "+AU_headers_lenght);

		// Rounded up to whole bytes: 16 bits give 2 bytes, and 13 bits also give 2.
		int headersLenghtInBytes = (int)Math.ceil((float)AU_headers_lenght/8);
		if(headersLenghtInBytes > payload.length - 2)
			throw new IOException("AU headers length exceeds RTP payload: "+AU_headers_lenght);
		byte[] AU_headers = new byte[headersLenghtInBytes];
		System.arraycopy(payload, 2, AU_headers, 0, headersLenghtInBytes);
		// Only the first AU header is decoded. The access unit data begins right after all the
		// header bytes.
		int AUsize1 = selectBitsFromBytes(AU_headers, 0, _sizeLength);
		int AUindex1 = selectBitsFromBytes(AU_headers, _sizeLength, _indexLength);
		Log.d(LOG_TAG, "AUsize1: "+AUsize1+" AUindex1: "+AUindex1);

		int payloadOffset = 2 + headersLenghtInBytes;
		Log.d(LOG_TAG, "headersLenghtInBytes: "+headersLenghtInBytes);
		Log.d(LOG_TAG, "payloadOffset: "+payloadOffset);


		int size = payload.length - payloadOffset;

		// The first AU size must equal the remaining byte count exactly. For example, a 300-byte
		// payload with 16 header bits has its data at offset 4, leaving 296 bytes, so AUsize1 must
		// be 296.
		if(AUsize1 != size)
			throw new IOException("More than one AU unit present in RTP packet. This functionality is not implemented.");

		byte[] frame_data = new byte[size];
		System.arraycopy(payload, payloadOffset, frame_data, 0, size);
		// A failure to build the frame is logged and swallowed, so the caller gets an empty list
		// instead of an exception.
		try{
			AacLcAudioFrame audioFrame = new AacLcAudioFrame(frame_data, _duration, timestamp, _sampleRate, _bitRate);
			result.add(audioFrame);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error while parsing frame", e);
		}

		return result;
	}

}
