/*
 * Public methods store their input in fields and queue the real work on one executor thread, so
 * opening an item, rate changes, muting, seeking and stepping run in call order against whichever
 * media client is current. openItem does the main work: it fetches StreamInfo from the
 * StreamerApi, wraps it in a StreamerItemDecorator and builds the MediaClient. It then publishes
 * both and reapplies the stored mute and rate. Media client events pass through
 * StreamListenerImpl, which drops those of an item no longer current. setProvider must come before
 * setStreamerItem, and release last; push-to-talk runs on its own thread, outside the executor.
 */
package com.zenvalin.mobile_sdk.streamer;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.zenvalin.mobile_sdk.api.server.StreamerApi;
import com.zenvalin.mobile_sdk.api.server.model.StreamInfo;
import com.zenvalin.mobile_sdk.camera_core.auth.AccessTokenProvider;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.MediaClientBuilder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays a {@link StreamerItem} into a Surface: asks the cloud where the item's video is, then
 * plays it through a {@link MediaClient} (RTSP for the live view and RTSP recordings, MP4 chunks
 * for chunked recordings). All work runs on one background thread, in call order; the listener is
 * called from the streamer's threads.
 */
public class CameraStreamer {
    private static final String TAG = "CameraStreamer";
    private static final long REQUEST_TIMEOUT_S = 30;
    private static final long MS_PER_SECOND = 1000;

    /** Whether the current item can be played. */
    public enum CameraStreamerStatus {
        Unknown,
        ReadyToPlay,
        Failed
    }

    public enum CameraStreamerPlaybackState {
        Buffering,
        Playing,
        Paused,
        Ended
    }

    /** State of push-to-talk. */
    public enum CameraStreamerAudioStreamingState {
        Stopped,
        Starting,
        Streaming,
        Failed
    }

    private final Context _context;
    private final Surface _surface;
    /**
     * A single thread keeps queued tasks strictly ordered, and openItem and closeMediaClient only
     * run here, so a new item's client is built only after the previous one is stopped and
     * released.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, TAG));

    /**
     * These fields are volatile because public methods write them on the caller's thread while the
     * executor, talk and media client threads read them.
     */
    private volatile AccessTokenProvider _provider;
    private volatile StreamerApi _api;
    private volatile CameraStreamerListener _listener;
    private volatile StreamerItem _item;
    private volatile StreamerItemDecorator _decorator;
    private volatile MediaClient _mediaClient;
    private volatile TalkStreamer _talkStreamer;
    private volatile CameraStreamerStatus _status = CameraStreamerStatus.Unknown;
    /**
     * Starting at Paused means the first pause from applyRate, with the initial rate of 0,
     * notifies the listener of nothing.
     */
    private volatile CameraStreamerPlaybackState _playbackState = CameraStreamerPlaybackState.Paused;
    /**
     * Rate starts at 0, so a newly opened item stays paused until setRate is called with a
     * positive value.
     */
    private volatile float _rate = 0;
    private volatile boolean _audioMuted;
    /** Timestamp (ms) that the media client reports for the start of the item. */
    private volatile long _startTimestampMs;
    private volatile boolean _released;

    public CameraStreamer(Context context, Surface surface) {
        // The application context is kept when there is one, so the streamer does not hold a
        // shorter-lived context such as an Activity.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _surface = surface;
    }

    /**
     * Sets where the token comes from and the cloud's API base URL (ending in "/").
     *
     * @throws IllegalArgumentException when baseUrl is empty or not a URL
     */
    public void setProvider(AccessTokenProvider provider, String baseUrl) {
        _provider = provider;
        // The token is read once here and passed as a fixed header value; a later token from the
        // provider reaches the API only through another setProvider call.
        _api = RetrofitFactory.getRetrofit(baseUrl,
                        NetworkUtils.getTokenAuthorization(provider.getAccessToken()),
                        RetrofitFactory.APPLICATION_JSON, REQUEST_TIMEOUT_S)
                .create(StreamerApi.class);
    }

    public void setCameraStreamerListener(CameraStreamerListener listener) {
        _listener = listener;
    }

    public StreamerItem getStreamerItem() {
        return _item;
    }

    public CameraStreamerStatus getStatus() {
        return _status;
    }

    public CameraStreamerPlaybackState getPlaybackState() {
        return _playbackState;
    }

