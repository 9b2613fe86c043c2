/*
 * Shows a troubleshooting screen in the setup flow. Its continue button moves the flow to STEP_25
 * through the inherited listener. A line of help text below it, with the instruction part colored,
 * opens an online help page when tapped.
 */
package app.troubleshoot2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlenex.nubo.R;

import app.setup.CameraPreviewFragment;
import app.setup.SetupStep;

import help.HelpLinks;

import util.ColorResolver;
import util.SpanUtils;
import navigation.Navigator;

public class TroubleshootFragment extends CameraPreviewFragment {

    public static TroubleshootFragment newInstance() {
        return new TroubleshootFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_troubleshoot_solid_red, container, false);
        layout.findViewById(R.id.continue_button).setOnClickListener(this::onContinueClicked);

        final TextView bottomLink = (TextView) layout.findViewById(R.id.bottom_link_view);
        setupBottomLink(bottomLink);
        return layout;
    }

    public final void setupBottomLink(TextView textView) {
        String instruction = getString(R.string.SimInstructions);
        // The message is the prompt, a space and then the instruction, so indexOf finds where the
        // colored part starts. If the prompt itself contains the instruction text, its first match
        // is used.
        String message = String.format("%s %s", getString(R.string.NotSureOfWhatToDo), instruction);
        SpannableString spannableString = new SpannableString(message);

        final int start = message.indexOf(instruction);
        final int color = ColorResolver.getColor(R.color.light);
        SpanUtils.applyColorSpan(spannableString, start, instruction.length(), color);
        textView.setText(spannableString);
        // Taps are handled by the click listener on the whole view, not by a link span. The
        // transparent highlight keeps a tap from tinting the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setOnClickListener(this::onHelpLinkClicked);
    }

    private void onHelpLinkClicked(View view) {
        String onlineHelpUrl = HelpLinks.getHelpUrl(getContext(), 2);
        Navigator.openUrl(getContext(), onlineHelpUrl);
    }

    private void onContinueClicked(View view) {
        listener.onStepChanged(SetupStep.STEP_25);
    }

}
