/*
 * Keeps buffered video and audio components in step during playback. When audio runs ahead of
 * video by more than MAX_OFFSET, audio's synchronize() receives the gap; when video runs ahead,
 * video's does. The loop runs only when both components are the buffered player types; otherwise
 * run() returns at once. start() and stop() only set a volatile flag that the loop checks on each
 * pass.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.sync;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizedComponent;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedVideoPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

public class PlaybackSynchronizationHandler implements SynchronizationHandler {

    private static final String LOG_TAG = "PlaybackSynchronization";

    private static final int MAX_OFFSET = 100;
    private static final int SLEEP_TIME = 250;

    private final SynchronizedComponent _videoPlayer;
    private final SynchronizedComponent _audioPlayer;
    private final boolean _playbackModeEnabled;

    private volatile boolean _stopCalled;

    public PlaybackSynchronizationHandler(SynchronizedComponent videoPlayer, SynchronizedComponent audioPlayer) {
        _videoPlayer = videoPlayer;
        _audioPlayer = audioPlayer;
        // Fixed at construction: any other component type, including null, leaves run() doing
        // nothing.
        _playbackModeEnabled = videoPlayer instanceof BufferedVideoPlayer && audioPlayer instanceof BufferedAudioPlayer;
    }

    private boolean areAllComponentsReady() {
        if (_audioPlayer == null) {
            return false;
        }

        if (_videoPlayer == null) {
            return false;
        }
        return true;
    }

    private void runPlaybackLoop() {
        while (!_stopCalled) {
            // A positive value means audio is ahead. The log line below reads both play times
            // again, so the values it prints can differ from the ones used here.
            long difference = _audioPlayer.getPlayTime() - _videoPlayer.getPlayTime();
            Log.d(LOG_TAG, String.format("run: %d audio: %d video: %d", difference, _audioPlayer.getPlayTime(), _videoPlayer.getPlayTime()));
            if (difference > MAX_OFFSET) {
                _audioPlayer.synchronize(difference);
            } else if (difference < -MAX_OFFSET) {
                // The gap is negated so synchronize always gets a positive amount. For example,
                // audio 1000 and video 1250 give -250, so video receives 250.
                _videoPlayer.synchronize(-difference);
            }
            // Waits at least SLEEP_TIME, or the size of the gap if that is larger.
            ThreadUtils.sleep(Math.max(Math.abs(difference), SLEEP_TIME));
        }
    }

    @Override
    public boolean isWorking() {
        return !_stopCalled;
    }

    @Override
    public void run() {
        if (!areAllComponentsReady()) {
            return;
        }

        if (_playbackModeEnabled) {
            runPlaybackLoop();
        }
    }

    @Override
    public void start() {
        Log.v(LOG_TAG, "start: Stopping sync handler");
        _stopCalled = false;
    }

    @Override
    public void stop() {
        Log.v(LOG_TAG, "stop: Stopping sync handler");
        _stopCalled = true;
    }
}
