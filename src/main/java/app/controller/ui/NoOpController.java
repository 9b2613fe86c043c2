/*
 * Pausable whose stop, pause and resume do nothing, for screens with no lifecycle work.
 */
package app.controller.ui;

import app.player.Pausable;

public class NoOpController implements Pausable {


    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
