package com.zenvalin.mobile_sdk.streamer;

import com.zenvalin.mobile_sdk.api.server.StreamerApi;
import com.zenvalin.mobile_sdk.api.server.model.StreamInfo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.TreeMap;

/** A {@link StreamerItem} with what the cloud said about where to play it from. */
public class StreamerItemDecorator {
    private final StreamerItem _item;
    private final StreamerApi _api;
    private final TreeMap<Long, String> _chunkUrls = new TreeMap<>();
    private volatile StreamInfo _info;

    StreamerItemDecorator(StreamerItem item, StreamInfo info, StreamerApi api) {
        _item = item;
        _api = api;
        update(info);
    }

    private synchronized TreeMap<Long, String> update(StreamInfo info) {
        _info = info;
        TreeMap<Long, String> added = new TreeMap<>();
        if (info.chunks != null) {
            for (StreamInfo.Chunk chunk : info.chunks) {
                if (!_chunkUrls.containsKey(chunk.startMs)) {
                    added.put(chunk.startMs, chunk.url);
                }
            }
        }
        _chunkUrls.putAll(added);
        return added;
    }

    public StreamerItem getItem() {
        return _item;
    }

    /** The RTSP URL of the item. */
    public String getStreamUrl() {
        return _info.url;
    }

    String getTalkUrl() {
        return _info.talkUrl;
    }

    StreamerItemAudioStreamingMethod getAudioStreamingMethod() {
        return _info.audioStreamingMethod;
    }

    /** Whether the item is played from MP4 chunks rather than RTSP. */
    boolean hasChunks() {
        return !_chunkUrls.isEmpty();
    }

    public long getStartMs() {
        return _info.startMs;
    }

    public long getEndMs() {
        return _info.endMs;
    }

    public boolean isOngoing() {
        return _info.ongoing;
    }

    /** Start time (epoch ms) of each known MP4 chunk, mapped to its URL. */
    public synchronized TreeMap<Long, String> getChunkUrls() {
        return new TreeMap<>(_chunkUrls);
    }

    /**
     * Asks the cloud again about a recording that is still being written; emits only the chunks
     * that were not known before (empty when there are none).
     */
    public Single<TreeMap<Long, String>> fetchOngoingChunkUrls() {
        return _api.getRecordingStream(_item.getCameraId(), _item.getRecordingId())
                .subscribeOn(Schedulers.io())
                .map(this::update);
    }
}
