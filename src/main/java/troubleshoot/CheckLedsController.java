/*
 * Drives an LED-state selection page: the constructor starts a shared blink animation on three
 * indicator images and attaches a click listener to each of six choice fields. Five choices pass a
 * different SetupActivity screen constant to screenChanger.setSpeed, and the sixth opens a help
 * URL. pause and stop clear the animations, and resume restarts them on the same views.
 */
package troubleshoot;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.player.Pausable;
import app.player.MediaPlayer;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import help.HelpLinks;

import navigation.Navigator;

public class CheckLedsController implements Pausable {

    public static final String TAG = "CheckLedsController";
    public MediaPlayer screenChanger;
    public View rootView;
    public View blinkingRedView;
    public View blinkingGreenView;
    public View blinkingBlueView;
    public Context context;
    public Animation blinkAnimation;

    public CheckLedsController(Context context, MediaPlayer screenChanger, View rootView) {
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        // Loaded before findViews runs, because findViews starts this animation; the one Animation
        // instance is shared by all three views.
        this.blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        this.context = context;
        findViews();
        setClickListeners();
    }


    /**
     * Mapping of choices: solid red to SCREEN_14, blinking green to SCREEN_20, blinking blue to
     * SCREEN_18, blinking red to SCREEN_12, LED off to SCREEN_16.
     */
    private void onSolidRedClick(View view) {
        screenChanger.setSpeed(SetupActivity.SCREEN_14);
    }

    private void onBlinkingGreenClick(View view) {
        screenChanger.setSpeed(SetupActivity.SCREEN_20);
    }

    private void onBlinkingBlueClick(View view) {
        screenChanger.setSpeed(SetupActivity.SCREEN_18);
    }

    private void onBlinkingRedClick(View view) {
        screenChanger.setSpeed(SetupActivity.SCREEN_12);
    }

    private void onLedOffClick(View view) {
        screenChanger.setSpeed(SetupActivity.SCREEN_16);
    }

    private void onOtherPatternsClick(View view) {
        openLightSettings();
    }

    @Override
    public void stop() {
        stopBlinking();
    }

    /**
     * Expects the layout to contain all three image ids; a missing one makes startAnimation throw
     * NullPointerException.
     */
    public void findViews() {
        this.blinkingRedView = rootView.findViewById(R.id.image_blinking_red);
        this.blinkingGreenView = rootView.findViewById(R.id.image_blinking_green);
        this.blinkingBlueView = rootView.findViewById(R.id.image_blinking_blue);
        blinkingRedView.startAnimation(blinkAnimation);
        blinkingGreenView.startAnimation(blinkAnimation);
        blinkingBlueView.startAnimation(blinkAnimation);
    }

    public final void openLightSettings() {
        // Uses the application context from M2Application rather than the context field, and
        // appends "=light" to the URL HelpLinks returns for 5.
        final Context context = M2Application.getAppContext();
        final String URL = HelpLinks.getUrl(context, 5) + "=light";
        Navigator.openUrl(context, URL);
    }

    public void setClickListeners() {
        rootView.findViewById(R.id.field_solid_red).setOnClickListener((View v) -> this.onSolidRedClick(v));
        rootView.findViewById(R.id.field_blinking_green).setOnClickListener((View v) -> this.onBlinkingGreenClick(v));
        rootView.findViewById(R.id.field_blinking_blue).setOnClickListener((View v) -> this.onBlinkingBlueClick(v));
        rootView.findViewById(R.id.field_blinking_red).setOnClickListener((View v) -> this.onBlinkingRedClick(v));
        rootView.findViewById(R.id.field_led_off).setOnClickListener((View v) -> this.onLedOffClick(v));
        rootView.findViewById(R.id.field_other_light_patterns).setOnClickListener((View v) -> this.onOtherPatternsClick(v));
    }

    @Override
    public void resume() {
        // Starts each animation again from its beginning, since pause or stop cleared them.
        blinkingRedView.startAnimation(blinkAnimation);
        blinkingGreenView.startAnimation(blinkAnimation);
        blinkingBlueView.startAnimation(blinkAnimation);
    }

    @Override
    public void pause() {
        stopBlinking();
    }

    /**
     * Called from both pause and stop; clearing views that are not animating changes nothing, so
     * stop after pause does no extra work.
     */
    public final void stopBlinking() {
        blinkingRedView.clearAnimation();
        blinkingGreenView.clearAnimation();
        blinkingBlueView.clearAnimation();
    }
}
