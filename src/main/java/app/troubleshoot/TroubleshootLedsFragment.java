/*
 * Shows a camera LED troubleshooting screen where each light pattern row moves the setup flow to
 * the step for that pattern. Row clicks go through setClickAction to small handlers that pass a
 * SetupStep constant to the inherited listener. Another row opens a help page in the browser
 * through Navigator. A blink animation is loaded when the view is created, started on three LED
 * images in onResume and cancelled in onPause, and a separate animated image is played and stopped
 * alongside it.
 */
package app.troubleshoot;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import app.setup.CameraPreviewFragment;
import app.setup.SetupStep;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

import help.HelpLinks;

import navigation.Navigator;

public class TroubleshootLedsFragment extends CameraPreviewFragment {

    /**
     * Created in onCreateView, so the start and stop methods must not run before the view exists.
     */
    public Animation blinkAnimation;

    public static TroubleshootLedsFragment newInstance() {
        return new TroubleshootLedsFragment();
    }

    /**
     * The numbers passed to showScreen are given unchanged to listener.onStepChanged.
     */
    private void showSolidRed() {
        showScreen(SetupStep.STEP_21);
    }

    private void showBlinkingGreen() {
        showScreen(SetupStep.STEP_25);
    }

    private void showBlinkingBlue() {
        showScreen(SetupStep.STEP_19);
    }

    private void showBlinkingRed() {
        showScreen(SetupStep.STEP_23);
    }

    private void showLedOff() {
        showScreen(SetupStep.STEP_22);
    }

    public final void showScreen(int led) {
        // Uses the listener field inherited from CameraPreviewFragment, so it must be set before
        // any row is tapped.
        listener.onStepChanged(led);
    }

    public final void bindScreenButtons(View view) {
        setClickAction(view.findViewById(R.id.solid_red_text_view), this::showSolidRed);
        setClickAction(view.findViewById(R.id.blinking_green_text_view), this::showBlinkingGreen);
        setClickAction(view.findViewById(R.id.blinking_blue_text_view), this::showBlinkingBlue);
        setClickAction(view.findViewById(R.id.blinking_red_text_view), this::showBlinkingRed);
        setClickAction(view.findViewById(R.id.led_off_text_view), this::showLedOff);
        // This row opens a help page instead of changing the setup step.
        setClickAction(view.findViewById(R.id.field_other_light_patterns), this::openOtherLightPatterns);
    }

    /**
     * Adapts a Runnable to a click listener, so each row's handler can be passed as a method
     * reference.
     */
    public final void setClickAction(View view, Runnable action) {
        view.setOnClickListener(v -> action.run());
    }

    public final void startBlinkAnimations(View rootView) {
        ((AnimatedImageView) rootView.findViewById(R.id.animation_view)).playAnimation();
        // reset() rewinds the animation so every resume restarts the blink from its beginning.
        blinkAnimation.reset();
        // The same Animation object is started on all three images.
        rootView.findViewById(R.id.image_blinking_blue).startAnimation(blinkAnimation);
        rootView.findViewById(R.id.image_blinking_green).startAnimation(blinkAnimation);
        rootView.findViewById(R.id.image_blinking_red).startAnimation(blinkAnimation);
    }

    public final void stopBlinkAnimations(View rootView) {
        ((AnimatedImageView) rootView.findViewById(R.id.animation_view)).stopAnimation();
        // Cancelling the one shared Animation object stops it for all three images at once.
        blinkAnimation.cancel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_troubleshoot_leds, container, false);
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        bindScreenButtons(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() can be null here, and the guard keeps the animation calls from running without
        // a view.
        if (getView() != null) {
            startBlinkAnimations(getView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            stopBlinkAnimations(getView());
        }
    }

    public final void openOtherLightPatterns() {
        // Uses the application context to build and open the help link.
        Context context = M2Application.getAppContext();
        Navigator.openUrl(context, HelpLinks.getHelpUrl(context, 5));
    }
}
