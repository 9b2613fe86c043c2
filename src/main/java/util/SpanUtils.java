package util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

/** Colours or links a part of a text (start index and length), e.g. the link phrase inside a message. */
public final class SpanUtils {

    /** What a tap on a linked phrase does. */
    public interface ClickCallback {
        void onClick();
    }

    private SpanUtils() {
    }

    public static void setColorSpan(SpannableString text, int start, int length, int color) {
        text.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyColorSpan(SpannableString text, int start, int length, int color) {
        setColorSpan(text, start, length, color);
    }

    /** Makes the phrase tappable; the TextView needs a LinkMovementMethod for taps to arrive. */
    public static void setClickSpan(SpannableString text, int start, int length, ClickCallback callback) {
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                callback.onClick();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                // The colour span decides the colour; no underline.
                paint.setUnderlineText(false);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
