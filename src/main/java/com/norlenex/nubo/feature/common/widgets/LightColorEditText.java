/*
 * On each focus change, tints the field's background and every non-null compound drawable with the
 * light color when focused or cool_gray when not. SRC_ATOP colors only the drawables' opaque
 * pixels. No tint is applied until the first focus change.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;
import com.norlenex.nubo.R;

import util.ColorResolver;

public class LightColorEditText extends TextInputEditText {

    public LightColorEditText(Context context) {
        super(context);
    }

    public LightColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The base focus handling runs first; the tint is layered on afterwards.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        int color = ColorResolver.resolve(focused ? R.color.light : R.color.cool_gray);
        // Requires a background drawable to be present.
        getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
