/*
 * Keeps the image tinted at all times: light after construction and when deselected, red while
 * selected. The filter is never cleared, only swapped.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norlenex.nubo.R;

import androidx.annotation.Nullable;

import util.ColorResolver;

public class LightToRedSelectableImageView extends AppCompatImageView {

    public LightToRedSelectableImageView(Context context) {
        super(context);
        applyLightColor();
    }

    public LightToRedSelectableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyLightColor();
    }

    public LightToRedSelectableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightColor();
    }

    /**
     * Gives the unselected look before setSelected has ever been called.
     */
    public final void applyLightColor() {
        setColorFilter(ColorResolver.resolve(R.color.light));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setColorFilter(ColorResolver.resolve(R.color.red));
        } else {
            setColorFilter(ColorResolver.resolve(R.color.light));
        }
    }
}
