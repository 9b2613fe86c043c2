/*
 * Drives the locked-SIM screen: a footer text that opens SIM help, and a button that either goes
 * back through the screenChanger or asks the SIM repository to update the current SIM of the
 * camera held in cameraPropertiesHolder. The update result arrives on the main thread. Success
 * opens the default dashboard; failure re-enables the button and shows an error dialog.
 * Subscriptions live in a CompositeDisposable that pause() disposes and replaces, and pause also
 * dismisses any open error dialog.
 */
package app.sim;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

import dialog.AlertDialogBuilder;

import logging.Logger2;

import help.HelpLinks;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;


import app.connection.ConnectionInfo;

import util.ColorResolver;
import navigation.Navigator;
import util.NetworkUtils2;
import util.SpanUtils;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Displays interface for a locked SIM card.
 */
public class LockedSimController implements Pausable {

    public static final String TAG = "LockedSimController";
    public View container;
    public LoadingButtonView okButton;
    /**
     * Replaced with a fresh instance in pause() because a disposed CompositeDisposable immediately
     * disposes anything added later, so updateSim after a pause adds to the new one.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public MediaPlayer screenChanger;
    /**
     * Null until the first failure; showErrorDialog overwrites it each time, so pause() can
     * dismiss only the most recent dialog.
     */
    public Dialog errorDialog;
    public ConnectionInfo cameraPropertiesHolder;

    public LockedSimController(View container, MediaPlayer screenChanger,
                               ConnectionInfo cameraPropertiesHolder) {
        this.container = container;
        this.screenChanger = screenChanger;
        this.cameraPropertiesHolder = cameraPropertiesHolder;
        this.setupViews();
    }

    public final void setupViews() {
        this.setupBottomText();
        this.setupButton();
    }

    public final void setupBottomText() {
        TextView bottomText = this.container.findViewById(R.id.sim_locked_text_bottom);
        Context context = bottomText.getContext();
        String notSureText = context.getString(R.string.NotSureOfWhatToDo);
        String buttonText = context.getString(R.string.SimInstructions);
        // Create entire text
        String text = notSureText + buttonText;
        // Get start index of button text
        int index = notSureText.length();
        SpannableString stringLink = new SpannableString(text);
        SpanUtils.setColorSpan(stringLink, index, buttonText.length(), ColorResolver.getColor(R.color.light));
        bottomText.setText(stringLink);
        // The listener is on the whole TextView, so tapping the uncolored prefix opens the help
        // page too.
        bottomText.setOnClickListener(v -> openSimHelp(context, v));
    }

    public static void openSimHelp(Context context, View v) {
        String url = HelpLinks.getUrl(context, 1);
        Navigator.openUrl(context, url);
    }

    public final void setupButton() {
        this.okButton = this.container.findViewById(R.id.sim_locked_button);
        this.okButton.setOnClickListener(this::onActionClicked);
    }

    private void onActionClicked(View v) {
        this.onUnlockClicked();
    }

    /**
     * The button shows loading on either branch. On an active direct connection, goBack() is
     * called and no server request is made.
     */
    public final void onUnlockClicked() {
        this.okButton.showLoading();
        if (NetworkUtils2.isDirectConnection(M2Application.getAppContext())) {
            this.screenChanger.goBack();
        } else {
            this.updateSim();
        }
    }

    public final void updateSim() {
        // The second argument is a fixed string. Results are observed on the main thread because
        // the failure handler touches the button and builds a dialog.
        Disposable disposable = M2Application.getInstance().getSimRepository()
                .updateCurrentSim(this.cameraPropertiesHolder.getCameraId(), "Ignored")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        LockedSimController::openDashboard,
                        this::onSimUpdateFailed
                );
        this.disposables.add(disposable);
    }

    /**
     * The emitted string is not used; any success leads to the default dashboard.
     */
    public static void openDashboard(String s) throws Exception {
        screennav.Navigator.INSTANCE.goToDefaultDashboard();
    }

    private void onSimUpdateFailed(Throwable t) throws Exception {
        Logger2.error(TAG, "updateCurrentSim()::Failure: " + t.getMessage());
        // Re-enabling the button lets the user start another unlock attempt after the error
        // dialog.
        this.okButton.setButtonEnabled(true);
        this.showErrorDialog();
    }

    @Override
    public void stop() {
        // Stop and resume both re-enable the button, so a loading button left from before becomes
        // usable again.
        this.okButton.setButtonEnabled(true);
    }

    @Override
    public void pause() {
        if (this.errorDialog != null) {
            this.errorDialog.dismiss();
        }
        // Dropping the pending update here means neither result handler runs while paused.
        this.disposables.dispose();
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void resume() {
        this.okButton.setButtonEnabled(true);
    }

    public final void showErrorDialog() {
        // The button's context is used rather than the application context, so the dialog is built
        // from the hosting view's context.
        Context context = this.okButton.getContext();
        this.errorDialog = new AlertDialogBuilder(context)
                .setTitle(context.getString(R.string.Error))
                .setMessage(context.getString(R.string.AServerErrorOccuredPleaseTryAgainLater))
                .setButtonText(context.getString(R.string.Continue))
                .build();
        this.errorDialog.show();
    }
}
