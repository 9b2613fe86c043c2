/*
 * Sets up one troubleshooting page: the constructor finds the bottom text and button in rootView,
 * puts a placement-guidelines sentence with spans into the text, and makes the button pass
 * SetupActivity.SCREEN_18 to screenChanger.setSpeed. The Pausable callbacks are empty.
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

public class PlacementTroubleshooter implements Pausable {

    public static final String TAG = "TroubleshootPlacement";
    public TextView bottomText;
    public Context context;
    public MediaPlayer screenChanger;
    public View rootView;


    public PlacementTroubleshooter(Context context, MediaPlayer screenChanger, View rootView) {
        this.context = context;
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        initViews();
    }

    public final void initViews() {
        // Assigned before setupBottomView, which writes into this field and would otherwise hit a
        // null reference.
        bottomText = rootView.findViewById(R.id.setup_placement_troubleshoot_bottom_text_view);
        setupBottomView();
        Button button = rootView.findViewById(R.id.setup_placement_troubleshoot_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonClick();
            }
        });
    }

    public final void onContinueButtonClick() {
        screenChanger.setSpeed(SetupActivity.SCREEN_18);
    }

    @Override
    public void stop() {

    }

    public final void setupBottomView() {
        // Builds NotSureOfWhatToDo, a space, then PlacementGuidelines; the local name shadows the
        // field, hence this.bottomText below.
        String bottomText = new StringBuilder(context.getString(R.string.NotSureOfWhatToDo)).append(" ").append(context.getString(R.string.PlacementGuidelines)).toString();
        String placement = context.getString(R.string.PlacementGuidelines);
        // The guidelines string is passed separately as the part of the full text for
        // PlacementSpanWrapper to handle; it matches the tail of the text because both read the
        // same resource.
        SpannableString spannableBottom = PlacementSpanWrapper.wrapPlacement(context.getApplicationContext(), bottomText, placement);
        this.bottomText.setText(spannableBottom);
        // Lets clickable spans in the text respond to taps; the transparent highlight removes the
        // press tint.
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
