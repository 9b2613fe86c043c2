package app.peek;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.klinker.android.peekview.PeekViewActivity;

import app.listener.ViewListener;

/**
 * Makes a view show a peek while it is long-pressed: the peek layout is inflated over the
 * activity's content, handed to the listener to fill in, and removed when the finger lifts.
 */
public class PeekViewBuilder {
    private final int layoutRes;
    private final ViewListener listener;
    private PeekOptions options = new PeekOptions();
    private View peekView;

    private PeekViewBuilder(@LayoutRes int layoutRes, ViewListener listener) {
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public static PeekViewBuilder create(@LayoutRes int layoutRes, ViewListener listener) {
        return new PeekViewBuilder(layoutRes, listener);
    }

    public PeekViewBuilder withOptions(PeekOptions options) {
        this.options = options;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void applyTo(PeekViewActivity activity, View view) {
        if (!options.isEnabled()) {
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);
            return;
        }
        view.setOnLongClickListener(v -> {
            show(activity);
            return true;
        });
        // Returns false so the view's own click handling still runs.
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                hide();
            }
            return false;
        });
    }

    /**
     * Shows the peek at once, for a long-press that the caller detected itself (the event that
     * started it); a tap on the peek closes it.
     */
    public void show(PeekViewActivity activity, MotionEvent event) {
        show(activity);
        peekView.setOnClickListener(v -> hide());
    }

    private void show(PeekViewActivity activity) {
        hide();
        ViewGroup content = activity.findViewById(android.R.id.content);
        peekView = LayoutInflater.from(activity).inflate(layoutRes, content, false);
        listener.onItemClick(peekView);
        content.addView(peekView);
        if (options.isAnimate()) {
            peekView.setAlpha(0f);
            peekView.animate().alpha(1f);
        }
        listener.onShow();
    }

    private void hide() {
        if (peekView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) peekView.getParent();
        if (parent != null) {
            parent.removeView(peekView);
        }
        peekView = null;
        listener.onHide();
    }
}
