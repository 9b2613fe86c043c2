/*
 * Decodes MPEG-4 video with MediaCodec's array-based buffer API, rendering each decoded frame to a
 * Surface. configure must run first to build and start the codec from the stream size and the
 * codec-specific bytes in formatInfo; decode then queues one input frame and releases at most one
 * output buffer per call. flush and release act on that same codec, logging rather than throwing
 * on illegal-state errors.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mpeg4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PreLollipopMpeg4Decoder extends VideoDecoder {

    private static final String TAG = "PreLollipopMpeg4Decoder";

    private static final String MIME = "video/mp4v-es";
    /**
     * MediaCodec timeouts are in microseconds, so 10000 waits at most 10 ms for a buffer.
     */
    private static final long DEQUEUE_TIMEOUT = 10000L; // 10ms
    private static final long PRESENTATION_TIMESTAMP = 0L;

    /**
     * Set by startCodec; decode and release use it without a null check, so configure must succeed
     * first.
     */
    private MediaCodec _codec;
    private MediaCodec.BufferInfo _bufferInfo;

    private int _width;
    private int _height;
    private Surface _surface;

    public PreLollipopMpeg4Decoder(Surface surface, int width, int height) {
        _surface = surface;
        _width = width;
        _height = height;
    }

    /**
     * Logs a readable name for a MediaCodecInfo color format constant, or the raw number when it
     * matches none of the cases.
     */
    private void printColorFormat(int colorFormat) {
        StringBuilder builder = new StringBuilder();
        builder.append("COLOR FORMAT: ");
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                builder.append("YUV 420 PACKED SEMI PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar:
                builder.append("YUV 422 PACKED SEMI PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                builder.append("YUV 420 PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                builder.append("YUV 420 PACKED PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                builder.append("YUV 420 SEMI PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                builder.append("QCOM YUV 420 SEMI PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar:
                builder.append("YUV 422 PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar:
                builder.append("YUV 422 PACKED PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar:
                builder.append("YUV 422 SEMI PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
                builder.append("YCbYCr");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb:
                builder.append("YCrYCb");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar:
                builder.append("YUV 411 PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar:
                builder.append("YUV 411 PACKED PLANAR");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved:
                builder.append("YUV 444 INTERLEAVED");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                builder.append("TI YUV 420 PACKED SEMI PLANAR");
                break;
            case 2141391876:
                builder.append("QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                builder.append("YUV 420 FLEXIBLE");
                break;
            default:
                builder.append("UNKNOWN; CODE: ");
                builder.append(colorFormat);
        }
        Log.d(TAG, builder.toString());
    }

    /**
     * Logs each listed key of the output format: a ClassCastException from getString means the
     * value is stored as a number, so it is read again with getInteger.
     */
    private void printFormat(MediaFormat mediaFormat) {
        List<String> keys = new ArrayList<>();
        keys.add("aac-profile");
        keys.add("bitrate");
        keys.add("channel-count");
        keys.add("channel-mask");
        keys.add("durationUs");
        keys.add("flac-compression-level");
        keys.add("max-input-size");
        keys.add("frame-rate");
        keys.add("mime");
        keys.add("sample-rate");
        keys.add("channel-count");
        keys.add("height");
        keys.add("width");
        keys.add("i-frame-interval");
        keys.add("color-format");
        for (String key : keys) {
            if (mediaFormat.containsKey(key)) {
                try {
                    String value = mediaFormat.getString(key);
                    Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + value);
                } catch (ClassCastException e) {
                    int value = mediaFormat.getInteger(key);
                    Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + value);
                }
            } else {
                Log.d(TAG, "MEDIA FORMAT DOESN'T CONTAIN: " + key);
            }
        }
        // The color-format value is then passed on for a named log line.
        int colorFormat = mediaFormat.getInteger("color-format");
        printColorFormat(colorFormat);
    }

    /**
     * There is no size fallback here: any configure or start failure ends in an IOException.
     */
    private void startCodec(Surface surface, int width, int height, String formatInfo) throws IOException {
        try {
            // An IOException from creating the decoder is not caught here and passes straight to
            // the caller.
            _codec = MediaCodec.createDecoderByType(MIME);
            _bufferInfo = new MediaCodec.BufferInfo();
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME, width, height);
            ByteBuffer codecSpecificData = ByteBuffer.wrap(Utils.parseHexBinary(formatInfo));
            // The bytes Utils.parseHexBinary returns for formatInfo are set as csd-0, the
            // codec-specific data the decoder needs before its first frame.
            mediaFormat.setByteBuffer("csd-0", codecSpecificData);

            Log.v(TAG, "startCodec()::Media format: " + mediaFormat);

            // Passing the surface makes the codec render decoded frames to it rather than
            // returning them as bytes.
            _codec.configure(mediaFormat, surface, null, 0);
            Log.v(TAG, "startCodec()::Configured");

            _codec.start();
            Log.v(TAG, "startCodec()::Started");

        } catch (IllegalStateException | IllegalArgumentException e) {
            if (_codec != null) {
                // The codec is released before the error is rethrown so a failed configure does
                // not hold codec resources.
                _codec.release();
            }
            throw new IOException(e);
        }
    }

    @Override
    public void configure(String formatInfo) throws IOException {
        startCodec(_surface, _width, _height, formatInfo);
    }

    @Override
    public int decode(byte[] data) {
        // get input buffer index and fill input buffer with video data
        int inputBufferIndex = _codec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        Log.d(TAG, "decode()::Input buffer index = " + inputBufferIndex);
        if (inputBufferIndex >= 0) {
            if (data != null) {
                Log.d(TAG, "decode()::Data size = " + data.length);
                // The buffer array is fetched on every call, so it always matches the codec's
                // current input buffers.
                ByteBuffer[] inputBuffers = _codec.getInputBuffers();
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    inputBuffer.put(data);
                }
                // The whole array is queued from offset 0, so data must hold exactly one complete
                // frame.
                _codec.queueInputBuffer(inputBufferIndex, 0, data.length, PRESENTATION_TIMESTAMP, 0);
            } else {
                Log.w(TAG, "decode()::Data is NULL");
                // Null data queues an empty buffer flagged END_OF_STREAM, telling the codec no
                // more input follows.
                _codec.queueInputBuffer(inputBufferIndex, 0, 0, PRESENTATION_TIMESTAMP, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        // get output buffer index
        int outputBufferIndex = _codec.dequeueOutputBuffer(_bufferInfo, DEQUEUE_TIMEOUT);
        Log.d(TAG, "decode()::Output buffer index=" + outputBufferIndex);
        if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Log.w(TAG, "decode()::No frames available");
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat outputFormat = _codec.getOutputFormat();
            printFormat(outputFormat);
        } else if (outputBufferIndex >= 0) {
            // Passing true renders this buffer to the surface; only this branch shows a frame.
            _codec.releaseOutputBuffer(outputBufferIndex, true);
        }
        // The flags come from the BufferInfo that dequeueOutputBuffer fills, and report when the
        // codec has emitted the end of the stream.
        if ((_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.w(TAG, "decodeUsingOldAPI()::End of stream");
        }
        // Any value of 0 or more means a frame was rendered, while negative values are MediaCodec
        // INFO_ codes such as INFO_TRY_AGAIN_LATER.
        return outputBufferIndex;
    }

    @Override
    public void flush() {
        if (_codec == null) {
            return;
        }
        try {
            // Flushing drops queued input and pending output but keeps the codec configured; an
            // IllegalStateException is logged, not thrown.
            _codec.flush();
            Log.v(TAG, "flush()::Done");
        } catch (IllegalStateException e) {
            Log.e(TAG, "flush()::Failed: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        try {
            // Unlike flush, this assumes configure created _codec, and if flush throws, stop is
            // skipped while release below still runs.
            _codec.flush();
            Log.v(TAG, "release()::Flushed");
            _codec.stop();
            Log.v(TAG, "release()::Stopped");
        } catch (IllegalStateException e) {
            Log.e(TAG, "release()::Failed: " + e.getMessage());
        }
        _codec.release();
        Log.v(TAG, "release()::Done");
    }
}
