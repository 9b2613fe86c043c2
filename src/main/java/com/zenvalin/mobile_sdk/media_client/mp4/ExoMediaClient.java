/*
 * Plays a chunked stream through ExoPlayer by appending each chunk URL to one concatenating
 * playlist and recording, for each chunk's start timestamp, its index in that playlist. That map
 * turns absolute timestamps into window-plus-offset seeks, and turns the player's current window
 * and position back into a time relative to the stream start. The player is built in a task posted
 * to the main looper, and every later player command is posted there too. When playback runs off
 * the end of the playlist, or a jump targets a time past the known end, more chunk URLs are
 * fetched through Rx while the stream is ongoing, then appended. A one-shot runnable then repeats
 * the jump on the next timeline change. Player callbacks are translated into PlaybackState values
 * for the StreamListener.
 */
package com.zenvalin.mobile_sdk.media_client.mp4;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.zenvalin.mobile_sdk.R;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ExoMediaClient implements MediaClient {
    private static final String TAG = "ExoMediaClient";
    /**
     * Frame step used by stepBy() when the video frame rate gives no positive duration.
     */
    private static final long DEFAULT_STEP_MS = 200;
    private static final long MS_PER_SEC = 1000;

    private final Handler _uiThreadHandler;
    private final Context _context;
    /**
     * Chunk start timestamp (ms) to playlist index. Sorted keys let floorKey() find the chunk that
     * contains a timestamp, and let setSource() number chunks in timestamp order.
     */
    private final TreeMap<Long, Integer> _mediaSourcePositions = new TreeMap<>();
    private final Surface _surface;
    private final StreamListener _streamListener;
    private final CompositeDisposable _compositeDisposable = new CompositeDisposable();
    private ProgressiveMediaSource.Factory _mediaSourceFactory;
    /**
     * Written inside the main-looper task in init() but read by getters on the caller's thread, so
     * it stays null until that task has run.
     */
    private volatile SimpleExoPlayer _player;
    /**
     * Pending jump set after fetched chunks are appended. onTimelineChanged() runs it once and
     * then clears it.
     */
    private Runnable _onSetSourceCompletesRunnable;
    private ConcatenatingMediaSource _playlist;
    private StreamerItemDecorator _streamerItemDecorator;

    public ExoMediaClient(Context context,
                          Surface surface,
                          StreamerItemDecorator streamerItemDecorator,
                          StreamListener streamListener) {
        _context = context;
        _surface = surface;
        _streamListener = streamListener;
        // All player creation and control go through this main-looper handler.
        _uiThreadHandler = new Handler(Looper.getMainLooper());
        init(streamerItemDecorator);
    }

    private void fetchNewChunks() {
        fetchNewChunks(_streamerItemDecorator.getEndMs() - _streamerItemDecorator.getStartMs());
    }

    private void init(StreamerItemDecorator streamerItemDecorator) {
        _streamerItemDecorator = streamerItemDecorator;
        RenderersFactory rf = new DefaultRenderersFactory(_context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(_context, trackSelectionFactory);

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(_context,
                        Util.getUserAgent(_context, _context.getString(R.string.app_name)), null);
        _mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // The media source factory must exist before this call, and the playlist must be built
        // before the posted task below hands it to the player.
        setSource(streamerItemDecorator.getChunkUrls());

        // Run on UI Thread
        _uiThreadHandler.post(() -> {
            _player = new SimpleExoPlayer.Builder(_context, rf).setTrackSelector(trackSelector).build();
            _player.setVideoSurface(_surface);
            _player.addListener(new EventListenerImpl());
            _player.setMediaSource(_playlist);
            _player.prepare();
        });
    }

    private void setSource(TreeMap<Long, String> mediaUrls) {
        // New chunks are numbered after the existing playlist entries. With 3 chunks already
        // queued, two fetched chunks get indices 3 and 4. Entries arrive in ascending timestamp
        // order, and a repeated timestamp overwrites its earlier index.
        int mediaSourcePosition = _playlist != null ? _playlist.getSize() : 0;
        for (Map.Entry<Long, String> entry : mediaUrls.entrySet()) {
            String mediaUrl = entry.getValue();
            MediaSource mediaSource = _mediaSourceFactory.createMediaSource(Uri.parse(mediaUrl));
            if (_playlist == null) {
                _playlist = new ConcatenatingMediaSource(mediaSource);
            } else {
                _playlist.addMediaSource(mediaSource);
            }

            long timestamp = entry.getKey();
            Log.i(TAG,
                    "setSource()::"
                            + new Date(timestamp)
                            + "::"
                            + mediaSourcePosition
                            + "::Url="
                            + mediaUrl);

            _mediaSourcePositions.put(timestamp, mediaSourcePosition++);
        }
    }

    @Override
    public long getBufferEndTimestampMs() {
        // 0 until the posted task has made the player, as getCurrentTimestamp().
        if (_player == null) {
            return 0;
        }
        // Adds how far the player has buffered ahead within the current chunk. With a current
        // timestamp of 12000, a buffered position of 4000 and a current position of 1500, the
        // result is 14500.
        long bufferedPosition =
                getCurrentTimestamp() + _player.getBufferedPosition() - _player.getCurrentPosition();
        Log.i(TAG, "getBufferEndTimestampMs()::" + bufferedPosition);
        return bufferedPosition;
    }

    @Override
    public long getCurrentTimestamp() {
        // Returns 0 when no mapped chunk has the current playlist index, or before the posted task
        // has made the player.
        long adjustedTimestamp = 0;
        if (_player == null) {
            return adjustedTimestamp;
        }
        // Linear search by value for the chunk at the player's current window. With that chunk
        // keyed at start+10000 and a position of 1500, the result is 11500.
        for (Map.Entry<Long, Integer> entry : _mediaSourcePositions.entrySet()) {
            if (entry.getValue() == _player.getCurrentWindowIndex()) {
                adjustedTimestamp = entry.getKey() + _player.getCurrentPosition();

                // Subtract the start time as the media source plays relative to zero.
                adjustedTimestamp -= _streamerItemDecorator.getStartMs();
                return adjustedTimestamp;
            }
        }
        return adjustedTimestamp;
    }

    @Override
    public void jumpTo(long timeMs) {
        // timeMs is relative to the stream start. It is converted to the absolute timestamps used
        // as map keys.
        long timestamp = _streamerItemDecorator.getStartMs() + timeMs;

        if (timestamp > _streamerItemDecorator.getEndMs()) {
            // The requested timestamp lies beyond the last chunk, so the player has no
            // media source for it. Three steps are needed:
            //
            // 1. Fetch new chunks.
            // 2. Set playlist.
            // 3. Seek to position.
            //
            // Since #1 happens asynchronously, #2 is done in its callback and #3 once
            // the timeline has changed.

            if (_streamerItemDecorator.isOngoing()) {
                // Fetch new chunks then invoke jumpTo(timeMs) again.
                fetchNewChunks(timeMs);
            } else {
                // Done playing. Stream ended.
                _streamListener.onPlaybackStateChange(PlaybackState.Ended);
            }
        } else {
            // Picks the last chunk starting at or before the timestamp. With keys 1000 (index 0)
            // and 5000 (index 1), timestamp 6200 seeks to index 1 at offset 1200. The result is
            // null only when the timestamp precedes the first chunk.
            Long floor = _mediaSourcePositions.floorKey(timestamp);
            if (floor == null) {
                Log.e(TAG, "jumpTo()::No media source available for timestamp (ms) = " + timestamp);
                return;
            }

            int mediaSourcePosition = _mediaSourcePositions.get(floor);
            long positionMs = timestamp - floor;
            Log.i(TAG, "jumpTo()::" + new Date(timestamp) + "::" + mediaSourcePosition + "::" + positionMs);
            _uiThreadHandler.post(() -> _player.seekTo(mediaSourcePosition, positionMs));
        }
    }

    @Override
    public void muteAudio(boolean muted) {
        Log.i(TAG, "muteAudio()::" + muted);
        _uiThreadHandler.post(() -> _player.setVolume(muted ? 0.0f : 1.0f));
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause()::");
        _uiThreadHandler.post(() -> _player.setPlayWhenReady(false));
    }

    @Override
    public void play() {
        Log.i(TAG, "play()::");
        _uiThreadHandler.post(() -> _player.setPlayWhenReady(true));
    }

    @Override
    public void release() {
        // Disposing first stops a pending fetch from appending chunks or scheduling a jump after
        // release.
        _compositeDisposable.dispose();
        stop();
        Log.i(TAG, "release()::");
        // Queued after the stop posted by stop(), so the player is stopped again and then released
        // on the main looper.
        _uiThreadHandler.post(() -> {
            _player.stop();
            _player.release();
        });
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume()::");

        // Same as play().
        _uiThreadHandler.post(() -> {
            _player.setPlayWhenReady(true);
        });
    }

    @Override
    public void setSpeedRate(float rate) {
        Log.d(TAG, "setRate()::" + rate);
        _uiThreadHandler.post(() -> _player.setPlaybackParameters(new PlaybackParameters(rate)));
    }

    @Override
    public void stepBy(int steps) {
        _uiThreadHandler.post(() -> {
            long stepMs = -1;
            // Frame duration in whole milliseconds: 25 fps gives 40 ms and 30 fps gives 33 ms. An
            // unknown frame rate is negative in ExoPlayer's Format, which yields a negative step
            // here.
            if (_player.getVideoFormat() != null) {
                stepMs = MS_PER_SEC / ((long) _player.getVideoFormat().frameRate);
            }

            // Catches both a missing video format and a non-positive computed step.
            if (stepMs <= 0) {
                // Use default step.
                stepMs = DEFAULT_STEP_MS;
            }

            Log.i(TAG, "stepBy()::" + steps + "::" + stepMs + " ms");

            // Pause first.
            _player.setPlayWhenReady(false);
            // Seeks within the current chunk only. A negative step count moves backwards, so -3
            // steps at 30 fps moves back 99 ms.
            _player.seekTo(_player.getCurrentPosition() + (steps * stepMs));
        });
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop()::");
        _uiThreadHandler.post(() -> _player.stop());
    }

    /**
     * See {@link #fetchNewChunks()}. This one jumps to the given time once the new chunks are set.
     *
     * @param timeMs time to jump to, relative to the start, in milliseconds.
     */
    private void fetchNewChunks(long timeMs) {
        // Held in the composite so release() can cancel an in-flight fetch.
        _compositeDisposable.add(
                _streamerItemDecorator.fetchOngoingChunkUrls()
                        .subscribe(
                                mediaUrls -> {
                                    Log.d(TAG, "fetchNewChunks()::Size=" + mediaUrls.size());
                                    // An empty fetch result means there is nothing further to
                                    // play, so the stream is reported as ended.
                                    if (mediaUrls.isEmpty()) {
                                        _streamListener.onPlaybackStateChange(PlaybackState.Ended);
                                    } else {
                                        setSource(mediaUrls);
                                        // Set only after the new sources are appended. The jump
                                        // then waits for the player's timeline change, when the
                                        // appended chunks have entries the seek can target.
                                        _onSetSourceCompletesRunnable = () -> jumpTo(timeMs);
                                    }
                                },
                                t -> {
                                    Log.e(TAG, "fetchNewChunks()::Failed: " + t.getMessage());
                                    _streamListener.onPlaybackStateChange(PlaybackState.Ended);
                                }));
    }

    public final class EventListenerImpl implements Player.EventListener {
        private EventListenerImpl() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (isLoading) {
                Log.d(TAG, "onLoadingChanged()::Buffering...");
                // Loading that starts while the player is already ready, for example buffering
                // ahead during playback, is not reported as Buffering.
                if (_player.getPlaybackState() == Player.STATE_BUFFERING) {
                    _streamListener.onPlaybackStateChange(PlaybackState.Buffering);
                }
            } else {
                Log.d(TAG, "onLoadingChanged()::Buffering... DONE");
                // When loading finishes, the listener sees Playing or Paused only once the player
                // is ready, chosen by playWhenReady.
                if (_player.getPlaybackState() == Player.STATE_READY) {
                    _streamListener.onPlaybackStateChange(_player.getPlayWhenReady() ? PlaybackState.Playing : PlaybackState.Paused);
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "onPlaybackParametersChanged()::" + playbackParameters.speed + ", " + playbackParameters.pitch);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError()::", error);
            // Detaching stops further callbacks after the error is reported.
            _player.removeListener(this);
            _streamListener.onPlaybackStateChange(PlaybackState.Error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Cases use ExoPlayer's numeric states: 1 idle, 2 buffering, 3 ready, 4 ended.
            switch (playbackState) {
                case 2:
                    Log.d(TAG, "onPlayerStateChanged()::Buffering");
                    _streamListener.onPlaybackStateChange(PlaybackState.Buffering);
                    break;
                case 3:
                    Log.d(TAG, "onPlayerStateChanged()::" + (playWhenReady ? "Playing" : "Paused"));
                    _streamListener.onPlaybackStateChange(playWhenReady ? PlaybackState.Playing : PlaybackState.Paused);
                    break;
                // The player reached the end of the whole playlist. If the stream is still
                // ongoing, fetchNewChunks() appends more chunks and then jumps to the time span
                // end minus start, meaning the end timestamp as read when the fetch starts.
                case 4:
                    Log.d(TAG, "onPlayerStateChanged()::Ended");

                    // Check if the stream is still ongoing.

                    if (_streamerItemDecorator.isOngoing()) {
                        // There are more chunks. Fetch, and add next.
                        _streamListener.onPlaybackStateChange(PlaybackState.Buffering);
                        fetchNewChunks();
                    } else {
                        _streamListener.onPlaybackStateChange(PlaybackState.Ended);
                    }
                    break;
                case 1:
                    Log.d(TAG, "onPlayerStateChanged()::Idle");
                    break;
                default:
                    Log.w(TAG, "onPlayerStateChanged()::Unsupported state: " + playbackState);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "onPositionDiscontinuity()::" + reason);
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG, "onSeekProcessed()::");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.d(TAG, "onTimelineChanged()::" + reason);
            // Only the first timeline change after a fetch runs the pending jump. Clearing it
            // keeps later timeline changes from repeating the seek.
            if (_onSetSourceCompletesRunnable != null) {
                _onSetSourceCompletesRunnable.run();
                _onSetSourceCompletesRunnable = null;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged()::trackGroups(" + trackGroups.length + "), trackSelections(" + trackSelections.length + ")");
        }
    }
}
