package util;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.norlenex.nubo.application.M2Application;

/** Turns a color resource id into its ARGB value through the application context. */
public final class ColorResolver {

    private ColorResolver() {
    }

    @ColorInt
    public static int resolve(@ColorRes int colorRes) {
        return ContextCompat.getColor(M2Application.getInstance(), colorRes);
    }

    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        return resolve(colorRes);
    }
}
