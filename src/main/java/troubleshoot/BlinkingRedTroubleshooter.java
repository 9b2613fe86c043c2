/*
 * Wires one troubleshooting page: the constructor looks up the bottom text and continue button in
 * rootView, fills the text with a combined instruction string whose sim part is handled by
 * PlacementSpanWrapper.wrapPlacementSim, and makes the button pass SetupActivity.SCREEN_18 to
 * screenChanger.setSpeed. The Pausable callbacks do nothing here.
 */
package troubleshoot;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.placement.PlacementSpanWrapper;

import app.player.Pausable;
import app.player.MediaPlayer;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import logging.Logger2;

public class BlinkingRedTroubleshooter implements Pausable {

    public static final String TAG = "TroubleshootBlinkingRed";
    public TextView bottomText;
    public Context context;
    public MediaPlayer screenChanger;
    public View rootView;


    public BlinkingRedTroubleshooter(Context context, MediaPlayer screenChanger, View rootView) {
        this.context = context;
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        Logger2.log(TAG,"TroubleshootBlinkingRed: ");
        initViews();
    }

    public final void initViews() {
        // Must be assigned before setupBottomView runs, because that method writes into this
        // field.
        bottomText = rootView.findViewById(R.id.troubleshoot_blinking_red_bottom_text);
        setupBottomView();
        Button button = rootView.findViewById(R.id.troubleshoot_blinking_red_button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonClick();
            }
        });
    }

    public final void onContinueButtonClick() {
        Logger2.log(TAG,"onContinueButtonClick: ");
        screenChanger.setSpeed(SetupActivity.SCREEN_18);
    }

    @Override
    public void stop() {

    }

    public final void setupBottomView() {
        String simText = context.getString(R.string.SimInstructions);
        // The local bottomText shadows the field, hence this.bottomText below; the result is the
        // NotSureOfWhatToDo text, a space, then the sim text.
        String bottomText = String.format("%s %s", context.getString(R.string.NotSureOfWhatToDo), simText);
        SpannableString spannableBottom = PlacementSpanWrapper.wrapPlacementSim(context.getApplicationContext(), bottomText, simText);
        this.bottomText.setText(spannableBottom);
        // LinkMovementMethod lets clickable spans in the text react to taps, and the transparent
        // highlight hides the tint shown while one is pressed.
        this.bottomText.setMovementMethod(LinkMovementMethod.getInstance());
        this.bottomText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }
}
