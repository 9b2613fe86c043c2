/*
 * Tints each compound drawable present when a constructor finishes with the light color using
 * SRC_ATOP. Drawables set afterwards stay untinted unless applyLightColor is called again.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.norlenex.nubo.R;

import util.ColorResolver;

public class LightColorTextView extends AppCompatTextView {

    public LightColorTextView(Context context) {
        super(context);
        applyLightColor();
    }

    public LightColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLightColor();
    }

    public LightColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightColor();
    }

    public final void applyLightColor() {
        // The array has the four slots start, top, end and bottom; empty slots are null and
        // skipped.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(ColorResolver.resolve(R.color.light), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
