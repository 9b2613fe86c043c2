/*
 * Tints the image with the light color as soon as any constructor finishes.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norlenex.nubo.R;

import androidx.annotation.Nullable;

import util.ColorResolver;

public class LightColorImageView extends AppCompatImageView {

    public LightColorImageView(Context context) {
        super(context);
        applyLightColor();
    }

    public LightColorImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyLightColor();
    }

    public LightColorImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightColor();
    }

    /**
     * ImageView.setColorFilter(int) uses SRC_ATOP; a later setColorFilter or clearColorFilter call
     * replaces this tint.
     */
    public final void applyLightColor() {
        setColorFilter(ColorResolver.resolve(R.color.light));
    }

}
