package com.zenvalin.mobile_sdk.streamer;

import com.zenvalin.mobile_sdk.api.server.model.StreamInfo;

import java.util.ArrayList;
import java.util.Map;

/** Test helper: the StreamerItemDecorator CameraStreamer would make from the cloud's answer for a stream URL. */
public final class StreamerItems {
    private StreamerItems() {
    }

    /** The live view of camera 1, played from url. */
    public static StreamerItemDecorator live(String url) {
        return decorator(StreamerItem.createItem(1), url, 0, 0);
    }

    /** Recording 7 of camera 1 (startMs..endMs), played from url over RTSP (no MP4 chunks). */
    public static StreamerItemDecorator recording(String url, long startMs, long endMs) {
        return decorator(StreamerItem.createItem(1, 7), url, startMs, endMs);
    }

    /** Recording 7 of camera 1 (startMs..endMs), played from MP4 chunks: chunk start (epoch ms) to URL. */
    public static StreamerItemDecorator chunked(long startMs, long endMs, Map<Long, String> chunks) {
        StreamInfo info = new StreamInfo();
        info.startMs = startMs;
        info.endMs = endMs;
        info.chunks = new ArrayList<>();
        chunks.forEach((chunkStartMs, url) -> {
            StreamInfo.Chunk chunk = new StreamInfo.Chunk();
            chunk.startMs = chunkStartMs;
            chunk.url = url;
            info.chunks.add(chunk);
        });
        return new StreamerItemDecorator(StreamerItem.createItem(1, 7), info, null);
    }

    private static StreamerItemDecorator decorator(StreamerItem item, String url, long startMs, long endMs) {
        StreamInfo info = new StreamInfo();
        info.url = url;
        info.startMs = startMs;
        info.endMs = endMs;
        return new StreamerItemDecorator(item, info, null);
    }
}
