/*
 * Sets up a retry screen. The constructor calls screenChanger.seekTo(SetupActivity.SCREEN_30) and
 * binds the try-again button, whose click calls setSpeed(SCREEN_36) through showRetryScreen. stop
 * clears rootView and screenChanger, and the click handler checks screenChanger for null, so a tap
 * after stop does nothing. pause and resume are empty.
 */
package app.controller.ui;

import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

public class TryAgainController implements Pausable {

    public View rootView;
    public MediaPlayer screenChanger;

    public TryAgainController(View rootView, MediaPlayer screenChanger) {

        this.rootView = rootView;
        this.screenChanger = screenChanger;

        screenChanger.seekTo(SetupActivity.SCREEN_30);
        bindTryAgainButton();
    }

    @Override
    public void stop() {

        this.rootView = null;
        this.screenChanger = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public final void showRetryScreen() {

        screenChanger.setSpeed(SetupActivity.SCREEN_36);
    }


    public final void bindTryAgainButton() {

        rootView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (screenChanger == null) {
                    return;
                }
                showRetryScreen();
            }
        });
    }

}