    /**
     * Replaces what is played. The item's source is looked up and opened in the background; the
     * status turns ReadyToPlay or Failed, and playback starts once a rate above 0 is set.
     *
     * @throws IllegalStateException when setProvider was not called
     */
    public void setStreamerItem(StreamerItem item) {
        // _api also marks that setProvider ran; openItem needs both it and _provider.
        if (_api == null) {
            throw new IllegalStateException("setProvider must be called before setStreamerItem");
        }
        // _item changes before the task is queued, so a task still waiting for an older item sees
        // the mismatch in openItem and returns without work.
        _item = item;
        // The new item's own status becomes Unknown at once, but the listener hears of it only if
        // the streamer status was not already Unknown.
        setStatus(CameraStreamerStatus.Unknown, StreamerItem.StreamerItemStatus.Unknown);
        _executor.execute(() -> openItem(item));
    }

    /** Playback speed: 0 pauses, 1 is normal speed. */
    public void setRate(float rate) {
        _rate = rate;
        // Queued so the rate reaches the client openItem publishes; openItem also calls applyRate,
        // which covers a rate set before any client exists.
        _executor.execute(this::applyRate);
    }

    public void setAudioMuted(boolean muted) {
        // The flag is stored even without a client, so openItem can apply it to the next client it
        // builds.
        _audioMuted = muted;
        _executor.execute(() -> {
            MediaClient client = _mediaClient;
            if (client != null) {
                client.muteAudio(muted);
            }
        });
    }

    /** Moves to a position, in seconds from the start of the item. */
    public void seekTo(long seconds) {
        _executor.execute(() -> {
            MediaClient client = _mediaClient;
            if (client != null) {
                // The client takes milliseconds, e.g. 90 s is sent as 90000.
                client.jumpTo(seconds * MS_PER_SECOND);
            }
        });
    }

    /** Steps frames forward (positive) or backward (negative); playback stays paused. */
    public void stepBy(int frames) {
        _executor.execute(() -> {
            MediaClient client = _mediaClient;
            if (client != null) {
                client.stepBy(frames);
            }
        });
    }

    /** Position of the frame on screen, in seconds from the start of the item. */
    public long getCurrentTime() {
        MediaClient client = _mediaClient;
        if (client == null) {
            return 0;
        }
        // Measures from the start timestamp last set by openItem or onIntervalReady, clamps at 0,
        // then truncates to whole seconds; e.g. client time 185400 with start 60000 gives 125400
        // ms, so 125 s.
        return Math.max(0, client.getCurrentTimestamp() - _startTimestampMs) / MS_PER_SECOND;
    }

    /** Starts push-to-talk, when the item's camera can take audio. */
    public void startAudioStreaming() {
        StreamerItemDecorator decorator = _decorator;
        // Nothing happens before an item is open or while a talk session is already held in
        // _talkStreamer.
        if (decorator == null || _talkStreamer != null) {
            return;
        }
        // Method and talk URL come from the cloud's StreamInfo for the current item; lacking
        // either, the listener gets Failed at once and no thread starts.
        if (decorator.getAudioStreamingMethod() == null
                || decorator.getAudioStreamingMethod() == StreamerItemAudioStreamingMethod.None
                || TextUtils.isEmpty(decorator.getTalkUrl())) {
            notifyAudioStreamingState(CameraStreamerAudioStreamingState.Failed);
            return;
        }
        notifyAudioStreamingState(CameraStreamerAudioStreamingState.Starting);
        MediaClient client = _mediaClient;
        if (client != null && decorator.getAudioStreamingMethod() == StreamerItemAudioStreamingMethod.HalfDuplex) {
            // Half duplex: the camera's sound is off while the user talks.
            client.muteAudio(true);
        }
        // _provider is set here, since a decorator exists only after openItem, which follows
        // setProvider; the token is read once for the whole session.
        TalkStreamer talkStreamer = new TalkStreamer(decorator.getTalkUrl(), _provider.getAccessToken(),
                new TalkStreamer.Listener() {
                    @Override
                    public void onTalkStarted() {
                        notifyAudioStreamingState(CameraStreamerAudioStreamingState.Streaming);
                    }

                    @Override
                    public void onTalkStopped() {
                        // Reached after stopAudioStreaming, which has already cleared
                        // _talkStreamer and restored the mute setting.
                        notifyAudioStreamingState(CameraStreamerAudioStreamingState.Stopped);
                    }

                    @Override
                    public void onTalkFailed() {
                        // Clearing the field lets a later startAudioStreaming begin a new session,
                        // and the user's own mute choice replaces the half-duplex mute.
                        _talkStreamer = null;
                        MediaClient current = _mediaClient;
                        if (current != null) {
                            current.muteAudio(_audioMuted);
                        }
                        notifyAudioStreamingState(CameraStreamerAudioStreamingState.Failed);
                    }
                });
        // Published before the thread starts, so a stopAudioStreaming right after finds the
        // session to stop.
        _talkStreamer = talkStreamer;
        new Thread(talkStreamer, "TalkStreamer").start();
    }

