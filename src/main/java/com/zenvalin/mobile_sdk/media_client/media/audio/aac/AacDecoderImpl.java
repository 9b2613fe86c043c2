/*
 * Decodes AAC-LC audio on Android through a MediaCodec, one encoded packet per call. Each
 * constructor stores a format object through setup: one given directly, one built from frame, rate
 * and channel numbers, or one parsed from a two-byte config. init turns the format into a
 * MediaFormat carrying the config bytes as csd-0, starts the codec and moves the state from Off to
 * Ready. offer feeds one buffer and returns at most one decoded buffer, and release stops the
 * codec and goes back to Off, so init can run again.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacDecoderImpl extends AudioDecoder {
    /* DEFINITIONS */
    private static final String LOG_TAG = "AacDecoderImpl";
    private static final boolean VERBOSE = false;
    /**
     * A single zero-length array is returned whenever decode yields no audio, so callers must
     * treat an empty result as "nothing yet" rather than as an error.
     */
    private static final byte[] EMPTY_BUFFER = new byte[0];
    /**
     * MediaCodec reads the AudioSpecificConfig bytes for AAC from this key.
     */
    private static final String KEY_CSD_0 = "csd-0";

    /* PRIVATE FIELDS */
    private MediaCodec _mediaCodec;
    /**
     * Moves between Off, Ready and Error. The offer, init and release methods branch on it.
     */
    private CustomCodec.State mState;
    private AacLcAudioFormatInfo mAacLcAudioFormatInfo;
    /**
     * Separates the two Error causes. When false, the format was missing, and init and offer throw
     * a MobileSdkError. When true, codec startup failed, and they throw IllegalStateException.
     */
    private boolean mAudioFormatIsValid = true;

    /* STATIC */
    /* MediaCodec aac decoder */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static byte[] decode(byte[] buffer, MediaCodec mediaCodec) {
        try {
            /* get buffer to fill in */
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);

            /* fill input with encoded data */
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
                /* provide data for decoding */
                if (buffer != null) {
                    inputBuffer.clear();
                    inputBuffer.put(buffer);
                    // Every packet is queued with presentation time 0 and no flags.
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.length, 0, 0);
                }
                else{
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }

            /* retrieve decoded data from codec */
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Only one output buffer is taken per call, so decoded audio can trail the input by
            // one or more calls. A format or buffer-change event yields an empty result for that
            // call, and the next call fetches the buffer array again before dequeuing.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);
            /* check results */
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                /* no output available yet */
            }
            else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mediaCodec.getOutputBuffers();
            }
            else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mediaCodec.getOutputFormat();
            }
            else if (outputBufferIndex >= 0) {
                /* populate byte array with decoded data */
                byte[] outdata = new byte[info.size];
                ByteBuffer bb = outputBuffers[outputBufferIndex];
                bb.get(outdata);
                bb.clear();

                /* create new buffer which will be returned */
                byte[] cpy = new byte[outdata.length];
                System.arraycopy(outdata, 0, cpy, 0, outdata.length);
                /* release for next round */
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                return cpy;
            }
        }
        catch (IllegalStateException e) {
            Log.e(LOG_TAG, "EXCEPTION: " + e.toString());
            e.printStackTrace();
        }
        return EMPTY_BUFFER;
    }

    /* PRIVATE */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private MediaFormat prepareMediaFormat() throws IOException {
        MediaFormat result = new MediaFormat();
        result.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        result.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mAacLcAudioFormatInfo.getChannels());
        result.setInteger(MediaFormat.KEY_SAMPLE_RATE, mAacLcAudioFormatInfo.getSampleRate());
        result.setByteBuffer(KEY_CSD_0, ByteBuffer.wrap(mAacLcAudioFormatInfo.writeConfig()));
        return result;
    }

    /**
     * A null format puts the object in Error with mAudioFormatIsValid false, and no codec is ever
     * created.
     */
    private void setup(AacLcAudioFormatInfo audioFormatInfo) {
        if (audioFormatInfo == null) {
            mAudioFormatIsValid = false;
            mState = State.Error;
            return;
        }
        mState = State.Off;
        _mediaCodec = null;
        mAacLcAudioFormatInfo = audioFormatInfo;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static MediaCodec startMediaCodec(MediaFormat mediaFormat) throws IOException {
        // createDecoderByType can throw IOException, which is passed on. If configure or start
        // fails, the codec is released before rethrowing so its native resources are not held.
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            mediaCodec.configure(mediaFormat, null, null, 0 /* 0=decoder */);
            mediaCodec.start();
        }
        catch (RuntimeException e) {
            mediaCodec.release();
            throw e;
        }
        return mediaCodec;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private synchronized void stopMediaCodec() {
        try {
            if (_mediaCodec != null) {
                _mediaCodec.stop();
                _mediaCodec.release();
                _mediaCodec = null;
            }
        }
        catch (IllegalStateException e) {
            Log.e(LOG_TAG, "stopMediaCodec: ", e);
            _mediaCodec = null;
        }
    }

    /* PUBLIC CONSTRUCTORS */
    public AacDecoderImpl(byte[] configData) throws IOException {
        super();
        // Only a config of exactly two bytes is parsed; any other length or null leads to Error. A
        // parse IOException, such as a non-LC object type, escapes the constructor.
        if(configData != null && configData.length == 2){
            setup(AacLcAudioFormatInfo.parseConfig(configData));
        }
        else{
            setup(null);
        }
    }

    public AacDecoderImpl(int numPacketSamples, int sampleRate, int channels){
        super();
        setup(new AacLcAudioFormatInfo(numPacketSamples, sampleRate, channels));
    }

    public AacDecoderImpl(AacLcAudioFormatInfo aacLcAudioFormatInfo){
        super();
        setup(aacLcAudioFormatInfo);
    }

    /* PUBLIC */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void flush() {
        // Does nothing before init or after release. Flush errors are only logged, and the state
        // is left unchanged.
        if(_mediaCodec == null){
            return;
        }
        try {
            _mediaCodec.flush();
        }
        catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void init() throws IllegalStateException, MobileSdkError {
        /* only works in these states... */
        switch(mState) {
            case Error:
                if(mAudioFormatIsValid) {
                    throw new IllegalStateException();
                }
                else{
                    throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
                }
            case Off:
                // Any exception from preparing or starting the codec moves to Error with the
                // format still marked valid. Later init and offer calls then throw
                // IllegalStateException until the object is replaced.
                try {
                    MediaFormat mediaFormat = prepareMediaFormat();
                    _mediaCodec = startMediaCodec(mediaFormat);
                    mState = State.Ready;
                    Log.v(LOG_TAG, "done!");
                }
                catch(Exception e){
                    mState = State.Error;
                    Log.e(LOG_TAG, "failed to create codec!");
                    Log.e(LOG_TAG, "EXCEPTION: " + e);
                }
                break;
            // A repeated init is ignored, so the running codec is kept.
            case Ready:
                Log.w(LOG_TAG, "already initialized and ready, skip!");
                break;
            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }
    }

    @Override
    public byte[] offer(byte[] input) throws IllegalStateException, MobileSdkError {
        /* only works in these states... */
        switch(mState){
            case Error:
                if(mAudioFormatIsValid) {
                    throw new IllegalStateException();
                }
                else{
                    throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
                }
            // Before init, input is dropped and a fresh empty array is returned.
            case Off:
                Log.w(LOG_TAG, "tried to decode frame(s) while codec is not ready, skip!");
                break;
            case Ready:
                return decode(input, _mediaCodec);
            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }
        return new byte[0];
    }

    @Override
    public void release() {
        /* only works in these states... */
        switch(mState){
            // No codec exists in these states, so there is nothing to stop.
            case Error:
            case Off:
                Log.w(LOG_TAG, "current state is " + mState.toString() + ", release is not applicable, skip!");
                break;
            case Ready:
                stopMediaCodec();
                // Returning to Off allows a later init to start a new codec.
                mState = State.Off;
                Log.v(LOG_TAG, "done!");
                break;
            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }
    }
}
