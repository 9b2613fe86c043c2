/*
 * Declares stop, pause and resume operations for a pausable component.
 */
package app.player;

public interface Pausable {
    void stop();

    void pause();

    void resume();
}
