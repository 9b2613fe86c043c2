/*
 * Answers each streamer callback shown here by logging the callback name and its argument under
 * one tag. This makes it usable as a listener that only traces streamer state, status, duration
 * and snapshot events. Enum arguments are logged through name().
 */
package streamer;

import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.CameraStreamerListener;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;

import logging.Logger2;

import java.util.Date;

public class DefaultStreamerListener implements CameraStreamerListener {
    public static final String TAG = "DefaultStreamerListener";

    @Override
    public void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState audioStreamingState) {
        // A null state would throw here, since name() is called on it; the same holds for the
        // other enum callbacks.
        Logger2.log(TAG, "onAudioStreamingStateChanged()::" + audioStreamingState.name());
    }

    @Override
    public void onCurrentItemDurationChanged(long duration) {
        Logger2.log(TAG, "onCurrentItemDurationChanged()::" + duration);
    }

    @Override
    public void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status) {
        Logger2.log(TAG, "onCurrentItemStatusChanged()::" + status.name());
    }

    @Override
    public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState playbackState) {
        Logger2.log(TAG, "onPlaybackStateChanged()::" + playbackState.name());
    }

    @Override
    public void onSnapshotTaken(byte[] snapshot, long timeStamp) {
        // The snapshot bytes are not logged. The timestamp is read as milliseconds since the epoch
        // and printed as a date.
        Logger2.log(TAG, "onSnapshotTaken()::" + new Date(timeStamp));
    }

    @Override
    public void onStatusChanged(CameraStreamer.CameraStreamerStatus status) {
        Logger2.log(TAG, "onStatusChanged()::" + status.name());
    }
}
