/*
 * Runs an RTSP client session over one interleaved TCP connection and turns its RTP packets into
 * frames. The constructor calls init and then connect. connect sends DESCRIBE and parses the SDP
 * into channels, each with an RTP unit parser. It then sends SETUP per channel, video first, and
 * starts a periodic OPTIONS ping. read() is the only entry point to the input stream: it reads two
 * bytes and dispatches to readPacket, which fills the bounded frame queue, or to parseResponse,
 * which files replies in the response tracker by CSeq. Any thread that needs data, whether it is
 * getNextPacket, sendRequest or the ping task, drives read() itself under the instance lock, and
 * _isDisconnecting stops all of them once disconnect has run.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.StreamController;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegVideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.Headers;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtcpChannel;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpChannel;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpUnitParserType;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711ALawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711MuLawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.Mpeg4GenericRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.RtspResponse;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.RtspResponseTracker;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpMediaDescription;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpParameter;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264.H264RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg.MjpegRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.util.Brand;
import com.zenvalin.mobile_sdk.media_client.util.DroppingQueue;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.Condition;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.RepeatController;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.Repeatable;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply the connection and may override the configureRtpChannel and
 * startPlayingAfterInit hooks, which connect calls during setup.
 */
public abstract class AbstractRtspController implements StreamController {

    private static final String TAG = "AbstractRtspController";
    /**
     * Static RTP/AVP payload type for JPEG; an SDP media line with this type and no rtpmap still
     * gets the MJPEG parser, with a 90000 Hz clock.
     */
    private static final int PAYLOAD_TYPE_MJPEG = 26;
    private static final int PAYLOAD_TYPE_H264 = 96;


    private String mCameraId;
    private boolean mMetaStream;
    private boolean _isMultiSessionSupported;
    private Brand mCameraBrand;
    /**
     * Set by the ping task when it cannot reopen the POST connection; getNextPacket checks it on
     * every loop pass and turns it into an error on the reading thread.
     */
    private volatile Throwable mLatestException;
    private volatile Object mLastKeyFrameRequestMonitor;
    private volatile long mLastKeyFrameRequest;
    /**
     * Milliseconds getNextPacket may spend looping without a frame; init sets 30000 and
     * setReadFrameTimeout replaces it.
     */
    private long mReadFrameTimeout;

    /**
     * Channels built from the SDP before SETUP; only those that were actually set up are moved to
     * _rtpChannels, so in single-session mode audio stays here only.
     */
    protected List<RtpChannel> mRtpChannelsPreSetup;
    protected List<RtpChannel> _rtpChannels;
    /**
     * Filled by parseSetupResponse when the server reports an RTCP channel number above 0;
     * isSessionTerminated asks each of them.
     */
    protected List<RtcpChannel> _rtcpChannels;
    private RtspResponseTracker mRtspResponseTracker;
    private VideoFormatInfo mVideoFormatInfo;
    private AudioFormatInfo _audioFormatInfo;
    /**
     * init creates it with a limit of 300 frames; readPacket appends and getNextPacket removes
     * from the front.
     */
    private DroppingQueue<Frame> mFrames; // static size limited
    /**
     * Last RTP sequence number seen per interleaved channel id, used only to log gaps.
     */
    private HashMap<Integer, Integer> mLastRtpSequenceNumMap;
    private String mContentBase;
    private String _streamConfig;
    /**
     * mTimestamp comes from the SDP a=timestamp line and mRange from a=range as {start, end} in
     * milliseconds, where an end of -1 means no end was given.
     */
    protected long mTimestamp;
    protected long[] mRange;
    /**
     * Session timeout in seconds, 60 unless the SETUP Session header carries timeout=; the ping
     * period is half of it.
     */
    private int mTimeout;
    private boolean mForceAudio;
    private boolean mVideoParserFound;
    private boolean mAudioParserFound;
    private boolean mAudioFoundInSDP;
    /**
     * CSeq of the last response taken by sendRequest, which parseResponse uses to warn about
     * out-of-order replies.
     */
    private int mLastCSeqReceived;
    private boolean mSetupCompleted = false;

    /**
     * mTask is the ping schedule. The interval condition opens after the first RTP payload is
     * parsed, which releases getInterval subscribers. The static executor is shared by all
     * instances and has a core pool of one thread.
     */
    private ScheduledFuture<?> mTask;
    private final ConditionVariable _isIntervalReady = new ConditionVariable();
    private long _intervalStartTimestamp = 0;
    private long _intervalEndTimestamp = 0;
    private final static ScheduledThreadPoolExecutor mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Drives the read loops in getNextPacket and readResponse, each paired with a Condition that
     * stays true while there is still something to wait for.
     */
    private RepeatController<IOException> mRepeatController;
    private AbstractRtspClientConnection _rtspConnection;
    /**
     * Flips to true once, in disconnect; read, getNextPacket, readResponse, connect and the ping
     * task all check it to stop.
     */
    private AtomicBoolean _isDisconnecting;

    private int _width;
    private int _height;
    /**
     * CSeq counter shared by every thread that sends requests; sendRequest increments it under
     * _cSeqLock and wraps it back to 1 after 10000000.
     */
    private int _cSeq = 0;
    private final Object _cSeqLock = new Object();

    private static final String RTSP_REQUEST_OPTIONS = "OPTIONS";
    private static final String RTSP_REQUEST_DESCRIBE = "DESCRIBE";
    private static final String RTSP_REQUEST_SETUP = "SETUP";
    private static final String RTSP_REQUEST_PLAY = "PLAY";
    private static final String RTSP_REQUEST_PAUSE = "PAUSE";
    private static final String RTSP_REQUEST_TEARDOWN = "TEARDOWN";

    private static final int HTTP_CODE_OK = 200;

    /**
     * Reason texts passed along with the status code when checkOk rejects a response;
     * SparseArray.get returns null for codes not listed here.
     */
    private static final SparseArray<String> RTSP_ERROR_CODES = new SparseArray<>();

    static {
        RTSP_ERROR_CODES.put(400, "Bad Request");
        RTSP_ERROR_CODES.put(401, "Unauthorized");
        RTSP_ERROR_CODES.put(404, "Not Found");
        RTSP_ERROR_CODES.put(410, "Gone");
        RTSP_ERROR_CODES.put(454, "Session Not Found");
        RTSP_ERROR_CODES.put(455, "Method Not Valid in This State");
        RTSP_ERROR_CODES.put(456, "Header Field Not Valid for Resource");
        RTSP_ERROR_CODES.put(457, "Invalid Range");
        RTSP_ERROR_CODES.put(461, "Unsupported Transport");
        RTSP_ERROR_CODES.put(500, "Error");
        RTSP_ERROR_CODES.put(501, "Method not implemented");
        RTSP_ERROR_CODES.put(701, "End of stream");
    }

    private static final int RTP_VERSION = 2;

    /**
     * Uses no size estimate, no metadata, no forced audio, single-session mode, no brand and an
     * empty camera id, and still connects at once.
     */
    public AbstractRtspController(AbstractRtspClientConnection connection) throws IOException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {
        this(connection, 0, 0, false, false, false, null, "");
    }

    /**
     * The constructor does network I/O: init must run first so every field exists, and connect
     * disconnects and rethrows when DESCRIBE or SETUP fails.
     */
    public AbstractRtspController(AbstractRtspClientConnection connection,
                                  final int frameWidthEstimate, final int frameHeightEstimate,
                                  final boolean metaStream, final boolean forceAudio,
                                  final boolean multiSessionSupported, final Brand cameraBrand,
                                  final String cameraId) throws com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError, IOException {
        init(connection, frameWidthEstimate, frameHeightEstimate, metaStream, forceAudio, multiSessionSupported, cameraBrand, cameraId);
        connect();
    }

    public enum PacketType {
        RTP,
        RTSP
    }

    /**
     * Resets all session state, so that connect and the readers see fresh lists, flags and
     * counters before any network I/O.
     */
    private void init(AbstractRtspClientConnection connection, int frameWidthEstimate,
                      int frameHeightEstimate, boolean metaStream, boolean forceAudio,
                      boolean multiSessionSupported, final Brand cameraBrand, final String cameraId) {
        Log.d(TAG, "init");

        mLastKeyFrameRequestMonitor = new Object();
        mVideoParserFound = false;
        mAudioParserFound = false;
        mAudioFoundInSDP = false;
        mLastCSeqReceived = 0;

        _isDisconnecting = new AtomicBoolean();
        mReadFrameTimeout = 30000;
        mSetupCompleted = false;

        Log.v(TAG, String.format("initializing, metadata: %b, forceAudio: %b.", metaStream, forceAudio));
        mRtpChannelsPreSetup = new ArrayList<>();
        _rtpChannels = new ArrayList<>();
        _rtcpChannels = new ArrayList<>();
        mRtspResponseTracker = new RtspResponseTracker();
        _rtspConnection = connection;

        mLastRtpSequenceNumMap = new HashMap<>();
        _width = frameWidthEstimate;
        _height = frameHeightEstimate;
        mCameraId = cameraId;
        mMetaStream = metaStream;
        mForceAudio = forceAudio;
        mTimeout = 60;
        mFrames = new DroppingQueue<>(300);
        _isMultiSessionSupported = multiSessionSupported;
        mCameraBrand = cameraBrand;
        mLatestException = null;

        mRepeatController = new RepeatController<>();
        // True while no frame is queued and no RTCP channel reports the session as ended;
        // getNextPacket keeps reading while it holds.
        mEmptyFrames = new Condition() {
            public boolean evaluate() {
                return mFrames.isEmpty() && !isSessionTerminated();
            }
        };
    }

