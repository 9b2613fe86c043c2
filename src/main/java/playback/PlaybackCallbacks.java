package playback;

import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;

/** What an inline player card shows as its stream and push-to-talk change state. */
public interface PlaybackCallbacks {

    void showError();

    void showSpeaking();

    void showMicUnavailable();

    void onStreamingStarted(StreamerItemAudioStreamingMethod audioStreamingMethod);

    void showIdle();

    void showPaused();

    void showListenNow();

    void hideStatus();
}
