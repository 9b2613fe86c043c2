/*
 * Declares playback controls such as seek, volume, speed, prepare, reset and release.
 */
package app.player;

public interface MediaPlayer {
    void goBack();

    boolean isPlaying();

    void disableBack();

    void seekTo(int seekTimeMillis);

    void release();

    void setVolume(int volume);

    int getDuration();

    void prepare();

    void setSpeed(int playbackSpeed);

    void reset();
}
