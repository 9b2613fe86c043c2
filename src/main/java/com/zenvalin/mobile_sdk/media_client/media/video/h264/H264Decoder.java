/*
 * Decodes H264 through an Android MediaCodec that renders straight to the given Surface. The
 * constructor creates and starts the codec, retrying with fixed fallback dimensions after a
 * recoverable failure, and releases the codec if startup fails. Each decode() call feeds at most
 * one input buffer and drains at most one output buffer. It returns the output index, so a
 * negative value means nothing was rendered. flush() and release() log codec state errors instead
 * of throwing.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class H264Decoder extends VideoDecoder {

    private static final String TAG = "H264Decoder";

    private static final String MIME = "video/avc";
    private static final int WIDTH_SAFE = 640;
    private static final int HEIGHT_SAFE = 1138;
    /**
     * MediaCodec dequeue timeouts are in microseconds, so each wait in decode() lasts up to 10 ms.
     */
    private static final long DEQUEUE_TIMEOUT = 10000L;
    private static final long PRESENTATION_TIMESTAMP = 0L;

    private final MediaCodec _codec;
    private final MediaCodec.BufferInfo _bufferInfo;

    public H264Decoder(Surface surface, int width, int height) throws IOException {
        try {
            _codec = MediaCodec.createDecoderByType(MIME);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException(e);
        }

        _bufferInfo = new MediaCodec.BufferInfo();
        try {
            startCodec(surface, width, height);
        } catch (IOException | RuntimeException e) {
            _codec.release();
            throw e;
        }
    }

    /**
     * Logs a readable label for a color format code; any code not listed is logged as UNKNOWN with
     * its raw number.
     */
    private void printColorFormat(int colorFormat) {
        StringBuilder builder = new StringBuilder();

        builder.append("COLOR FORMAT: ");
        switch (colorFormat) {
        case 17:
            builder.append("YUV 411 PLANAR");
            break;
        case 18:
            builder.append("YUV 411 PACKED PLANAR");
            break;
        case 19:
            builder.append("YUV 420 PLANAR");
            break;
        case 20:
            builder.append("YUV 420 PACKED PLANAR");
            break;
        case 21:
            builder.append("YUV 420 SEMI PLANAR");
            break;
        case 22:
            builder.append("YUV 422 PLANAR");
            break;
        case 23:
            builder.append("YUV 422 PACKED PLANAR");
            break;
        case 24:
            builder.append("YUV 422 SEMI PLANAR");
            break;
        case 25:
            builder.append("YCbYCr");
            break;
        case 26:
            builder.append("YCrYCb");
            break;
        case 39:
            builder.append("YUV 420 PACKED SEMI PLANAR");
            break;
        case 40:
            builder.append("YUV 422 PACKED SEMI PLANAR");
            break;
        case 29:
            builder.append("YUV 444 INTERLEAVED");
            break;
        case 2130706688:
            builder.append("TI YUV 420 PACKED SEMI PLANAR");
            break;
        case 2141391872:
            builder.append("QCOM YUV 420 SEMI PLANAR");
            break;
        case 2141391876:
            builder.append("QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
            break;
        case 2135033992:
            builder.append("YUV 420 FLEXIBLE");
            break;
        default:
            builder.append("UNKNOWN; CODE: ");
            builder.append(colorFormat);
            break;
        }
        Log.d(TAG, builder.toString());
    }

    /**
     * Logs each listed key as present with its value or as absent, then logs the color format
     * label.
     */
    private void printFormat(MediaFormat format) {

        List<String> keys = new ArrayList<>();

        keys.add(MediaFormat.KEY_AAC_PROFILE);
        keys.add(MediaFormat.KEY_BIT_RATE);
        keys.add(MediaFormat.KEY_CHANNEL_COUNT);
        keys.add(MediaFormat.KEY_CHANNEL_MASK);
        keys.add(MediaFormat.KEY_DURATION);
        keys.add(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
        keys.add(MediaFormat.KEY_MAX_INPUT_SIZE);
        keys.add(MediaFormat.KEY_FRAME_RATE);
        keys.add(MediaFormat.KEY_MIME);
        keys.add(MediaFormat.KEY_SAMPLE_RATE);
        keys.add(MediaFormat.KEY_CHANNEL_COUNT);
        keys.add(MediaFormat.KEY_HEIGHT);
        keys.add(MediaFormat.KEY_WIDTH);
        keys.add(MediaFormat.KEY_I_FRAME_INTERVAL);
        keys.add(MediaFormat.KEY_COLOR_FORMAT);

        for (String key : keys) {
            if (format.containsKey(key)) {
                try {

                    // getString throws ClassCastException for keys stored as integers, so the
                    // catch below reads the value again as an integer.
                    Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + format.getString(key));

                } catch (ClassCastException ce) {

                    Log.d(TAG, "MEDIA FORMAT CONTAINS: " + key + " == " + format.getInteger(key));

                }

            } else {

                Log.d(TAG, "MEDIA FORMAT DOESN'T CONTAIN: " + key);

            }
        }

        printColorFormat(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));

    }

    @TargetApi(21)
    private void startCodec(Surface surface, int width, int height) throws IOException {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            Log.v(TAG, "startCodec()::Media format: " + format);

            _codec.configure(format, surface, null, 0);
            Log.v(TAG, "startCodec()::Configured");

            _codec.start();
            Log.v(TAG, "startCodec()::Started");
        } catch (MediaCodec.CodecException e) {
            Log.e(TAG, "startCodec()::Failed", e);
            // Non-recoverable errors end startup, and the constructor then releases the codec.
            if (!e.isRecoverable()) {
                throw new IOException(e);
            }

            Log.v(TAG, "startCodec()::Retrying...");
            // The codec is stopped so it can be configured again. The retry ignores the requested
            // size and recurses again if another recoverable error occurs.
            _codec.stop();
            startCodec(surface, WIDTH_SAFE, HEIGHT_SAFE);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void configure(String configData) throws IOException {}

    @Override
    @TargetApi(21)
    public int decode(byte[] data) {

        int inputBufferIndex = _codec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        Log.d(TAG, "decode()::Input buffer index = " + inputBufferIndex);

        // If no input buffer frees up within the timeout, the data is dropped for this call, but
        // an output buffer is still drained below.
        if (inputBufferIndex >= 0) {
            if (data != null) {
                Log.d(TAG, "decode()::Data size = " + data.length);

                ByteBuffer buffer = _codec.getInputBuffer(inputBufferIndex);
                if (buffer != null) {
                    // clear() resets position and limit so put() writes from offset 0, which
                    // matches the offset passed to queueInputBuffer.
                    buffer.clear();
                    buffer.put(data);
                }

                _codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        data.length,
                        PRESENTATION_TIMESTAMP,
                        0);

            } else {
                Log.w(TAG, "decode()::Data is NULL");
                // Null data is sent as an empty buffer flagged as end of stream, which tells the
                // codec that no more input follows.
                _codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        0,
                        PRESENTATION_TIMESTAMP,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }

        // Output is drained once per call, so a frame may appear on a later call than the one that
        // fed it.
        int index = _codec.dequeueOutputBuffer(_bufferInfo, DEQUEUE_TIMEOUT);
        Log.d(TAG, "decode()::Output buffer index = " + index);
        if (index >= 0) {
            long renderTimestampNs = 0L;
            // Passing a timestamp selects the overload that renders the buffer to the surface
            // before returning it to the codec.
            _codec.releaseOutputBuffer(index, renderTimestampNs);
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = _codec.getOutputFormat();
            printFormat(newFormat);
        }

        // Negative results such as INFO_TRY_AGAIN_LATER or INFO_OUTPUT_FORMAT_CHANGED make
        // isDecodeSucceeded() false even when the input was queued.
        return index;
    }

    @Override
    public void flush() {
        // Drops all queued input and pending output; if the codec is in the wrong state, the error
        // is only logged.
        try {
            _codec.flush();
            Log.v(TAG, "flush()::Done");
        } catch (IllegalStateException e) {
            Log.e(TAG, "flush()::Failed: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        try {
            _codec.flush();
            Log.v(TAG, "release()::Flushed");

            _codec.stop();
            Log.v(TAG, "release()::Stopped");
        } catch (IllegalStateException e) {
            Log.e(TAG, "release()::Failed: " + e.getMessage());
        }

        // Runs even if flush or stop failed, so the codec's resources are freed; the decoder
        // cannot be used after this.
        _codec.release();
        Log.v(TAG, "release()::Done");
    }
}
