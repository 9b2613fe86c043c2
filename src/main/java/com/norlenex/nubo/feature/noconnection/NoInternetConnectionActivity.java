package com.norlenex.nubo.feature.noconnection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.basetrackedactivites.BiometricCheckActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import screennav.Navigator;
import screennav.ScreenId;

import org.greenrobot.eventbus.Subscribe;

import us.InitialDataTask;
import us.ResultCode;

import login.task.NetworkLoginTask;

import widget.ActionButton;

import events.InternetConnectionEvent;

import bus.BusProvider;

/**
 * This Activity represents a screen showing the user no internet connection.
 * When the connection comes back online or the user taps refresh, it runs the initial data task again and redirects according to its result.
 */
public class NoInternetConnectionActivity extends BiometricCheckActivity implements View.OnClickListener {

    /**
     * Screen shown while there is no internet connection. Back is ignored, so leaving depends on a
     * refresh redirect.
     */
    public static final String TAG = "NoInternetConnectionActivity";

    /**
     * Set when an Online event has started a refresh. Cleared by any other state, so the next
     * Online event can refresh again.
     */
    public final AtomicBoolean isConnectionHandled = new AtomicBoolean();

    /**
     * Set while an initial data task is running, so only one refresh runs at a time.
     */
    private final AtomicBoolean isRefreshing = new AtomicBoolean();

    /**
     * Creates a new {@link Intent} object for launching this activity.
     *
     * @param context calling context
     * @return an intent for calling this activity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NoInternetConnectionActivity.class);
    }

    private void openScreen(boolean openInline, int screen) {
        if (openInline) {
            showScreen(screen, null);
        } else {
            Navigator.INSTANCE.startScreen(screen);
        }
    }

    public final void handleRedirectResult(int result) {
        Log.d(TAG, "onRedirect():: result: " + result);
        isRefreshing.set(false);

        // Result 4 leaves this screen as it is. 0 and 1 are shown inline. Anything else is started
        // through the Navigator instead.
        if (result == ResultCode.RESULT_NETWORK_ERROR) {
            return;
        }
        boolean openInline = true;
        int screen;
        if (result == ResultCode.RESULT_ZONES_FOUND) {
            screen = ScreenId.FIRST_SCREEN;
        } else if (result == ResultCode.RESULT_NO_ZONES) {
            screen = ScreenId.NO_CAMERA_LINKED;
        } else {
            screen = ScreenId.WELCOME;
            openInline = false;
        }
        final boolean inline = openInline;
        final int target = screen;
        // The task callback may not arrive on the main thread, so the screen change is posted to
        // it.
        runOnUiThread(() -> {
            openScreen(inline, target);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        });
    }

    public final void refreshConnection() {
        if (!isRefreshing.compareAndSet(false, true)) {
            return;
        }
        startTask(new InitialDataTask(new NetworkLoginTask(),
                this::handleRedirectResult));
    }

    /**
     * Intentionally empty so the system Back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_purple_button_view) {
            // A manual refresh ignores isConnectionHandled; refreshConnection skips it while a
            // task is still running.
            refreshConnection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_connection);
        setupRefreshButton();
        // The caller sees a cancelled result unless something sets a different one later.
        setResult(RESULT_CANCELED);
    }


    @Subscribe
    public void onInternetConnectionEvent(InternetConnectionEvent event) {
        if (event == InternetConnectionEvent.Online) {
            // compareAndSet lets repeated Online events start only one refresh until a non-Online
            // state resets the flag.
            if (isConnectionHandled.compareAndSet(false, true)) {
                refreshConnection();
            }
        } else {
            isConnectionHandled.set(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events are received only between onResume and onPause, so connection changes are
        // ignored while in the background.
        BusProvider.BUS.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.BUS.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setupRefreshButton() {
        findViewById(R.id.layout_no_internet_connection_root).setVisibility(View.VISIBLE);
        ActionButton actionButton = new ActionButton((ViewGroup) findViewById(R.id.layout_purple_button_container));
        actionButton.setOnClickListener(this);
        actionButton.setText(getString(R.string.Refresh));
    }
}