    /** Ends push-to-talk. */
    public void stopAudioStreaming() {
        // Taking and clearing the field first makes a second call, or one after onTalkFailed, do
        // nothing; stop only flags the talk loop to end.
        TalkStreamer talkStreamer = _talkStreamer;
        _talkStreamer = null;
        if (talkStreamer != null) {
            talkStreamer.stop();
            MediaClient client = _mediaClient;
            if (client != null) {
                // Restores the user's mute choice, undoing the mute half duplex set.
                client.muteAudio(_audioMuted);
            }
        }
    }

    /** Stops everything and frees the player; the streamer cannot be used afterwards. */
    public void release() {
        // Set before any queued work runs, so pending openItem tasks and later media client events
        // see it and do nothing.
        _released = true;
        stopAudioStreaming();
        // Closing is queued behind pending tasks and shutdown comes last, so those tasks still
        // run; any execute after shutdown, such as setRate, throws RejectedExecutionException.
        _executor.execute(() -> {
            closeMediaClient();
            _executor.shutdown();
        });
    }

    private void openItem(StreamerItem item) {
        // Skips an item replaced while its task waited in the queue, or any item after release.
        if (_released || item != _item) {
            return;
        }
        // The previous client is stopped and released before the lookup, so two clients never
        // share the surface.
        closeMediaClient();
        try {
            // blockingGet waits on the executor thread; a failed request surfaces as a
            // RuntimeException and lands in the catch below.
            StreamInfo info = item.isLive()
                    ? _api.getLiveStream(item.getCameraId()).blockingGet()
                    : _api.getRecordingStream(item.getCameraId(), item.getRecordingId()).blockingGet();
            StreamerItemDecorator decorator = new StreamerItemDecorator(item, info, _api);
            // Copies the cloud's audio method onto the item, where null becomes None.
            item.setAudioStreamingMethod(info.audioStreamingMethod);

            MediaClientBuilder builder = new MediaClientBuilder(_surface)
                    .context(_context)
                    .accessToken(_provider.getAccessToken())
                    .streamListener(new StreamListenerImpl(item));
            // MP4 chunks are used only for recordings whose StreamInfo lists chunks; live views,
            // and recordings without chunks, go over RTSP.
            if (!item.isLive() && decorator.hasChunks()) {
                builder.mp4(decorator);
                // Clears the previous item's start; onIntervalReady may set it later.
                _startTimestampMs = 0;
            } else {
                builder.rtsp(decorator);
                if (item.isLive()) {
                    builder.live();
                } else {
                    builder.recording();
                }
            }
            MediaClient client = builder.build();
            // Checked again after the build: a client made for an item that was replaced or
            // released meanwhile is released without being published.
            if (_released || item != _item) {
                client.release();
                return;
            }
            _decorator = decorator;
            _mediaClient = client;
            // For recordings the duration comes from StreamInfo; e.g. startMs 1000 and endMs 61500
            // give 60500 ms, truncated to 60 s.
            if (!item.isLive() && info.endMs > info.startMs) {
                notifyDuration((info.endMs - info.startMs) / MS_PER_SECOND);
            }
            // ReadyToPlay is reported before mute and rate are applied, so it reaches listeners
            // before any playback state change.
            setStatus(CameraStreamerStatus.ReadyToPlay, StreamerItem.StreamerItemStatus.ReadyToPlay);
            client.muteAudio(_audioMuted);
            applyRate();
        } catch (MobileSdkError | java.io.IOException | RuntimeException e) {
            Log.e(TAG, "openItem()::Cannot open item", e);
            // A failure of a replaced item leaves the status alone, since it now belongs to the
            // newer item.
            if (item == _item) {
                setStatus(CameraStreamerStatus.Failed, StreamerItem.StreamerItemStatus.Failed);
            }
        }
    }

