package com.norlenex.nubo.feature.common.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A button with a label (the layout's {@code android:text}) that turns into a spinner while the
 * action it started runs; it takes no taps while loading.
 */
public class LoadingButtonView extends FrameLayout {

    private final TextView label;
    private final ProgressBar progress;
    private boolean loading;

    public LoadingButtonView(Context context) {
        this(context, null);
    }

    public LoadingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(values.getText(0));
        values.recycle();
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    /** Enabled ends a loading state; disabled only dims the button, which still takes taps. */
    public void setButtonEnabled(boolean enabled) {
        if (enabled) {
            setLoading(false);
        }
        setAlpha(enabled ? 1f : 0.5f);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the spinner in place of the label. */
    public void startLoading() {
        setLoading(true);
    }

    public void showLoading() {
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        label.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        setEnabled(!loading);
    }

    /** Brings the label back; enabled says whether the button takes taps again. */
    public void stopLoading(boolean enabled) {
        setLoading(false);
        setButtonEnabled(enabled);
        setEnabled(enabled);
    }

    public void hideLoading(boolean enabled) {
        stopLoading(enabled);
    }

    /** Back to the plain, enabled button. */
    public void reset() {
        stopLoading(true);
    }
}
