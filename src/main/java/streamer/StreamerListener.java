package streamer;

import com.zenvalin.mobile_sdk.streamer.CameraStreamer;

import camera.view.CameraControlView;

/**
 * Turns the live streamer's callbacks into the player view's three states: video started
 * (showProgress), failed (hideProgress) and stopped (showContent). A failed item also fails the
 * streamer, so only the streamer's status is followed: one failure, one retry.
 */
public class StreamerListener extends DefaultStreamerListener {

    private final CameraControlView view;

    public StreamerListener(CameraControlView view) {
        this.view = view;
    }

    @Override
    public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState playbackState) {
        super.onPlaybackStateChanged(playbackState);
        if (playbackState == CameraStreamer.CameraStreamerPlaybackState.Playing) {
            view.showProgress();
        } else if (playbackState == CameraStreamer.CameraStreamerPlaybackState.Ended) {
            view.showContent();
        }
    }

    @Override
    public void onStatusChanged(CameraStreamer.CameraStreamerStatus status) {
        super.onStatusChanged(status);
        if (status == CameraStreamer.CameraStreamerStatus.Failed) {
            view.hideProgress();
        }
    }
}
