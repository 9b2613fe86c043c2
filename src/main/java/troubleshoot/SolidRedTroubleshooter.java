/*
 * Sets up the solid-red troubleshooting page: the constructor finds the bottom text and continue
 * button in rootView, fills the text with the same placement-guidelines sentence and span wrapping
 * that PlacementTroubleshooter uses, and makes the button pass SetupActivity.SCREEN_18 to
 * screenChanger.setSpeed. Most steps log through Logger2, and the Pausable callbacks are empty.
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

public class SolidRedTroubleshooter implements Pausable {

    public static final String TAG = "TroubleshootSolidRed";
    public TextView bottomText;
    public Context context;
    public MediaPlayer screenChanger;
    public View rootView;


    public SolidRedTroubleshooter(Context context, MediaPlayer screenChanger, View rootView) {
        this.context = context;
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        Logger2.log(TAG,"TroubleshootSolidRed: ");
        initViews();
    }

    public final void initViews() {
        Logger2.log(TAG,"initViews: ");
        // Must be set before setupBottomView, which writes into this field.
        bottomText = rootView.findViewById(R.id.troubleshoot_solid_red_bottom_text);
        setupBottomView();
        Logger2.log(TAG,"initViews: " + bottomText);
        Button button = rootView.findViewById(R.id.troubleshoot_solid_red_button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log(TAG,"onClick: ");
                onContinueButtonClick();
            }
        });
    }

    public final void onContinueButtonClick() {
        Logger2.log(TAG,"onContinueButtonClick: ");
        // The same target constant as the continue buttons of the placement and blinking-red
        // pages.
        screenChanger.setSpeed(SetupActivity.SCREEN_18);
    }

    @Override
    public void stop() {

    }

    public final void setupBottomView() {
        Logger2.log(TAG,"setupBottomView: ");
        // The text is NotSureOfWhatToDo, a space, then PlacementGuidelines; placement holds that
        // same trailing substring for PlacementSpanWrapper.wrapPlacement.
        String text = new StringBuilder(context.getString(R.string.NotSureOfWhatToDo)).append(" ").append(context.getString(R.string.PlacementGuidelines)).toString();
        String placement = context.getString(R.string.PlacementGuidelines);
        SpannableString spannableBottom = PlacementSpanWrapper.wrapPlacement(context.getApplicationContext(), text, placement);
        this.bottomText.setText(spannableBottom);
        // LinkMovementMethod routes taps to clickable spans in the text; the transparent highlight
        // hides the tint while a span is pressed.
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
