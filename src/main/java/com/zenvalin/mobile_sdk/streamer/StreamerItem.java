package com.zenvalin.mobile_sdk.streamer;

/** What a {@link CameraStreamer} plays: a camera's live view or one of its recordings. */
public class StreamerItem {
    private static final long LIVE = -1;
    /** Capability bit: play and pause. */
    private static final int CAPABILITY_PLAY_PAUSE = 2;
    /** Capability bit: step frame by frame. */
    private static final int CAPABILITY_FRAME_STEP = 4;

    /** Whether the item's source has been found on the cloud. */
    public enum StreamerItemStatus {
        Unknown,
        ReadyToPlay,
        Failed
    }

    private final long _cameraId;
    private final long _recordingId;
    private volatile StreamerItemAudioStreamingMethod _audioStreamingMethod = StreamerItemAudioStreamingMethod.None;
    private volatile StreamerItemStatus _status = StreamerItemStatus.Unknown;

    private StreamerItem(long cameraId, long recordingId) {
        _cameraId = cameraId;
        _recordingId = recordingId;
    }

    /** The live view of a camera. */
    public static StreamerItem createItem(long cameraId) {
        return new StreamerItem(cameraId, LIVE);
    }

    /** One recording of a camera. */
    public static StreamerItem createItem(long cameraId, long recordingId) {
        return new StreamerItem(cameraId, recordingId);
    }

    public long getCameraId() {
        return _cameraId;
    }

    public long getRecordingId() {
        return _recordingId;
    }

    public boolean isLive() {
        return _recordingId == LIVE;
    }

    public StreamerItemAudioStreamingMethod getAudioStreamingMethod() {
        return _audioStreamingMethod;
    }

    void setAudioStreamingMethod(StreamerItemAudioStreamingMethod audioStreamingMethod) {
        _audioStreamingMethod = audioStreamingMethod != null
                ? audioStreamingMethod : StreamerItemAudioStreamingMethod.None;
    }

    public StreamerItemStatus getStatus() {
        return _status;
    }

    void setStatus(StreamerItemStatus status) {
        _status = status;
    }

    /** Bit 2: play/pause, bit 4: frame step; recordings have both, the live view neither. */
    public int getCapabilitiesMask() {
        return isLive() ? 0 : CAPABILITY_PLAY_PAUSE | CAPABILITY_FRAME_STEP;
    }
}