    private void applyRate() {
        MediaClient client = _mediaClient;
        if (client == null) {
            return;
        }
        float rate = _rate;
        // Zero or negative rates pause and report Paused here; a positive rate sets the speed and
        // plays, and Playing comes later through onPlaybackStateChange.
        if (rate <= 0) {
            client.pause();
            setPlaybackState(CameraStreamerPlaybackState.Paused);
        } else {
            client.setSpeedRate(rate);
            client.play();
        }
    }

    private void closeMediaClient() {
        MediaClient client = _mediaClient;
        // Fields are cleared before the client stops, so later reads from other threads find null
        // rather than a closing client.
        _mediaClient = null;
        _decorator = null;
        if (client != null) {
            client.stop();
            client.release();
        }
    }

    /**
     * The current item always receives itemStatus, but the listener hears only a change of
     * streamer status, item status first; two Failed calls in a row notify once.
     */
    private void setStatus(CameraStreamerStatus status, StreamerItem.StreamerItemStatus itemStatus) {
        StreamerItem item = _item;
        if (item != null) {
            item.setStatus(itemStatus);
        }
        if (status == _status) {
            return;
        }
        _status = status;
        CameraStreamerListener listener = _listener;
        if (listener != null) {
            listener.onCurrentItemStatusChanged(itemStatus);
            listener.onStatusChanged(status);
        }
    }

    /**
     * Repeats are dropped, so several pauses from applyRate notify once.
     */
    private void setPlaybackState(CameraStreamerPlaybackState state) {
        if (state == _playbackState) {
            return;
        }
        _playbackState = state;
        CameraStreamerListener listener = _listener;
        if (listener != null) {
            listener.onPlaybackStateChanged(state);
        }
    }

    private void notifyDuration(long seconds) {
        CameraStreamerListener listener = _listener;
        if (listener != null) {
            listener.onCurrentItemDurationChanged(seconds);
        }
    }

    private void notifyAudioStreamingState(CameraStreamerAudioStreamingState state) {
        CameraStreamerListener listener = _listener;
        if (listener != null) {
            listener.onAudioStreamingStateChanged(state);
        }
    }

    /** Turns the media client's events into streamer states; ignores those of a replaced item. */
    private final class StreamListenerImpl implements MediaClient.StreamListener {
        private final StreamerItem _ownItem;

        private StreamListenerImpl(StreamerItem item) {
            _ownItem = item;
        }

        /**
         * Compares by identity: a new StreamerItem object for the same camera counts as a
         * different item.
         */
        private boolean isCurrent() {
            return !_released && _ownItem == _item;
        }

        @Override
        public void onError(MobileSdkError error) {
            Log.e(TAG, "onError()::" + error.getMessage());
            if (isCurrent()) {
                setStatus(CameraStreamerStatus.Failed, StreamerItem.StreamerItemStatus.Failed);
            }
        }

        @Override
        public void onPlaybackStateChange(PlaybackState state) {
            if (!isCurrent()) {
                return;
            }
            switch (state) {
                case Buffering:
                    setPlaybackState(CameraStreamerPlaybackState.Buffering);
                    break;
                case Playing:
                    setPlaybackState(CameraStreamerPlaybackState.Playing);
                    break;
                case Paused:
                    setPlaybackState(CameraStreamerPlaybackState.Paused);
                    break;
                case Ended:
                    setPlaybackState(CameraStreamerPlaybackState.Ended);
                    break;
                // A client Error marks the item Failed instead of changing the playback state.
                case Error:
                    setStatus(CameraStreamerStatus.Failed, StreamerItem.StreamerItemStatus.Failed);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIntervalReady(long startTimeMs, long endTimeMs) {
            if (!isCurrent()) {
                return;
            }
            // Stored even for an empty interval; getCurrentTime measures positions from it.
            _startTimestampMs = startTimeMs;
            // An end at or before the start reports no duration.
            if (endTimeMs > startTimeMs) {
                notifyDuration((endTimeMs - startTimeMs) / MS_PER_SECOND);
            }
        }

        @Override
        public void onFrameReceived(long timestampMs) {
            // Positions are read on demand through getCurrentTime().
        }

        @Override
        public void onBufferTimeChanged(long timestampMs) {
            // The buffered range is not reported to the app.
        }

        @Override
        public void onVideoFrameReceived(byte[] data, long timestampMs, int offset, int length, int width, int height) {
            // Frames are drawn by the media client itself.
        }
    }
}
