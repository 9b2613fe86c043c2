package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;
import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;

import java.util.List;

/**
 * Where and how a camera's live view or one recording can be played (Gson model of the cloud's
 * answer). A recording is played from its MP4 chunks when it has any, otherwise from url (RTSP).
 */
public class StreamInfo {

    /** RTSP URL (rtsp://, rtspSsl://, rtspHttp://, rtspHttps://). */
    @SerializedName("url")
    public String url;

    /** Where the microphone audio of push-to-talk is posted (G.711 mu-law), if the camera can talk. */
    @SerializedName("talkUrl")
    public String talkUrl;

    @SerializedName("audioStreamingMethod")
    public StreamerItemAudioStreamingMethod audioStreamingMethod;

    /** Recording start and end, epoch ms. */
    @SerializedName("startMs")
    public long startMs;

    @SerializedName("endMs")
    public long endMs;

    /** True while the recording is still being written (more chunks will come). */
    @SerializedName("ongoing")
    public boolean ongoing;

    @SerializedName("chunks")
    public List<Chunk> chunks;

    /** One MP4 file of a recording. */
    public static class Chunk {
        /** Epoch ms of the chunk's first frame. */
        @SerializedName("startMs")
        public long startMs;

        @SerializedName("url")
        public String url;
    }
}
