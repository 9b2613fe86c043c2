package com.zenvalin.mobile_sdk.media_client.media.video;

import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.frame.Mpeg4Frame;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264Decoder;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4Decoder;

import java.io.IOException;

/**
 * Base class for format-specific decoders that render into a Surface. Instances come from
 * createDecoder.
 */
public abstract class VideoDecoder {

    /**
     * Represents all supported formats for decoder.
     */
    public enum VideoFormat {
        H264, MJPEG, MPEG4, UNKNOWN;

        /**
         * Maps a frame to a format by its runtime class. Any other frame class gives UNKNOWN,
         * which createDecoder rejects.
         */
        public static VideoFormat getFromClass(Frame frame) {
            if (frame instanceof H264Frame) {
                return H264;
            } else if (frame instanceof JpegFrame) {
                return MJPEG;
            } else if (frame instanceof Mpeg4Frame) {
                return MPEG4;
            }

            return UNKNOWN;
        }
    }

    /**
     * Lowest result of {@link #decode(byte[])} that means the frame data
     * was successfully processed.
     */
    public static final int SUCCESSFUL_RESULT = 0;

    /**
     * Factory method for creating {@link VideoDecoder} objects according to the VideoFormat argument.
     *
     * @param videoFormat requested video format.
     * @param width       decoded frame's width. (unused for jpeg)
     * @param height      decoded frame's height. (unused for jpeg)
     * @param surface     decoder output surface.
     * @return specialized VideoDecoder object.
     * @throws MobileSdkError for unknown formats.
     */
    public static VideoDecoder createDecoder(VideoFormat videoFormat, int width, int height, Surface surface) throws MobileSdkError, IOException {
        // Width and height only reach the H264 and MPEG4 decoders. MJPEG receives a background
        // color resource instead.
        switch (videoFormat) {
            case H264: {
                return new H264Decoder(surface, width, height);
            }

            case MPEG4: {
                return new Mpeg4Decoder(surface, width, height);
            }

            case MJPEG: {
                int backgroundColorResourceId = android.R.color.black;
                return new MjpegDecoder(surface, backgroundColorResourceId);
            }

            // UNKNOWN and any unhandled value end up here.
            default: {
                throw new MobileSdkError(
                        2,
                        "InvalidVideoFormatException",
                        "Unsupported video format: " + videoFormat,
                        "");
            }
        }
    }

    /**
     * Checks if the frame decoding is successful by validating the return code
     * obtained from {@link #decode(byte[])} method.
     *
     * @param resultCode code obtained from {@link #decode(byte[])} method.
     * @return true if the frame data was successfully written to the surface.
     * False otherwise.
     */
    public static boolean isDecodeSucceeded(int resultCode) {
        // Zero and all positive values count as success. For example, 3 passes and -1 fails.
        return resultCode >= SUCCESSFUL_RESULT;
    }

    /**
     * Sets the specific configuration data to the decoder.
     *
     * @param configData String-representation of the configuration data.
     * @throws IOException if underlying decoder implementation throws IOException during
     *                     configuration.
     */
    public abstract void configure(String configData) throws IOException;

    /**
     * Writes the formatted data to the surface.
     *
     * @param data data according to the supported format.
     * @return non-negative value if the frame data was successfully written to the surface.
     * Negative value otherwise.
     */
    public abstract int decode(byte[] data);

    /**
     * Flushes the queue with data which should be written to the surface.
     */
    public abstract void flush();

    /**
     * Releases all internal data.
     */
    public abstract void release();
}
