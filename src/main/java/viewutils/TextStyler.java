package viewutils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;

/** Small text and view helpers: toasts, a colored highlight inside a text, and shrink-out of views. */
public final class TextStyler {

    /** How long {@link #show} keeps the toast up. */
    public enum Duration {
        Short,
        Long
    }

    private TextStyler() {
    }

    /** Shows the text as a toast. */
    public static void show(Context context, String text, Duration duration) {
        Toast.makeText(context, text,
                duration == Duration.Long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Animates the views to scale 0 and alpha 0. Their visibility is left as is, so animating the
     * scale and alpha back to 1 shows them again.
     */
    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.animate().scaleX(0f).scaleY(0f).alpha(0f).start();
            }
        }
    }

    /** The text with the first occurrence of part drawn in the given color. */
    public static SpannableString highlight(String text, String part, @ColorInt int color) {
        SpannableString result = new SpannableString(text);
        int start = part == null || part.isEmpty() ? -1 : text.indexOf(part);
        if (start >= 0) {
            result.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
