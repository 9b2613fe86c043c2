package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlenex.nubo.R;

/**
 * The app's purple action button: wraps a container whose child {@code layout_purple_button_view}
 * (a TextView) is the clickable label, and shows a spinner over it while an action runs.
 */
public class ActionButton {

    private final ViewGroup container;
    private final TextView button;
    private ProgressBar progress;
    private CharSequence label;

    public ActionButton(ViewGroup container) {
        this.container = container;
        this.button = container.findViewById(R.id.layout_purple_button_view);
    }

    /** Sets the label of the purple button held in the container. */
    public static void setButtonText(ViewGroup container, String text) {
        new ActionButton(container).setText(text);
    }

    public View getView() {
        return container;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setText(String text) {
        label = text;
        button.setText(text);
    }

    public void setLabel(String text) {
        setText(text);
    }

    public void setTitle(String text) {
        setText(text);
    }

    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    public boolean performClick() {
        return button.performClick();
    }

    public void click() {
        performClick();
    }

    /** Hides the label and shows a spinner; the button takes no taps meanwhile. */
    public void showProgress() {
        if (progress == null) {
            progress = new ProgressBar(container.getContext());
            progress.setIndeterminate(true);
            container.addView(progress);
        }
        if (button.getText().length() > 0) {
            label = button.getText();
        }
        button.setEnabled(false);
        button.setText("");
        progress.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        showProgress();
    }

    /** Ends the spinner and brings the label back; animated fades the label in. */
    public void hideProgress(boolean animated) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        button.setText(label);
        button.setEnabled(true);
        if (animated) {
            button.setAlpha(0f);
            button.animate().alpha(1f).start();
        }
    }

    /** Ends the spinner and leaves the button blank and inactive, as the screen moves on. */
    public void showSuccess() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        button.setText("");
        button.setEnabled(false);
    }

    /** Back to the plain labelled button that takes taps. */
    public void resetState(boolean animated) {
        hideProgress(animated);
    }
}
