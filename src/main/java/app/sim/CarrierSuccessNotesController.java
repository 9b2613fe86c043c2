/*
 * Wires the notes button on a SIM setup view. A click either calls setSpeed with SCREEN_36 on the
 * screenChanger or, when isDirectConnection is false, shows the button's loading state and runs an
 * InitialDataTask that ends by opening the default dashboard. The constructor binds the listener
 * straight away, so the view must already contain carrier_success_notes_button. The pause, stop
 * and resume hooks do nothing.
 */
package app.sim;

import android.content.Context;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.setup.SetupActivity;

import tasks.TaskRunner;


import login.task.NetworkLoginTask;

import us.InitialDataTask;

import util.NetworkUtils2;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Displays button that will actually exit the sim configuration screen.
 */
public class CarrierSuccessNotesController implements Pausable {

    public View container;
    public MediaPlayer screenChanger;

    public CarrierSuccessNotesController(View container, MediaPlayer screenChanger) {
        this.container = container;
        this.screenChanger = screenChanger;
        setupNotesButton();
    }

    public final void setupNotesButton() {
        LoadingButtonView notesButton = this.container.findViewById(R.id.carrier_success_notes_button);
        notesButton.setOnClickListener(v -> this.onNotesClicked(notesButton, v));
    }

    private void onNotesClicked(LoadingButtonView button, View v) {
        Context context = M2Application.getAppContext();
        if (NetworkUtils2.isDirectConnection(context)) {
            this.screenChanger.setSpeed(SetupActivity.SCREEN_36);
        } else {
            // Loading is shown only on this branch, and nothing in this class clears it again.
            button.showLoading();
            // Start a task to get initial data and then go to the dashboard when done.
            InitialDataTask initialDataTask = new InitialDataTask(new NetworkLoginTask(), CarrierSuccessNotesController::goToDashboard);
            TaskRunner.execute(initialDataTask);
        }
    }

    /**
     * The int result is ignored, so whatever the task passes, navigation goes to the default
     * dashboard.
     */
    public static void goToDashboard(int result) {
        screennav.Navigator.INSTANCE.goToDefaultDashboard();
    }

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
