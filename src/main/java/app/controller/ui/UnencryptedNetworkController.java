/*
 * Warns that the chosen network has no password and lets the user connect anyway. The constructor
 * builds the warning text with the quoted SSID coloured and wires the action button. A tap fades
 * the warning out, puts the button into its loading state and sends a Wi-Fi config with the SSID
 * and an empty password. Success calls listener.onComplete. Failure runs showRetry, which fades
 * the warning back in and re-enables the button so another tap resends the same request. pause,
 * resume and stop do nothing.
 */
package app.controller.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.camera2.WifiConfigRequest;

import app.player.MediaPlayer;
import app.player.Pausable;

import listeners.SetupListener;
import api.ApiCallback;
import widget.ActionButton;
import logging.Logger2;

public class UnencryptedNetworkController implements Pausable {

    /**
     * Used only as the log tag in sendWifiInfo.
     */
    public static final String TAG = "WiFiPasswordController";
    /**
     * Shared by the fade-out in the click handler and the fade-in in showRetry, so both take 100
     * ms.
     */
    public static final int ANIMATION_DURATION_MS = 100;
    public SetupListener listener;
    /**
     * Makes showRetry set the TryAgain label only on the first failure; later failures leave the
     * text as it is.
     */
    public boolean tryAgainShown = false;
    public Context context;
    public MediaPlayer screenChanger;
    public String ssid;
    public UnencryptedNetworkViews views;

    public UnencryptedNetworkController(Context context, View rootView, MediaPlayer screenChanger, String ssid, SetupListener listener) {

        this.context = context;
        this.listener = listener;
        this.screenChanger = screenChanger;
        views = new UnencryptedNetworkViews();
        views.rootView = rootView;
        this.ssid = ssid;
        populateWarning();
        bindListeners();
    }

    @Override
    public void stop() {

    }

    public final void sendWifiInfo() {

        WifiConfigRequest request = new WifiConfigRequest();
        request.setSsid(ssid);
        request.setPassword("");

        M2Application.getApiClient().device().sendWifiConfig(request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Logger2.debug(TAG, "SENT WIFI INFO TO CAMERA SUCCESSFULLY");
                listener.onComplete();
            }

            @Override
            public void onFailure() {
                showRetry();
            }
        });
    }

    /**
     * Must run before bindListeners, because it creates the ActionButton and finds the error view
     * that the click handler uses.
     */
    public void populateWarning() {

        views.unencryptedErrorView = views.rootView.findViewById(R.id.controller_setup_unencrypted_network_error);

        String warningText = String.format(context.getString(R.string.NotProtectedWifiInfo), ssid);
        SpannableString warningSpannableText = new SpannableString(warningText);
        // The name to colour is the SSID wrapped in double quotes. For an SSID of Home this is the
        // six characters "Home" including the quotes, found at their first position in the
        // formatted text.
        String networkName = String.format("\"%s\"", ssid);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.light));
        int start = warningText.indexOf(networkName);

        // indexOf gives -1 when the formatted string does not contain the quoted SSID, for example
        // when the resource text omits the quotes. In that case the text is shown with no colour.
        if (start >= 0) {

            // The span covers start up to start plus the quoted name's length. Its inclusive flags
            // only matter if text is later inserted at either edge, which this class never does.
            warningSpannableText.setSpan(colorSpan, start, start + networkName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }

        views.networkText = views.rootView.findViewById(R.id.controller_setup_unencrypted_network_text);
        views.networkText.setText(warningSpannableText);

        ViewGroup buttonViewGroup = views.rootView.findViewById(R.id.controller_setup_unencrypted_network_button_container);

        views.actionButton = new ActionButton(buttonViewGroup);
        views.actionButton.setText(context.getString(R.string.ConnectAnyway));


    }

    public void bindListeners() {


        views.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back is disabled before the request starts. showRetry resets screenChanger on
                // failure, and the success path leaves it as it is.
                screenChanger.disableBack();
                views.unencryptedErrorView.animate()
                        .alpha(0f)
                        .setDuration(ANIMATION_DURATION_MS)
                        .start();
                views.actionButton.showLoading();
                sendWifiInfo();

            }
        });
    }

    public final void showRetry() {

        // Runs from onFailure and returns the screen to its pre-tap state, so the same click
        // handler can send the config again.
        screenChanger.reset();
        views.actionButton.setButtonEnabled(true);
        views.unencryptedErrorView.animate()
                .alpha(1f)
                .setDuration(ANIMATION_DURATION_MS)
                .start();

        if (!tryAgainShown) {
            views.actionButton.setText(context.getString(R.string.TryAgain));
            tryAgainShown = true;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Holds the views found in populateWarning. rootView is set by the constructor before any
     * lookup, because every findViewById here goes through it.
     */
    public static class UnencryptedNetworkViews {

        public TextView networkText;
        public View rootView;
        public ActionButton actionButton;
        public View unencryptedErrorView;
    }
}
