package app.player;

/**
 * Playback controls a player implements, from prepare and start through seek, volume, speed, reset
 * and release.
 */
public interface MediaPlayer {
    void start2();

    boolean isPlaying();

    void stop2();

    void seekTo(int seekTimeMillis);

    void release();

    void setVolume(int volume);

    int getDuration();

    void prepare();

    void setSpeed(int playbackSpeed);

    void reset();
}