    /**
     * Called by connect after a channel's SETUP reply is parsed and before the channel joins
     * _rtpChannels; it does nothing here.
     */
    public void configureRtpChannel(RtpChannel channel) {

    }

    /**
     * getConstructor finds only a public (int, int, FmtpData) constructor; any reflection failure
     * is thrown to getRtpUnitParser, which logs it and returns null.
     */
    private AbstractRtpUnitParser createParser(Class<? extends AbstractRtpUnitParser> clazz, int sampleRate, int bitRate, FmtpData fmtpData) throws Exception {
        Log.d(TAG, "createParser()::Sample rate=" + sampleRate + "::Bit rate=" + bitRate + "::FMTP=" + fmtpData);
        return clazz.getConstructor(Integer.TYPE, Integer.TYPE, FmtpData.class).newInstance(sampleRate, bitRate, fmtpData);
    }

    @Override
    public void disconnect() {
        // compareAndSet lets only the first caller tear down. The order is: close the tracker,
        // stop the ping, send TEARDOWN without waiting for a reply, and close the connections.
        if (_isDisconnecting.compareAndSet(false, true)) {
            try {
                mRtspResponseTracker.close();
            } catch (Exception e) {
                Log.e(TAG, "disconnect()::Unable to close the RTSP response tracker", e);
            }
            if (mTask != null) {
                if (!mTask.isCancelled()) {
                    // cancel(false) does not interrupt a ping that is already running; that ping
                    // sees _isDisconnecting and does not try to recover.
                    boolean cancelled = mTask.cancel(false);
                    if (!cancelled) {
                        Log.e(TAG, "disconnect()::Failed to cancel the ping task");
                    }
                }
            }
            try {
                if (_isMultiSessionSupported) {
                    for (RtpChannel c : _rtpChannels) {
                        Log.d(TAG, "disconnect()::About to send TEARDOWN for channel=" + c.toString());
                        sendRequest(RTSP_REQUEST_TEARDOWN, null, null, c, false);
                    }
                } else {
                    // In single-session mode the one TEARDOWN goes to the first channel, since all
                    // channels share its session ID; an empty list throws here and the catch below
                    // only logs it.
                    if (_rtpChannels.isEmpty()) {
                        String msg = "No RTP channels available";
                        Log.e(TAG, "disconnect()::" + msg);
                        throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, msg);
                    }
                    Log.d(TAG, "disconnect()::About to send TEARDOWN for channel=" + _rtpChannels.get(0).toString());
                    sendRequest(RTSP_REQUEST_TEARDOWN, null, null, _rtpChannels.get(0), false);
                }
            } catch (Exception e) {
                Log.e(TAG, "error while tearing down connection", e);
            }

            // Runs even when TEARDOWN failed, because the catch above swallows every exception.
            _rtspConnection.closeConnections();
        }
    }

    @Override
    public AudioFormatInfo getAudioFormatInfo() {
        return _audioFormatInfo;
    }

    @Override
    public Observable<StreamInterval> getInterval() {
        return Observable.create(new ObservableOnSubscribe<StreamInterval>() {
            @Override
            public void subscribe(ObservableEmitter<StreamInterval> e) throws Exception {
                // Blocks the subscribing thread until readPacket has parsed the first payload; the
                // ConditionVariable stays open, so later subscribers get the current values at
                // once.
                _isIntervalReady.block();
                e.onNext(new StreamInterval(_intervalStartTimestamp, _intervalEndTimestamp));
                e.onComplete();
            }
        });
    }

    @Override
    public long getMaxRange() {
        // Returns the SDP range end in milliseconds, or -1 when the range had no end or could not
        // be parsed.
        return getSessionRange()[1];
    }

    @Override
    public Frame getNextFrame() throws com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {
        // IOException from the read path is reported as error code 1 with the UNAVAILABLE
        // description.
        try {
            return getNextPacket();
        } catch (IOException e) {
            Log.e(TAG, "Unable to retrieve a new next frame: ", e);
            throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.UNAVAILABLE.getDescription());
        }
    }

    /**
     * Reads packets and responses on the calling thread until a frame is queued or the session
     * ends, then removes the oldest frame. Before each read it checks, in order, for an error from
     * the ping thread, the elapsed time against mReadFrameTimeout, and disconnection. The time is
     * checked only between reads, so one blocking read can run past the limit. Throwables other
     * than SocketTimeoutException and MobileSdkError are logged and dropped, and the method then
     * returns null if the queue is empty.
     */
    public Frame getNextPacket() throws IOException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {
        long start = System.currentTimeMillis();

        try {
            // The raw cast lets a Repeatable that throws MobileSdkError be passed where
            // IOException is declared; generics are erased, so the MobileSdkError arrives
            // unchanged in the Throwable catch below.
            mRepeatController.execute((Repeatable<IOException>) (Repeatable) new Repeatable<com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError>() {
                @Override
                public void run() throws com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {

                    if (mLatestException != null) {
                        Log.w(TAG, "Got exception from other thread: " + mLatestException.getMessage());
                        throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, "Got exception from other thread: " + mLatestException.getMessage());
                    }

                    if (System.currentTimeMillis() - start > mReadFrameTimeout) {
                        Log.e(TAG, "No frame available after " + mReadFrameTimeout + " ms");
                        throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.FRAME_TIMEOUT.getDescription() + mReadFrameTimeout + " ms");
                    }

                    if (_isDisconnecting.get()) {
                        final String errorMsg = "Trying to read after disconnect was called";
                        Log.e(TAG, errorMsg);
                        throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(6, errorMsg);
                    }

                    try {
                        long t1 = System.currentTimeMillis();
                        read();
                        long t2 = System.currentTimeMillis();

                        Log.d(TAG, "Read took " + (t2 - t1) + " ms");

                    } catch (IOException e) {
                        // IOException from the stream, including the one read throws while
                        // disconnecting, becomes error code 1 with the exception message.
                        throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, e.getMessage());
                    }
                }
            }, mEmptyFrames);

        } catch (Throwable e) {
            // SocketTimeoutException is reported as a frame timeout, and MobileSdkError is
            // rethrown as it is.
            if (e instanceof SocketTimeoutException) {
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.FRAME_TIMEOUT.getDescription());
            } else if (e instanceof com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError) {
                throw (com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError) e;
            }
            Log.e(TAG, "Unknown exception thrown", e);
        }

        if (mFrames.size() > 0) {
            return mFrames.remove(0);
        } else {
            return null;
        }
    }

    public long[] getSessionRange() {
        return mRange;
    }

    public long getSessionTimestamp() {
        return mTimestamp;
    }

    @Override
    public String getStreamConfig() {
        return _streamConfig;
    }

    /**
     * Returns false when no RTCP channel was set up.
     */
    public boolean isSessionTerminated() {
        for (RtcpChannel channel : _rtcpChannels) {
            if (channel.isSessionTerminated()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Takes the part after "=" and splits it at "-"; only npt units are read. For example
     * "npt=0-120.5" gives {0, 120500}, and "npt=10-" gives {10000, -1} because split drops the
     * trailing empty part. Other units keep {0, -1}, and a value without "=" throws
     * ArrayIndexOutOfBoundsException, which parseSdp catches.
     */
    public long[] parseRange(String playAns) {
        long[] range = new long[]{0, -1};

        String[] paramAnswers = playAns.split("=");
        String rangeString = paramAnswers[1];
        String[] rangeParts = rangeString.split("-");

        if (paramAnswers[0].contains("npt")) {
            range[0] = parseNPT(rangeParts[0]);
            if (rangeParts.length > 1) {
                range[1] = parseNPT(rangeParts[1]);
            }
        }
        return range;
    }

    @Override
    public void pause() throws IOException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError, TimeoutException {
        if (_isMultiSessionSupported) {
            for (RtpChannel c : _rtpChannels) {
                if (c.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "pause()::About to send PAUSE for audio channel=" + c.toString()); // send PAUSE for audio channel
                    checkOk(sendRequest(RTSP_REQUEST_PAUSE, null, null, c, false));
                } else {
                    Log.d(TAG, "pause()::About to send PAUSE for video channel=" + c.toString());
                    checkOk(sendRequest(RTSP_REQUEST_PAUSE, null, null, c, false));
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                String msg = "No RTP channels available";
                Log.e(TAG, "pause()::" + msg);
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, msg);
            }
            Log.d(TAG, "pause()::About to send PAUSE for channel=" + _rtpChannels.get(0).toString());
            checkOk(sendRequest(RTSP_REQUEST_PAUSE, "Range: npt=0.000-", null, _rtpChannels.get(0), false));
        }
    }

    /**
     * OPTIONS keeps the session alive; the replies are not checked, so only I/O errors or timeouts
     * reach the ping task.
     */
    public void ping() throws IOException, TimeoutException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {
        if (_isMultiSessionSupported) {
            for (RtpChannel c : _rtpChannels) {
                Log.d(TAG, "ping()::About to send OPTIONS for channel=" + c.toString());
                sendRequest(RTSP_REQUEST_OPTIONS, null, null, c, true);
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                String msg = "No RTP channels available";
                Log.e(TAG, "ping()::" + msg);
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, msg);
            }
            Log.d(TAG, "ping()::About to send OPTIONS for channel=" + _rtpChannels.get(0).toString());
            sendRequest(RTSP_REQUEST_OPTIONS, null, null, _rtpChannels.get(0), true);
        }
    }

    @Override
    public void play() throws IOException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError, TimeoutException {
        if (_isMultiSessionSupported) {
            for (RtpChannel c : _rtpChannels) {
                if (c.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "play()::About to send PLAY for audio channel=" + c.toString()); //send PLAY for audio channel
                    checkOk(sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null, c, false));
                } else {
                    Log.d(TAG, "play()::About to send PLAY for video channel=" + c.toString());
                    checkOk(sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null, c, false));
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                String msg = "No RTP channels available";
                Log.e(TAG, "play()::" + msg);
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, msg);
            }
            Log.d(TAG, "play()::About to send PLAY for channel=" + _rtpChannels.get(0).toString());
            checkOk(sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null, _rtpChannels.get(0), false));
        }
    }

    /**
     * Without a channel the request URL is only the path and query of the connection URL, and no
     * Session header is added.
     */
    public RtspResponse sendRequest(String method, boolean ping) throws IOException, TimeoutException {
        return sendRequest(method, null, null, null, ping);
    }

    public void setReadFrameTimeout(int readFrameTimeout) {
        mReadFrameTimeout = readFrameTimeout;
    }

    /**
     * Subclasses return true to have connect send PLAY right after SETUP.
     */
    public boolean startPlayingAfterInit() {
        return false;
    }

    /**
     * Tries interleaved pairs 0-1, 2-3, 4-5 and so on, against the channel ids of channels already
     * set up. For example, with channels 0 and 2 in use, 0-1 fails on 0, 2-3 fails on 2, and 4-5
     * is returned. The server may answer with other numbers, and parseSetupResponse keeps the
     * server's.
     */
    private int[] findEmptyChannelIDPair() {
        int nextID[] = {0, 1}; //we always start with the same

        while (!isUniqueChannel(nextID[0]) || !isUniqueChannel(nextID[1])) {
            nextID[0] += 2;
            nextID[1] += 2;
        }

        Log.d(TAG, "found empty channels: " + nextID[0] + " " + nextID[1]);
        return nextID;
    }

    /**
     * Used only for log lines; 300 or more characters are cut to the first 300 plus a marker.
     */
    private String clipLineIfNeeded(String line) {
        final int limit = 300;
        if (line.length() < limit) return line;
        return line.substring(0, limit) + "... <clipped>";
    }

    /**
     * Takes the next CSeq under the lock, formats the request with CRLF line ends, posts it, and,
     * except for TEARDOWN, reads the stream itself until the tracker holds the reply with that
     * CSeq. A reply read on another thread also lands in the tracker, so waitForResponse still
     * finds it. The request line is written only when the URL is not empty; otherwise only the
     * headers go out.
     */
    public RtspResponse sendRequest(String type, String params, String body, RtpChannel rtpChannel, boolean ping) throws IOException, TimeoutException {
        Log.d(TAG, String.format("sendRequest: %s %s {%s} rtpChannel=%s", type, params, body, rtpChannel));
        int cSeq;
        synchronized (_cSeqLock) {
            ++_cSeq;
            // Example: with _cSeq at 10000000 the increment gives 10000001, which is over the
            // limit, so this request uses 1.
            if (_cSeq > 10000000) {
                _cSeq = 1;
            }
            cSeq = _cSeq;
        }

        StringBuilder builder = new StringBuilder();

        String rtspRequestUrl = getRtspUrl(rtpChannel, _rtspConnection.getUrl());
        Log.d(TAG, "sendRequest()::RTSP URL=" + rtspRequestUrl);
        if (!TextUtils.isEmpty(rtspRequestUrl)) {
            builder.append(type);
            builder.append(" ").append(rtspRequestUrl).append(" ").append("RTSP/1.0\r\n");
        }
        builder.append("CSeq: " + cSeq + "\r\n");
        if (params != null) {
            builder.append(params + "\r\n");
        }
        if (rtpChannel != null && rtpChannel.getSessionID() != null) {
            builder.append("Session: " + rtpChannel.getSessionID() + "\r\n");
        }
        if (body != null) {
            // Content-Length counts chars of the body string, which equals the byte count only for
            // single-byte text.
            builder.append("Content-Length: " + body.length() + "\r\n");
        }

        builder.append("\r\n");
        if (body != null) {
            builder.append(body);
        }

        String request = builder.toString();

        Log.d(TAG, "sendRequest()::Request=\n" + request);
        _rtspConnection.post(request);

        // TEARDOWN replies are never read, so this returns null; disconnect ignores the result.
        if (!type.equalsIgnoreCase(RTSP_REQUEST_TEARDOWN)) {
            readResponse(cSeq);
            RtspResponse response = mRtspResponseTracker.waitForResponse(cSeq);
            // Recorded so that parseResponse can expect this value plus one next.
            mLastCSeqReceived = response.getCseq();
            return response;
        }
        return null;
    }

    /**
     * Frames go into the DroppingQueue, whose limit is 300 frames.
     */
    private void addFrames(List<Frame> frames) {
        if (frames != null) {
            mFrames.addAll(frames);
        }
    }

    /**
     * With a channel, the URL is the content URI, a single "/", the track ID unless it is
     * "unknownTrack=-1", and the connection URL's query. For example, content URI "cam/live",
     * track "track1" and query "q=1" give "cam/live/track1?q=1". Without a channel only the
     * connection URL's path and query are used.
     */
    private String getRtspUrl(RtpChannel rtpChannel, URI baseRtspUrl) {

        String rtspUrl = "";

        if (rtpChannel != null) {
            rtspUrl = rtpChannel.getContentUri();
            Log.d(TAG, "getRtspUrl()::Original=" + rtspUrl);

            //Append '/' only in case it was not already appended
            if (rtspUrl.length() > 0 && !rtspUrl.endsWith("/")) {
                rtspUrl += "/";
                Log.d(TAG, "getRtspUrl()::Added slash=" + rtspUrl);
            }

            if (!rtpChannel.getTrackID().equals("unknownTrack=-1")) {
                rtspUrl += createTrackIdParam(rtpChannel);
                Log.d(TAG, "getRtspUrl()::Added track ID=" + rtspUrl);
            }
            if (baseRtspUrl != null && baseRtspUrl.getQuery() != null) {
                rtspUrl += "?" + baseRtspUrl.getQuery();
                Log.d(TAG, "getRtspUrl()::Added query" + rtspUrl);
            }
        } else {

            if (baseRtspUrl != null) {
                if (baseRtspUrl.getPath() != null) rtspUrl += baseRtspUrl.getPath();
                if (baseRtspUrl.getQuery() != null) rtspUrl += "?" + baseRtspUrl.getQuery();
            }
        }

        return rtspUrl;
    }

    private String createTrackIdParam(RtpChannel rtpChannel) {
        String trackID = rtpChannel.getTrackID();
        return trackID;
    }

    /**
     * The order matters: DESCRIBE, parse the SDP, sort the channels, one SETUP per channel, checks
     * for forced audio, optional PLAY, then the ping timer, whose period depends on the timeout
     * parsed from SETUP. Any failure calls disconnect before rethrowing, and a TimeoutException is
     * wrapped in an IOException.
     */
    private void connect() throws com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError, IOException {
        try {
            _rtspConnection.openConnections();
            int[] nextID;
            long start = System.currentTimeMillis();
            Log.d(TAG, "connect()::About to send DESCRIBE");
            RtspResponse response = sendRequest(RTSP_REQUEST_DESCRIBE, false);
            long elapsed = System.currentTimeMillis() - start;
            Log.d(TAG, String.format(Locale.getDefault(), "connect()::DESCRIBE response (%d ms)=%s", elapsed, response.toString()));
            checkOk(response);
            parseDescribeResponse(response);
            mRtpChannelsPreSetup = sortRtpChannels(mRtpChannelsPreSetup);

            for (int i = 0; i < mRtpChannelsPreSetup.size(); i++) {//setup all available channels
                RtpChannel rtpChannel = mRtpChannelsPreSetup.get(i);
                nextID = findEmptyChannelIDPair();
                // In single-session mode later channels reuse the first channel's session ID, so
                // that their SETUP joins that session instead of opening a new one.
                if (!_isMultiSessionSupported && _rtpChannels.size() > 0) {
                    rtpChannel.setSessionID(_rtpChannels.get(0).getSessionID());
                }

                // Audio is not set up without multi-session support; the channel stays out of
                // _rtpChannels and its packets would be skipped as unknown.
                if (!_isMultiSessionSupported && rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO)
                    Log.v(TAG, "potential audio is disabled for this connection");
                else {
                    start = System.currentTimeMillis();
                    Log.d(TAG, "connect()::About to send SETUP");
                    // For the first channel the header reads "Transport:
                    // RTP/AVP/TCP;unicast;interleaved=0-1".
                    response = sendRequest(RTSP_REQUEST_SETUP, "Transport: " + "RTP/AVP/TCP;unicast;interleaved="
                            + nextID[0] + "-" + nextID[1], null, rtpChannel, false);
                    elapsed = System.currentTimeMillis() - start;
                    Log.d(TAG, String.format(Locale.getDefault(), "connect()::SETUP response (%d ms)=%s", elapsed, response.toString()));
                    checkOk(response);
                    parseSetupResponse(rtpChannel, response);
                    configureRtpChannel(rtpChannel);
                    _rtpChannels.add(rtpChannel);
                }
            }

            mSetupCompleted = true;

            // With forceAudio set, a stream without the needed audio fails with error code 2, and
            // the catch below disconnects.
            if (mForceAudio && !mAudioFoundInSDP)
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.NO_AUDIO_AVAILABLE.getDescription());
            if (mForceAudio && !mAudioParserFound)
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.NO_SUPPORTED_AUDIO_FORMAT.getDescription());

            if (startPlayingAfterInit()) {
                play();
            }
            // Skips the ping when another thread has already called disconnect during setup.
            if (!_isDisconnecting.get()) {
                createTimerTask();
            }
        } catch (com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError e) {
            Log.e(TAG, "connection error", e);
            disconnect();
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "connection error", e);
            disconnect();
            throw e;
        } catch (TimeoutException e) {
            Log.w(TAG, "Connection timeout: " + e.getMessage());
            disconnect();
            throw new IOException(e);
        }

    }

    /**
     * Only channels whose id has been set count, so an id is free until a SETUP reply assigned it.
     */
    private boolean isUniqueChannel(int channelID) {
        for (RtpChannel c : _rtpChannels) {
            if (c.channelIsSet() && c.getChannelID() == channelID) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stable within each group; video goes first, so it gets interleaved pair 0-1 and, in
     * single-session mode, supplies the session ID that later channels reuse.
     */
    private List<RtpChannel> sortRtpChannels(List<RtpChannel> rtpChannels) {
        List<RtpChannel> sortedRtpChannels = new ArrayList<>();
        for (RtpChannel c : rtpChannels) {
            if (c.getMediaType() == RtpChannel.MediaType.VIDEO) {
                sortedRtpChannels.add(c);
            }
        }
        for (RtpChannel c : rtpChannels) {
            if (c.getMediaType() == RtpChannel.MediaType.AUDIO) {
                sortedRtpChannels.add(c);
            }
        }
        for (RtpChannel c : rtpChannels) {
            if (c.getMediaType() != RtpChannel.MediaType.VIDEO && c.getMediaType() != RtpChannel.MediaType.AUDIO) {
                sortedRtpChannels.add(c);
            }
        }
        return sortedRtpChannels;
    }

    /**
     * Any code other than 200 becomes a MobileSdkError through NetworkUtils, with the reason text
     * from RTSP_ERROR_CODES or null.
     */
    public void checkOk(RtspResponse response) throws com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError {
        int code = response.getCode();
        Log.d(TAG, "checkOk()::Response code=" + code);
        if (code != HTTP_CODE_OK)
            throw NetworkUtils.getMobileSdkErrorByHttpCode(code, RTSP_ERROR_CODES.get(code));
    }

    private void parseDescribeResponse(RtspResponse response) throws IOException {
        // The Content-Base header is given a trailing slash when present; a null or empty value is
        // stored as it is, and getContentUri then falls back to the control attributes.
        String contentBase = response.getHeaders().getFirst("Content-Base");
        mContentBase = formatContentBaseUrl(contentBase);
        parseSdp(new SdpData(response.getBody()));
    }

    /**
     * The payload type is the last token of the m= line, so "m=video 0 RTP/AVP 96" gives 96.
     * "a=rtpmap:96 H264/90000" splits on space, colon and slash into id 96 and name H264. A
     * mismatching id aborts connect with an IOException. Interval and stream config are parsed for
     * every media description, even when no parser is found. null means no class was found or
     * construction failed.
     */
    private AbstractRtpUnitParser getRtpUnitParser(SdpMediaDescription sdpMediaDescription) throws IOException {
        int payloadType = Integer.parseInt(sdpMediaDescription.getLine().substring(sdpMediaDescription.getLine().trim().lastIndexOf(" ")).trim());
        SdpParameter rtpMap = sdpMediaDescription.getFirstParameterThatStartsWith("a=rtpmap");
        Class<? extends AbstractRtpUnitParser> parserClass = null;

        if (rtpMap != null) {
            String[] parts2 = rtpMap.getLine().split("[ :/]");
            int id = Integer.parseInt(parts2[1]);
            if (id != payloadType) {
                throw new IOException("Dynamic RTP payload type not defined: \n"
                        + sdpMediaDescription);
            }
            String payloadName = parts2[2];
            Log.d(TAG, "getRtpUnitParser()::Payload name=" + payloadName);
            parserClass = getRtpUnitParserClass(payloadName);
            Log.d(TAG, "getRtpUnitParser()::Parser found=" + parserClass);
        } else if (payloadType == PAYLOAD_TYPE_MJPEG) {
            parserClass = MjpegRtpUnitParser.class;
        }
        parseInterval(sdpMediaDescription);
        parseStreamConfig(sdpMediaDescription);
        if (parserClass != null) {
            int sampleRate = parseSampleRate(sdpMediaDescription);
            // Without an rtpmap the sample rate is always -1, so static MJPEG falls back to 90000
            // Hz.
            if (sampleRate < 0 && payloadType == PAYLOAD_TYPE_MJPEG) {
                sampleRate = 90000;
            }
            int bitRate = parseBitRate(sdpMediaDescription);
            FmtpData fmtpData;
            SdpParameter fmtpPara = sdpMediaDescription.getFirstParameterThatStartsWith("a=fmtp");
            if (fmtpPara != null) {
                fmtpData = new FmtpData(fmtpPara.getLine());
            } else {
                fmtpData = null;
            }
            try {
                AbstractRtpUnitParser parser = createParser(parserClass, sampleRate, bitRate, fmtpData);
                // Only the three audio parser types set the audio format, and a later audio
                // description overwrites an earlier one.
                if (parser instanceof Mpeg4GenericRtpUnitParser) {
                    _audioFormatInfo = ((Mpeg4GenericRtpUnitParser) parser).getAudioFormatInfo();
                } else if (parser instanceof G711ALawRtpUnitParser) {
                    _audioFormatInfo = ((G711ALawRtpUnitParser) parser).getAudioFormatInfo();
                } else if (parser instanceof G711MuLawRtpUnitParser) {
                    _audioFormatInfo = ((G711MuLawRtpUnitParser) parser).getAudioFormatInfo();
                }
                return parser;
            } catch (Exception e) {
                Log.e(TAG, "Failed to instantiate " + parserClass, e);
            }
        }
        return null;
    }

    private Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(String payloadName) {
        Log.d(TAG, String.format("payload name: %s camera brand: %s", payloadName, mCameraBrand));
        return RtpUnitParserType.getRtpUnitParserClass(payloadName, mCameraBrand);
    }

    /**
     * "a=x-interval:" is 13 chars long; the rest holds two comma-separated "dd-MM-yyyy HH:mm:ss"
     * times, parsed in the default time zone. If parsing fails, the previous values stay.
     * convertIntervalUtcToLocal later keeps only their difference.
     */
    private void parseInterval(SdpMediaDescription sdpParamSet) {
        SdpParameter sdpPar = sdpParamSet.getFirstParameterThatStartsWith("a=x-interval");

        if (sdpPar != null) {
            String[] values = sdpPar.getLineLowCase().substring(13).trim().split(",");
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            try {
                _intervalStartTimestamp = dateFormat.parse(values[0]).getTime();
                Log.d(TAG, "parseInterval()::Interval start = " + _intervalStartTimestamp + " = " + new Date(_intervalStartTimestamp));

                _intervalEndTimestamp = dateFormat.parse(values[1]).getTime();
                Log.d(TAG, "parseInterval()::Interval end = " + _intervalEndTimestamp + " = " + new Date(_intervalEndTimestamp));
            } catch (ParseException e) {
                Log.e(TAG, "Failed to parse interval", e);
            }
        } else {
            Log.e(TAG, "parseInterval()::Interval param is NULL");
        }
    }

    /**
     * Takes the fourth token of the rtpmap, so "a=rtpmap:0 PCMU/8000" gives 8000, and "a=rtpmap:97
     * MP4A-LATM/44100/2" gives 44100. Without an rtpmap the result is -1.
     */
    private int parseSampleRate(SdpMediaDescription sdpParamSet) {
        SdpParameter fmpt = sdpParamSet.getFirstParameterThatStartsWith("a=rtpmap");

        int sampleRate = -1;
        if (fmpt != null) {
            String[] fmtpParts = fmpt.getLine().split("[ :/]");
            sampleRate = Integer.parseInt(fmtpParts[3]);
            Log.d(TAG, "sample rate: " + sampleRate);
        }

        return sampleRate;
    }

    /**
     * Adding 8 skips "bitrate" and the character after it. For example "a=fmtp:97
     * bitrate=32000;x=1" yields "32000", cut at the next ";" or at the end of the line. Without an
     * fmtp or a bitrate the result is -1.
     */
    private int parseBitRate(SdpMediaDescription sdpParamSet) {
        int bitrate = -1;
        SdpParameter fmtpPara = sdpParamSet.getFirstParameterThatStartsWith("a=fmtp");
        if (fmtpPara != null) {
            String fmptString = fmtpPara.getLineLowCase();
            int bitRatePos = fmptString.indexOf("bitrate");
            if (bitRatePos != -1) {
                int sepPos = fmptString.indexOf(";", bitRatePos);
                if (sepPos == -1) {
                    sepPos = fmptString.length();
                }
                bitrate = Integer.parseInt(fmptString.substring(bitRatePos + 8, sepPos));
            }
        }
        return bitrate;
    }

    /**
     * Keeps everything after "config" and one more character up to the end of the line, so
     * "a=fmtp:97 streamtype=5;config=1210" stores "1210". The match is case-sensitive, and each
     * later description that has one overwrites it.
     */
    private void parseStreamConfig(SdpMediaDescription sdpParamSet) {
        SdpParameter fmpt = sdpParamSet.getFirstParameterThatStartsWith("a=fmtp");

        if (fmpt != null) {
            String sdpLine = fmpt.getLine();
            final String tag = "config";
            int n;
            if ((n = sdpLine.indexOf(tag)) != -1) {
                _streamConfig = sdpLine.substring(n + tag.length() + 1);
            }
        }
    }

    /**
     * For each media description this builds the parser, content URI, track ID, payload type and
     * media type, and reads the frame size for video. The parser is built before the skip checks,
     * so its side effects on audio format, interval and stream config happen even for skipped
     * descriptions. Once a video channel exists, later video descriptions are skipped; audio has a
     * like check on its own flag. Range and timestamp are read from the whole SDP afterwards.
     */
    private void parseSdp(SdpData sdpData) throws IOException {

        List<SdpMediaDescription> sdpMediaDescriptions = sdpData.getSdpMediaDescriptions();

        for (SdpMediaDescription mediaDescription : sdpMediaDescriptions) {
            AbstractRtpUnitParser rtpUnitParser = getRtpUnitParser(mediaDescription);

            // The first a=control: in the whole SDP is passed as the first fallback and this
            // description's own a=control: as the second; the own one also gives the track ID.
            SdpParameter videoGlobalControlProperty = sdpData.getFirstParameterThatStartsWith("a=control:");
            SdpParameter audioGlobalControlProperty = mediaDescription.getFirstParameterThatStartsWith("a=control:");
            String contentUri = formatContentBaseUrl(getContentUri(mContentBase,
                    videoGlobalControlProperty,
                    audioGlobalControlProperty));

            String trackID = parseTrackId(audioGlobalControlProperty);
            int payloadType = Integer.parseInt(mediaDescription.getLine().substring(mediaDescription.getLine().trim().lastIndexOf(" ")).trim());

            RtpChannel.MediaType mediaType = null;
            // The media token lies between "=" and the first space, lowercased, so "m=video 0
            // RTP/AVP 96" gives "video"; an unknown token leaves mediaType null, and the
            // description is skipped.
            switch (mediaDescription.getLine().substring(mediaDescription.getLine().trim().indexOf("=") + 1, mediaDescription.getLine().trim().indexOf(" ")).trim().toLowerCase(Locale.ROOT)) {
                case "video":
                    mediaType = RtpChannel.MediaType.VIDEO;
                    String[] framesizes = null;
                    // Dynamic types read "x-dimensions", as in "a=x-dimensions:1280,720". Static
                    // types read "a=framesize", taking the text after the first space, as in
                    // "a=framesize:26 640-480". In both, exactly two numbers replace the size
                    // estimate.
                    if (payloadType >= 96) {
                        // if we use dynamic payloads
                        SdpParameter resolution = mediaDescription.getFirstParameterThatContains("x-dimensions");
                        if (resolution != null) {
                            String resolutionValue = resolution.getLine().substring(resolution.getLine().indexOf(":") + 1).trim();
                            framesizes = resolutionValue.split(",");
                        } else {
                            Log.w(TAG, "parseSdp()::Resolution is missing");
                        }
                    } else {
                        //that is for static payloads + MJPEG
                        SdpParameter resolution = mediaDescription.getFirstParameterThatContains("a=framesize");
                        if (resolution != null) {
                            String resolutionValue = resolution.getLine().substring(resolution.getLine().trim().indexOf(" ") + 1);
                            framesizes = resolutionValue.split("-");
                        } else {
                            Log.w(TAG, "parseSdp()::Resolution is missing");
                        }
                    }
                    if (framesizes != null && framesizes.length == 2) {
                        _width = Integer.parseInt(framesizes[0]);
                        _height = Integer.parseInt(framesizes[1]);
                        Log.d(TAG, "parseSdp()::Frame resolution=" + _width + "," + _height);
                    } else {
                        Log.w(TAG, "parseSdp()::Resolution is missing or invalid");
                    }

                    // Counts the '-' characters in the transform line: count starts at -1, and
                    // each pass that finds a dash adds one more before the last, failing search.
                    // Exactly one dash swaps width and height; none or several leave them as they
                    // are.
                    int pos = -1;
                    int count = -1;
                    SdpParameter transform = mediaDescription.getFirstParameterThatContains("transform");
                    if (transform != null) {
                        do {
                            count++;
                            pos = transform.getLine().indexOf("-", pos + 1);
                        } while (pos > 0);
                        if (count == 1) {
                            int w = _width;
                            _width = _height;
                            _height = w;
                            Log.d(TAG, "parseSdp()::Frame is rotated; new resolution=" + _width + ","
                                    + _height);
                        }
                    }
                    break;
                case "audio":
                    mediaType = RtpChannel.MediaType.AUDIO;
                    mAudioFoundInSDP = true;
                    break;
                case "metadada":
                case "application":
                    mediaType = RtpChannel.MediaType.METADATA;
                    break;
            }

            if (mediaType == RtpChannel.MediaType.VIDEO && mVideoParserFound) {
                Log.d(TAG, "parseSdp()::Video parser already found; skipping video format=" + mediaDescription.getLine());
            } else if (mediaType == RtpChannel.MediaType.AUDIO && mAudioParserFound) {
                Log.d(TAG, "parseSdp()::Audio parser already found; skipping audio format=" + mediaDescription.getLine());
            } else if (mediaType == null) {
                Log.w(TAG, "parseSdp()::Cannot parse media type from=" + mediaDescription.getLine());
            } else {
                Log.d(TAG, "parseSdp()::Media type=" + mediaType);
                if (rtpUnitParser != null) {
                    // The channel's clock rate comes from the parser, so the -1 or 90000 chosen in
                    // getRtpUnitParser carries over.
                    RtpChannel rtpChannel = new RtpChannel(contentUri, trackID, payloadType,
                            rtpUnitParser.getSampleRate(), mediaType, rtpUnitParser);
                    Log.d(TAG, "parseSdp()::Track ID=" + rtpChannel.getTrackID() + "; Content-Base=" + mContentBase);
                    Log.d(TAG, "parseSdp()::RTP Channel=" + rtpChannel);
                    mRtpChannelsPreSetup.add(rtpChannel);

                    if (mediaType == RtpChannel.MediaType.VIDEO) {
                        mVideoParserFound = true;

                        if (rtpUnitParser instanceof H264RtpUnitParser) {
                            List<H264Frame> sps = new ArrayList<>();
                            List<H264Frame> pps = new ArrayList<>();
                            // The first two parser parameters are used as SPS and PPS; with fewer
                            // than two, the format info gets empty lists.
                            if (rtpUnitParser.getParameters() != null && rtpUnitParser.getParameters().length >= 2) {
                                sps.add((H264Frame) rtpUnitParser.getParameters()[0]);
                                pps.add((H264Frame) rtpUnitParser.getParameters()[1]);
                            }
                            mVideoFormatInfo = new H264VideoFormatInfo(_width, _height, 4, sps, pps);
                        } else if (rtpUnitParser instanceof MjpegRtpUnitParser) {
                            mVideoFormatInfo = new MjpegVideoFormatInfo(_width, _height);
                        }
                    }
                } else {
                    Log.w(TAG, "Failed to find a suitable parser");
                }
            }
        }

        try {
            // "a=range:npt=0-120" gives "npt=0-120" after the split at ":". Any parse error falls
            // back to {0, -1}, so mRange is never null after parseSdp.
            SdpParameter range = sdpData.getFirstParameterThatStartsWith("a=range");
            if (range != null) {
                String[] rangeStr = range.getLineLowCase().split(":");
                mRange = parseRange(rangeStr[1].trim());
            } else {
                mRange = new long[]{0, -1};
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse range information", e);
            mRange = new long[]{0, -1};
        }

        try {
            // If the line is missing or malformed, mTimestamp keeps its previous value, 0 for a
            // new controller.
            SdpParameter timestamp = sdpData.getFirstParameterThatStartsWith("a=timestamp");
            if (timestamp != null) {
                String[] timestampStr = timestamp.getLineLowCase().split(":");
                mTimestamp = Long.parseLong(timestampStr[1].trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse timestamp information", e);
        }
    }

    /**
     * A non-empty Content-Base always wins. Otherwise a session-wide "*" control means the
     * connection URL. An absolute rtsp or http control is cut by parseBaseUri, and any other
     * session-wide control aborts connect. Failing those, the media's own absolute control is
     * used, and else the empty or null default is returned.
     */
    private String getContentUri(String defaultContentUri, SdpParameter videoGlobalControlProperty,
                                 SdpParameter audioGlobalControlProperty) throws IOException {
        if (!TextUtils.isEmpty(defaultContentUri)) {
            return defaultContentUri;
        }

        String result = defaultContentUri;
        if (videoGlobalControlProperty != null) {
            if (videoGlobalControlProperty.getLine().contains("*")) {
                result = _rtspConnection.getUrl().toString();
            } else if (videoGlobalControlProperty.getLineLowCase().contains("rtsp:/")
                    || videoGlobalControlProperty.getLineLowCase().contains("http:/")) {
                result = parseBaseUri(videoGlobalControlProperty);
            } else {
                throw new IOException("Undefined content base URL");
            }
        } else if (audioGlobalControlProperty != null
                && (audioGlobalControlProperty.getLineLowCase().contains("rtsp:/")
                || audioGlobalControlProperty.getLineLowCase().contains("http:/"))) {
            result = parseBaseUri(audioGlobalControlProperty);
        }
        return result;
    }

    /**
     * Adds a slash only when missing, so "a/b" becomes "a/b/"; null and empty pass through.
     */
    private String formatContentBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            return !baseUrl.endsWith("/") ? baseUrl + "/" : baseUrl;
        }
        return baseUrl;
    }

    /**
     * Starts at the scheme. When the line mentions trackid, it drops everything from the last "/";
     * else it drops everything from the last "?"; else it keeps the rest of the line. The index is
     * found in the lowercased copy, which lines up with the original because only letters change
     * case.
     */
    private String parseBaseUri(SdpParameter sdpPar) {
        String rtspStr;
        if (sdpPar.getLineLowCase().contains("rtsp:/")) {
            rtspStr = "rtsp";
        } else {
            rtspStr = "http";
        }
        if (sdpPar.getLineLowCase().contains("trackid")) {
            return sdpPar.getLine().substring(sdpPar.getLineLowCase().indexOf(rtspStr + ":/"),
                    sdpPar.getLineLowCase().lastIndexOf("/"));
        } else if (sdpPar.getLineLowCase().contains("?")) {
            return sdpPar.getLine().substring(sdpPar.getLineLowCase().indexOf(rtspStr + ":/"),
                    sdpPar.getLineLowCase().lastIndexOf("?"));
        } else {
            return sdpPar.getLine().substring(sdpPar.getLineLowCase().indexOf(rtspStr + ":/"));
        }
    }

    /**
     * With a "/", the ID is the text after the last slash up to "?" or the end, so
     * ".../track2?x=1" gives "track2"; without one it is the text after the first ":", so
     * "a=control:trackID=1" gives "trackID=1".
     */
    private String parseTrackId(SdpParameter sdpPar) {
        String trackID;

        if (sdpPar.getLineLowCase().contains("/")) {
            int start = sdpPar.getLine().lastIndexOf("/") + 1;
            int end = sdpPar.getLine().indexOf("?", start);
            if (end < start) end = sdpPar.getLine().length();
            trackID = sdpPar.getLine().substring(start, end);
        } else {
            trackID = sdpPar.getLine().split(":")[1].trim();
        }
        return trackID;
    }

    /**
     * "01:02:03.5" gives (3.5 + (2 + 60) * 60) * 1000 = 3723500 ms; "12.25" gives 12250 ms.
     * Non-numeric values such as "now" throw NumberFormatException, which parseSdp catches through
     * parseRange.
     */
    private long parseNPT(String nptParamireValue) {
        long nptTimestamp = 0;

        // hours:minutes:seconds
        if (nptParamireValue.contains(":")) {
            String[] sep = nptParamireValue.split(":");

            int hours = Integer.parseInt(sep[0]);
            int minutes = Integer.parseInt(sep[1]);
            double sec = Double.parseDouble(sep[2]);
            long ms = (long) ((sec + (minutes + hours * 60L) * 60L) * 1000.0);
            Log.d(TAG, String.format("Parsed npt value defined in hours, minutes and seconds: %02d:%02d:%02.3f", hours, minutes, sec));

            nptTimestamp += ms;
        } else {
            // seconds only
            double sec = Double.parseDouble(nptParamireValue);
            long ms = (long) (sec * 1000);
            Log.d(TAG, String.format("Parsed npt value defined in seconds: %f seconds.", sec));
            nptTimestamp += ms;
        }

        return nptTimestamp;
    }

    /**
     * "12345678;timeout=30" yields the ID "12345678" and sets mTimeout to 30. The timeout is read
     * only when there are exactly two parts and the second starts with "timeout=" with no leading
     * space. A value of ";" splits into no parts and is rejected.
     */
    private String parseSession(String line) throws IOException {
        String[] sessionParams = line.split(";");

        if (sessionParams.length == 0) {
            throw new IOException("could not parse session from: " + line);
        }

        String sessionID = sessionParams[0].trim();

        if (sessionID.length() == 0) {
            throw new IOException("could not parse session from: " + line);
        }

        if (sessionParams.length == 2 && sessionParams[1].startsWith("timeout="))
            mTimeout = Integer.parseInt(sessionParams[1].split("=")[1]);

        Log.d(TAG, "Timeout:" + mTimeout);
        return sessionID;
    }

    private RtcpChannel getRtcpChannel(int channelID) {
        for (RtcpChannel c : _rtcpChannels) {
            if (c.getChannelID() == channelID)
                return c;
        }
        return null;
    }

    private RtpChannel getRtpChannelById(byte channelId) {
        for (RtpChannel c : _rtpChannels) {
            if (c.channelIsSet() && c.getChannelID() == channelId) {
                return c;
            }
        }
        return null;
    }

    /**
     * A Transport header ending in "interleaved=0-1" gives RTP channel 0 and RTCP channel 1, split
     * at "-" or ";". These server-chosen numbers become the channel's id, and an RTCP channel is
     * registered only for numbers above 0.
     */
    private void parseSetupResponse(RtpChannel rtpChannel, RtspResponse response) throws IOException {
        String sessionIdRaw = response.getHeaders().getFirst("Session");
        String sessionID = parseSession(sessionIdRaw);
        String transportRaw = response.getHeaders().getFirst("Transport");
        final String tag = "interleaved";
        int n = transportRaw.indexOf(tag);
        String interleavedChannels = transportRaw.substring(n + tag.length() + 1);
        String[] chs = interleavedChannels.split("[-;]");

        int rtpChannelNumber = Integer.parseInt(chs[0]);
        int rtcpChannelNumber = Integer.parseInt(chs[1]);

        rtpChannel.setConfigured(rtpChannelNumber);
        rtpChannel.setSessionID(sessionID);

        if (rtcpChannelNumber > 0) _rtcpChannels.add(new RtcpChannel(rtcpChannelNumber));
        Log.d(TAG, "channels:" + rtpChannelNumber + " " + rtcpChannelNumber);
    }

    /**
     * Synchronized so that frame reads, request threads and the ping never interleave bytes from
     * the shared stream. A 0x24 ('$') byte starts an interleaved packet whose second byte is the
     * channel. A bare CR LF is a blank line left before a reply. Anything else is the start of a
     * status line, so the two bytes are handed on and put back in front of it.
     */
    private synchronized PacketType read() throws IOException {

        if (_isDisconnecting.get()) {
            throw new IOException("Disconnecting");
        }

        PacketType type;
        byte[] header = new byte[2];
        _rtspConnection.readFully(header);
        if (header[0] == (byte) 0x24) {
            type = PacketType.RTP;
            readPacket(header);
        } else if (header[0] == (byte) 0x0d && header[1] == (byte) 0x0a) {
            type = PacketType.RTSP;
            parseResponse();
        } else {
            type = PacketType.RTSP;
            parseResponse(header);
        }
        return type;
    }

    /**
     * Keeps reading packets or replies until the tracker has this CSeq, disconnect begins, or 250
     * reads have been made. Frames that arrive meanwhile are queued as usual. A gap of more than
     * 2000 ms between reads is logged.
     */
    private void readResponse(final int cseqNumber) throws IOException {
        final AtomicInteger counter = new AtomicInteger();

        InitRepeatable<IOException> getResponse = new InitRepeatable<IOException>() {
            protected long __lastRepostTime;
            protected long __startTime;

            public void init() {
                __lastRepostTime = __startTime = System.currentTimeMillis();
            }

            public void run() throws IOException {
                read();
                counter.incrementAndGet();
                if (System.currentTimeMillis() - __lastRepostTime > 2000) {
                    Log.d(TAG, "thread running for " + (System.currentTimeMillis() - __startTime) + " ms: " + this);
                }
                __lastRepostTime = System.currentTimeMillis();
            }
        };

        final int numberOfAttempts = 250;

        Condition resultDidntArrive = new Condition() {
            public boolean evaluate() {
                return !_isDisconnecting.get() && !mRtspResponseTracker.isReceived(cseqNumber) && counter.get() < numberOfAttempts;
            }
        };

        getResponse.init();
        mRepeatController.execute(getResponse, resultDidntArrive);
    }

    private Condition mEmptyFrames;

    /**
     * Reads the 2-byte length after the channel byte. An odd channel with a registered RTCP
     * channel goes whole to parseRtcp. Everything else is parsed as RTP: 12 fixed header bytes,
     * plus 4 more and length×4 bytes when the extension bit is set. A packet for an unknown
     * channel is skipped, and a packet on a known channel with an unexpected payload type is
     * skipped and then reported as an IOException. Otherwise the payload, minus padding, goes to
     * the channel's parser with a millisecond timestamp.
     */
    private synchronized void readPacket(byte[] header) throws IOException {
        byte channel = header[1];
        Log.d(TAG, "readPacket()::Channel=" + channel);
        RtpChannel receivedRtpChannel = getRtpChannelById(channel);
        Log.d(TAG, "readPacket()::RTP channel=" + receivedRtpChannel);

        byte[] lengthBytes = new byte[2];
        _rtspConnection.readFully(lengthBytes);

        int rtpPacketSize = ByteOperations.toInt(lengthBytes[0], lengthBytes[1]);
        Log.d(TAG, "readPacket()::Packet length=" + rtpPacketSize);

        boolean isRtpChannel = true;

        // Only an odd channel with a registered RTCP channel returns early; an odd channel without
        // one falls through and is parsed as RTP.
        if (channel % 2 != 0) {// odd numbered channel
            isRtpChannel = false;
        }

        if (!isRtpChannel) {
            RtcpChannel receivedRtcpChannel = getRtcpChannel(channel);
            Log.d(TAG, "readPacket()::RTCP channel=" + receivedRtcpChannel);
            if (receivedRtcpChannel != null) {
                byte[] buffer = new byte[rtpPacketSize];
                _rtspConnection.readFully(buffer, 0, rtpPacketSize);
                receivedRtcpChannel.parseRtcp(buffer);
                return;
            }
        }

        // Parse RTP packet header.
        int tmp = _rtspConnection.readByte(); // V, P, X, CC
        // For example, a first byte of 0x80 gives version 2 with no padding, no extension and no
        // CSRCs, and a second byte of 0xE0 gives marker 1 and payload type 96.
        int rtpVersion = ((tmp >> 6) & 0x3);
        int rtpCsrcCount = ((tmp >> 0) & 0xF);

        int markerAndPayloadType = _rtspConnection.readByte(); // M, PT
        int rtpMarker = ((markerAndPayloadType >> 7) & 0x1);
        int rtpPayloadType = ((markerAndPayloadType >> 0) & 0x7F);

        byte[] rtpSequenceNumber = new byte[2];
        rtpSequenceNumber[0] = (byte) _rtspConnection.readByte();
        rtpSequenceNumber[1] = (byte) _rtspConnection.readByte();
        int sequenceNumber = ByteOperations.toInt(rtpSequenceNumber[0], rtpSequenceNumber[1]);

        boolean rtpPadding = ((tmp >> 5) & 0x1) == 1;
        boolean rtpExtension = ((tmp >> 4) & 0x1) == 1;
        long rtpTimeStamp = _rtspConnection.readTimestamp();
        _rtspConnection.readInt(); // SSRC

        int rtpOffset;

        if (rtpExtension) {
            Log.d(TAG, "readPacket()::Extension in RTP packet");
            /*
             0                   1                   2                   3
             0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
             +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             |      defined by profile       |           length              |
             +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
             |                        header extension                       |
             |                             ....                              |
             */

            // Read extension header
            _rtspConnection.readShort(); // Defined by profile

            int extensionLength = _rtspConnection.readShort();
            extensionLength *= 4;
            _rtspConnection.skipReally(extensionLength);

            // Example: an extension length of 1 word skips 4 bytes, so the payload starts at 16 +
            // 4 = 20 bytes into the packet.
            rtpOffset = 16 + extensionLength;
        } else {
            rtpOffset = 12;
        }

        if (rtpVersion != RTP_VERSION) {
            throw new IOException(String.format(Locale.getDefault(), "RTP header consistency error. Read version=%d; expected version=%d", rtpVersion, RTP_VERSION));
        }

        if (rtpCsrcCount != 0) {
            throw new IOException(String.format(Locale.getDefault(), "RTP header consistency problem. Version=%d; csrc_count=%d", rtpVersion, rtpCsrcCount));
        }
        Log.d(TAG, "readPacket()::Payload type=" + rtpPayloadType);

        if (receivedRtpChannel != null) {

            if (isRtpChannel && rtpPayloadType == receivedRtpChannel.getPayloadTypeID()) {
                Integer lastResult = mLastRtpSequenceNumMap.get((int) channel);
                // Only forward jumps of more than one are logged, so last 100 and current 103
                // warn, while a repeat or a step back does not.
                if (lastResult != null && sequenceNumber > lastResult + 1) {
                    Log.w(TAG, String.format(Locale.getDefault(), "readPacket()::Channel[%d]: RTP packets sequence error. Last=%d; current=%d", channel, lastResult, sequenceNumber));
                }
                mLastRtpSequenceNumMap.put((int) channel, sequenceNumber);
            }

            // RTP packet header is at least 12 bytes long
            int remainingHeaderBytes = (rtpPacketSize - rtpOffset);

            if (receivedRtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                Log.d(TAG, "readPacket()::Audio package=" + rtpTimeStamp / receivedRtpChannel.getSampleRate() + " " + receivedRtpChannel.getRunTime());
            } else if (rtpMarker == 1) {
                Log.d(TAG, "readPacket()::Video package=" + rtpTimeStamp / receivedRtpChannel.getSampleRate() + " " + receivedRtpChannel.getRunTime());
            }

            if (rtpPayloadType != receivedRtpChannel.getPayloadTypeID()) {
                _rtspConnection.skipReally(remainingHeaderBytes);
                handleUnknownPayloadError(rtpPayloadType, receivedRtpChannel.getPayloadTypeID());
            } else {
                if (remainingHeaderBytes < 0) {
                    throw new IOException(String.format(Locale.getDefault(), "RTP packet length inconsistency. Packet length=%d; header length=%d", rtpPacketSize, rtpOffset));
                }
                // Converts RTP clock ticks to milliseconds: 180000 ticks at 90000 Hz gives 180000
                // / 90.0 = 2000 ms.
                long realTimestamp = (long) (rtpTimeStamp / (receivedRtpChannel.getSampleRate() / 1000.0f));
                receivedRtpChannel.updateRtpTimestamp(realTimestamp);
                byte[] rtpData = new byte[remainingHeaderBytes];

                Log.d(TAG, "readPacket()::Payload data size=" + remainingHeaderBytes);
                _rtspConnection.readFully(rtpData, 0, remainingHeaderBytes);
                if (rtpPadding) {
                    Log.d(TAG, "readPacket()::Removing padding...");
                    if (rtpData.length == 0) {
                        throw new IOException("RTP padding flag set on an empty payload");
                    }
                    // The last payload byte holds the padding length, so 100 bytes ending in 4
                    // keep the first 96.
                    int paddingBytes = rtpData[rtpData.length - 1] & 0xFF;
                    if (paddingBytes > rtpData.length) {
                        throw new IOException(String.format(Locale.getDefault(), "RTP padding inconsistency. Padding=%d; payload size=%d", paddingBytes, rtpData.length));
                    }
                    int newSize = rtpData.length - paddingBytes;
                    byte[] newRtpData = new byte[newSize];
                    System.arraycopy(rtpData, 0, newRtpData, 0, newSize);
                    rtpData = newRtpData;
                }
                List<Frame> frames =
                        receivedRtpChannel.getRtpUnitParser().parseRtpUnit(rtpData, _width, _height, rtpMarker, receivedRtpChannel.getRealTimestamp(realTimestamp), mMetaStream);

                addFrames(frames);
                convertIntervalUtcToLocal(receivedRtpChannel);
            }
        } else {
            _rtspConnection.skipReally(rtpPacketSize - rtpOffset);
        }
    }

    /**
     * Keeps the interval's length and moves both ends onto the channel's timestamp scale. For
     * example, a 300000 ms interval becomes getRealTimestamp(0) to getRealTimestamp(300000). It
     * runs after every parsed payload, and each run opens the condition that getInterval waits on.
     */
    private void convertIntervalUtcToLocal(RtpChannel rtpChannel) {

        final long intervalDuration = _intervalEndTimestamp - _intervalStartTimestamp;
        _intervalStartTimestamp = rtpChannel.getRealTimestamp(0);
        _intervalEndTimestamp = rtpChannel.getRealTimestamp(intervalDuration);

        _isIntervalReady.open();
    }

    private void handleUnknownPayloadError(int rtpPayloadType, int storedPayloadType) throws IOException {
        throw new IOException("payload types do not match. Stored payload type: " + storedPayloadType + " Payload type in RTP: " + rtpPayloadType);
    }

    private synchronized void parseResponse() throws IOException {
        parseResponse(null);
    }

    /**
     * Reads header lines up to the blank line, putting the two bytes read by read() back in front
     * of the first line in their order, so 'R','T' plus "SP/1.0 200 OK" becomes "RTSP/1.0 200 OK".
     * The status code is the second token of the status line and stays -1 when there is none. A
     * missing CSeq raises an IOException; an unexpected one only logs a warning. The reply is then
     * filed in the tracker for whichever thread waits on that CSeq.
     */
    private synchronized void parseResponse(byte[] bytesAfterDollar) throws IOException {
        int code = -1;
        Headers headers = new Headers();
        int cSeq = 0;
        String line;

        if (_rtspConnection.getInputStream() == null) {
            Log.d(TAG, "_rtspConnection.getInputStream() is null!");
            throw new IOException("inputStream is null");
        }

        boolean appendDollar = bytesAfterDollar != null;
        while ((line = _rtspConnection.readNextLine()) != null) {
            if (appendDollar) {
                for (int i = bytesAfterDollar.length - 1; i >= 0; i--) {
                    line = ((char) bytesAfterDollar[i]) + line;
                }
                appendDollar = false;
            }

            Log.d(TAG, "line: " + clipLineIfNeeded(line));
            String[] tokens = line.split(":", 2);
            if (tokens.length >= 2) {
                headers.set(tokens[0].trim(), tokens[1].trim());
            }
            String lowerLine = line.toLowerCase(Locale.ROOT);
            if (lowerLine.startsWith("rtsp/")) {
                int i = lowerLine.indexOf("rtsp/");
                String[] tokens2 = lowerLine.substring(i).split(" ");
                if (tokens2.length < 2) {
                    throw new IOException("could not parse return code from: " + clipLineIfNeeded(line));
                }
                code = Integer.parseInt(tokens2[1]);
                Log.d(TAG, "(code: " + code + ")");
            } else if (line.length() == 0) {
                break;
            }
        }

        String cSeqString = headers.getFirst("cseq");
        if (cSeqString == null) {
            throw new IOException("could not parse CSeq from: \n" + headers);
        }

        cSeq = Integer.parseInt(cSeqString);
        Log.d(TAG, "(CSeq: " + cSeq + ")");
        if (cSeq != mLastCSeqReceived + 1) {
            // CSeq is restarted every 10000000 requests
            Log.w(TAG, "wrong CSeq nr: " + cSeq + ", expected: " + (mLastCSeqReceived + 1));
        }

        String contentLengthStr = headers.getFirst("content-length");
        int length = 0;
        if (contentLengthStr != null) {
            length = Integer.parseInt(contentLengthStr);
            Log.d(TAG, "(content-length: " + length + ")");
        }
        String body = "";
        if (length > 0) {
            while ((line = _rtspConnection.readNextLine()) != null) {
                Log.d(TAG, "line: " + line);
                body = body + line;
                // Each line counts 2 extra bytes for its CRLF. For example, Content-Length 10 with
                // lines "v=0" and "o=x" goes 10, 5, 0, giving the body "v=0\no=x".
                length -= (line.length() + 2);
                if (length > 0) { // do not append new line for the last one
                    body = body + "\n";
                }
                if (length <= 0) {
                    break;
                }
            }
        }

        RtspResponse response = new RtspResponse(code, cSeq, headers, body);
        mRtspResponseTracker.addResponse(response);
    }

    /**
     * init is called right before execute so that its timing fields start from the moment the read
     * loop begins.
     */
    public interface InitRepeatable<E extends Throwable> extends Repeatable<E> {
        void init();
    }

    /**
     * The first ping runs 15 s after setup and later ones mTimeout/2 seconds after the previous
     * one ends, so 60 gives 30 s. mTimeout must be at least 2, since integer division otherwise
     * gives 0, which scheduleWithFixedDelay rejects. The ping shares the stream lock with the
     * frame reader because sendRequest reads the reply itself.
     */
    private void createTimerTask() {
        mTask = mScheduledExecutor.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {

                Thread.currentThread().setName("PingTimer camera " + mCameraId);

                if (_isDisconnecting.get()) {
                    mTask.cancel(false);
                    mScheduledExecutor.remove(this);
                    return;
                }

                try {
                    ping();
                } catch (Exception e) {
                    if (!_isDisconnecting.get()) {
                        Log.d(TAG, "camera brand for ping error is: " + mCameraBrand + " camera id  = " + mCameraId);
                        Log.e(TAG, "error while pinging", e);
                        try {
                            // Expects the next reply to follow the last CSeq sent, so that the
                            // skipped replies do not all log warnings after the POST connection is
                            // reopened.
                            mLastCSeqReceived = _cSeq;
                            _rtspConnection.reopenPostConnection();
                        } catch (Exception e1) {
                            Log.e(TAG, "Could not reopen POST connection", e1);
                            // If reopening fails, the ping's error is stored so that the next
                            // getNextPacket pass reports it, and the session is torn down.
                            mLatestException = e;
                            disconnect();
                        }
                    }
                }
            }
        }, 15, mTimeout / 2, TimeUnit.SECONDS);
    }

    @Override
    public void play(double scale) throws IOException, com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError, TimeoutException {
        if (_isMultiSessionSupported) {
            for (RtpChannel c : _rtpChannels) {
                if (c.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "play()::About to send PLAY for audio channel=" + c.toString());
                    checkOk(sendRequest(RTSP_REQUEST_PLAY, String.format(Locale.US, "Scale: %.3f", scale), null, c, false));
                } else {
                    Log.d(TAG, "play()::About to send PLAY for video channel=" + c.toString());
                    checkOk(sendRequest(RTSP_REQUEST_PLAY, String.format(Locale.US, "Scale: %.3f", scale), null, c, false));
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                String msg = "No RTP channels available";
                Log.e(TAG, "play()::" + msg);
                throw com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory.getErrorByCode(1, msg);
            }
            Log.d(TAG, "play()::About to send PLAY for channel=" + _rtpChannels.get(0).toString());
            checkOk(sendRequest(RTSP_REQUEST_PLAY, String.format(Locale.US, "Scale: %.3f", scale), null, _rtpChannels.get(0), false));
        }
    }
}
