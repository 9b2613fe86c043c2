package com.zenvalin.mobile_sdk.streamer;

/** Receives the events of a {@link CameraStreamer}; called on the streamer's threads. */
public interface CameraStreamerListener {

    void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState audioStreamingState);

    /** Length of the current item in seconds, once known. */
    void onCurrentItemDurationChanged(long duration);

    void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status);

    void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState playbackState);

    /** A still picture (JPEG) of the stream and its time (epoch ms). */
    void onSnapshotTaken(byte[] snapshot, long timeStamp);

    void onStatusChanged(CameraStreamer.CameraStreamerStatus status);
}
