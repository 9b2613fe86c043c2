/*
 * Shows a blocking screen while the server is unreachable and keeps probing it. Each resume starts
 * a ping through the app's server API, retried under a RetryCountPredicate built from RETRY_COUNT
 * and RETRY_DELAY_MS, with the network work on the io scheduler and the results on the main
 * thread. While the ping runs, a frame animation and the connecting text are shown. Success closes
 * the screen, failure swaps in the refresh button, and a tap on that button pings again. Pausing
 * drops any pending ping.
 */
package com.norlenex.nubo.feature.retryconnection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvalin.mobile_sdk.api.server.model.Pong;
import com.zenvalin.mobile_sdk.nubo.network.utils.RetryCountPredicate;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BiometricCheckActivity;

import logging.Logger;
import screennav.ScreenId;

import widget.ActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ServerUnavailableActivity extends BiometricCheckActivity implements View.OnClickListener {

    /**
     * Holds the pending ping so onPause can drop it; clear rather than dispose keeps the container
     * usable for the next resume.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public static final String TAG = "ServerUnavailableActivi";

    public TextView retryConnectionText;
    public TextView connectingText;
    public RelativeLayout buttonContainer;
    public ImageView animationView;
    public AnimationDrawable animationDrawable;

    public static Intent createIntent(final Context a_context) {
        return new Intent(a_context, ServerUnavailableActivity.class);
    }

    @Override
    public void onCreate(final Bundle a_savedState) {
        super.onCreate(a_savedState);
        setContentView(R.layout.activity_retry_connection);
        initViews();
        // Cancelled is the recorded result unless a later call sets another.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Back cannot dismiss this screen; within this class only onServerReachable finishes it.
     */
    @Override
    public void onBackPressed() {
        // Intentionally do nothing
    }

    /**
     * Failure state: the drawable is hidden, the animation and connecting text disappear, and the
     * refresh button appears with the unable-to-connect message.
     */
    public final void showServerUnavailable() {
        animationDrawable.setVisible(false, false);
        animationView.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
        retryConnectionText.setText(getString(R.string.UnableToEstablishConnectionWithServer));
        connectingText.setVisibility(View.INVISIBLE);
    }

    public final void showLoadingAnimation() {
        try {
            buttonContainer.setVisibility(View.INVISIBLE);
            // Starting is posted to the view's message queue, so the animation begins after this
            // call returns rather than inside it.
            animationView.post(animationDrawable::start);
            animationView.setVisibility(View.VISIBLE);
            retryConnectionText.setText(getString(R.string.TheServerConnectionIsLost));
            connectingText.setVisibility(View.VISIBLE);
        } catch (final ClassCastException e) {
            Logger.error(TAG, "showLoadingAnimation: ", e);
        }
    }

    public final void initViews() {
        final View rootView = findViewById(R.id.layout_retry_connection_root);

        rootView.setVisibility(View.VISIBLE);

        retryConnectionText = (TextView) findViewById(R.id.layout_retry_connection_text);
        connectingText = (TextView) findViewById(R.id.layout_connecting_text);
        buttonContainer = (RelativeLayout) findViewById(R.id.layout_purple_button_container);
        // The refresh button is built around the container and sends its clicks to onClick.
        final ActionButton button = new ActionButton(buttonContainer);
        button.setOnClickListener(this);
        button.setLabel(getString(R.string.Refresh));

        animationView = (ImageView) findViewById(R.id.layout_retry_animation_view);
        // The cast requires the image view's drawable to be an AnimationDrawable, which the
        // loading and failure states then start and hide.
        animationDrawable = (AnimationDrawable) animationView.getDrawable();
    }

    /**
     * Shows the loading state before subscribing; both callbacks run on the main thread because
     * they change views.
     */
    public final void pingServer() {
        showLoadingAnimation();
        disposables.add(M2Application.getInstance().getServerApi().pingServer()
                .retry(new RetryCountPredicate(RETRY_COUNT, RETRY_DELAY_MS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onServerReachable, this::onPingError));
    }

    /**
     * Any Pong counts as reachable; its content is not read.
     */
    private void onServerReachable(final Pong a_pong) throws Exception {
        // Server is reachable again, close this screen
        finish(ScreenId.FIRST_SCREEN, null);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Reached once the retry predicate stops resubscribing; the error itself is ignored.
     */
    private void onPingError(final Throwable a_throwable) throws Exception {
        showServerUnavailable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pings on every return to the foreground, including the first show after onCreate.
        pingServer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending ping so its callbacks never touch views while the screen is paused.
        disposables.clear();
    }

    @Override
    public void onClick(final View a_view) {
        // A click pings only when the clicked view's id matches the button view id.
        switch (a_view.getId()) {
            case R.id.layout_purple_button_view:
                pingServer();
                break;
        }
    }

    public static final int RETRY_COUNT = 24; // 24 x 5 seconds => 2 minutes
    public static final long RETRY_DELAY_MS = 5 * 1000; // 5 seconds
}
