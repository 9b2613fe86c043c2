package util;

import android.widget.ScrollView;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import logging.Logger2;

/** Small screen helpers: hiding the soft keyboard, converting dp, and noting screen lifecycle moments in the log. */
public final class Navigator {

    public static final String TAG = "Navigator";

    private Navigator() {
    }

    /** Hides the soft keyboard from the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** Shows the soft keyboard for the view that has the focus (or will get it) in the activity. */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /** After opening another screen in place of a form: the keyboard of the form goes away. */
    public static void afterNavigation(Activity activity) {
        hideKeyboard(activity);
    }

    /** Starts the intent's screen from the activity. */
    public static void launch(Activity activity, android.content.Intent intent) {
        activity.startActivity(intent);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Notes in the log when a screen was resumed. */
    public static void recordResume(String screen, long timeMillis) {
        Logger2.info(TAG, screen + " resumed at " + timeMillis);
    }

    /** Notes in the log when a screen failed to save its state. */
    public static void recordStateSaveFailure(String screen, long timeMillis) {
        Logger2.warn(TAG, screen + " failed to save its state at " + timeMillis);
    }

    /** Notes in the log how long a live stream took to show its first frame. */
    public static void trackPlaybackStart(boolean live, long latencyMillis) {
        Logger2.info(TAG, (live ? "Live" : "Recorded") + " playback started after " + latencyMillis + " ms");
    }

    /** Hides the soft keyboard; a Context that is not an Activity has no window to hide it from. */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            hideKeyboard((Activity) context);
        }
    }

    /** Notes in the log when a screen was paused. */
    public static void recordPause(String screen, long timeMillis) {
        Logger2.info(TAG, screen + " paused at " + timeMillis);
    }

    /** Lets the user scroll the view, or holds it still by consuming its touches. */
    public static void setScrollEnabled(boolean enabled, ScrollView scrollView) {
        scrollView.setOnTouchListener(enabled ? null : (v, event) -> true);
    }

    /** While the soft keyboard shows, the form can be scrolled to reach the fields it covers. */
    public static void updateScrollForKeyboard(boolean keyboardVisible, ScrollView scrollView) {
        setScrollEnabled(keyboardVisible, scrollView);
    }
}
