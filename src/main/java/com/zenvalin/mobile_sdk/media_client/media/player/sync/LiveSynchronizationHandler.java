/*
 * Keeps a video player and an audio player in step on the live path. run() repeatedly reads both
 * play times and pauses whichever stream is ahead by more than MAX_OFFSET until the other catches
 * up. start() and stop() only toggle a shared flag, so run() must be called separately, and stop()
 * ends the loop after its current sleep.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.sync;

import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

public class LiveSynchronizationHandler implements SynchronizationHandler {

    private static final String LOG_TAG = "LiveSynchronizationHand";

    public static final int MAX_OFFSET = 100;
    public static final int SLEEP_TIME = 50;

    private VideoPlayer mVideoPlayer;
    private AudioPlayer mAudioPlayer;

    /**
     * Written by start() and stop() and read by the run() loop; volatile lets a stop from another
     * thread reach the loop.
     */
    private volatile boolean mStopCalled;

    private long mCurrentVideoPlayTime;
    private long mCurrentAudioPlayTime;

    public LiveSynchronizationHandler(VideoPlayer videoPlayer, AudioPlayer audioPlayer) {
        mVideoPlayer = videoPlayer;
        mAudioPlayer = audioPlayer;
    }

    private boolean areAllComponentsReady() {
        if (mAudioPlayer == null) {
            return false;
        }

        if (mVideoPlayer == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isWorking() {
        return !mStopCalled;
    }

    @Override
    public void run() {
        if (!areAllComponentsReady()) {
            return;
        }

        while (!mStopCalled) {
            mCurrentVideoPlayTime = mVideoPlayer.getPlayTime();
            mCurrentAudioPlayTime = mAudioPlayer.getPlayTime();
            // A positive value means audio is ahead. For example, audio 1300 and video 1000 give
            // 300, which is over MAX_OFFSET, so audio is paused and video resumed.
            long difference = mCurrentAudioPlayTime - mCurrentVideoPlayTime;
            if (difference > MAX_OFFSET) {
                mAudioPlayer.pause();
                mVideoPlayer.resume();
            } else if (difference < -MAX_OFFSET) {
                mVideoPlayer.pause();
                mAudioPlayer.resume();
            } else {
                // Inside the MAX_OFFSET window both players are resumed, which undoes any earlier
                // pause.
                mAudioPlayer.resume();
                mVideoPlayer.resume();
            }
            // Waits at least SLEEP_TIME, and longer when the gap is larger; the gap of 300 above
            // waits 300 before the next check.
            ThreadUtils.sleep(Math.max(Math.abs(difference), (long) SLEEP_TIME));
        }
    }

    @Override
    public void start() {
        mStopCalled = false;

    }

    @Override
    public void stop() {
        mStopCalled = true;
    }
}
