/*
 * Starts and stops frame-by-frame playback of the image's drawable. A drawable of any other type
 * throws ClassCastException on the cast, which is caught, so both calls then do nothing.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.Nullable;

public class AnimatedImageView extends AppCompatImageView {

    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playAnimation() {
        try {
            AnimationDrawable animation = (AnimationDrawable) getDrawable();
            // Marks the drawable visible without forcing a restart from the first frame, before
            // start runs.
            animation.setVisible(true, false);
            animation.start();
        } catch (ClassCastException ignored) {
            // Only AnimationDrawable's are supported
        }
    }

    public void stopAnimation() {
        try {
            AnimationDrawable animation = (AnimationDrawable) getDrawable();
            // Hiding the drawable before stop keeps it from continuing to schedule frames.
            animation.setVisible(false, false);
            animation.stop();
        } catch (ClassCastException ignored) {
            // Only AnimationDrawable's are supported
        }
    }
}
