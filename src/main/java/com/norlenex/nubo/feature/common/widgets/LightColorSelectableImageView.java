/*
 * Makes the tint follow the selection state: the light color while selected, and no filter
 * otherwise, so the drawable's own colors show.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norlenex.nubo.R;

import androidx.annotation.Nullable;

import util.ColorResolver;

public class LightColorSelectableImageView extends AppCompatImageView {

    public LightColorSelectableImageView(Context context) {
        super(context);
    }

    public LightColorSelectableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LightColorSelectableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        // The base selection and drawable-state update runs before the tint is changed.
        super.setSelected(selected);
        if (selected) {
            setColorFilter(ColorResolver.resolve(R.color.light));
        } else {
            clearColorFilter();
        }
    }
}
