/*
 * Compound view that inflates a round camera button with an expandable view behind it and applies
 * each RoundButtonActions call to both views together, mostly as scale and alpha changes. Tap
 * feedback depends on the round button's background: a TransitionDrawable triggers a timed
 * cross-fade that pulses and then dims both views, and any other background gets a one-shot scale
 * animation on the expandable view. Click and touch listeners are attached to the inner round
 * button, not to this layout, and are ignored while its alpha is exactly 0, the value dismiss
 * sets. Every constructor calls initView first, because all other methods dereference the two
 * inflated views.
 */
package com.norlenex.nubo.feature.player.liveplayer.button;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.YoYo;
import com.norlenex.nubo.R;

import animation.ScaleOnceAnimator;

import roundbutton.RoundButtonActions;

import viewutils.TextStyler;

import logging.Logger2;

public class CaptureButton extends RelativeLayout implements RoundButtonActions {

    public static final String TAG = "CaptureButton";
    /**
     * Durations in milliseconds, used for the animations and the posted delays below.
     */
    public static final int DURATION_SHORT = 100;
    public static final int DURATION_MEDIUM = 150;
    public static final int DURATION_LONG = 300;

    public ImageView roundButton;
    public View expandableView;

    public CaptureButton(Context context) {
        super(context);
        initView(context);
    }

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public CaptureButton(Context context, AttributeSet attrs, int defStyleAttr, ImageView button, View expandableView) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessor that the anonymous listeners and runnables below use to reach the round
     * button.
     */
    public static ImageView getRoundButton(CaptureButton button) {
        return button.roundButton;
    }

    public static View getExpandableView(CaptureButton button) {
        return button.expandableView;
    }

    @Override
    public void animateReset() {
        // Animates scale and alpha back to 1, undoing dimming, dismiss and the scale left by
        // startCrossFade.
        roundButton.animate().scaleX(1f).scaleY(1f).alpha(1f).start();
        expandableView.animate().scaleX(1f).scaleY(1f).alpha(1f).start();
    }

    @Override
    public void animateTap() {
        // With TransitionDrawable backgrounds, the cross-fade replaces the scale animation
        // entirely; the two never run together.
        if (isTransitioning()) {
            startCrossFade();
            return;
        }
        YoYo.with(new ScaleOnceAnimator()).duration(DURATION_LONG).playOn(expandableView);
    }

    @Override
    public void dimButtons() {
        // Animated version of setDimmed: alpha moves to 0.5 over 100 ms.
        roundButton.animate().alpha(.5f).setDuration(DURATION_SHORT);
        expandableView.animate().alpha(.5f).setDuration(DURATION_SHORT);
    }

    @Override
    public void dismiss() {
        // Alpha 0 is also the signal the click and touch wrappers check, so a dismissed button
        // stops reacting to input.
        TextStyler.hide(roundButton, expandableView);
        roundButton.setAlpha(0f);
        expandableView.setAlpha(0f);
    }

    @Override
    public void hideExpandableView() {
        TextStyler.hide(expandableView);
    }

    @Override
    public void onStateReset() {

    }

    @Override
    public void resetState() {
        // Instant version of animateReset, with no animation.
        roundButton.setScaleX(1f);
        roundButton.setScaleY(1f);
        roundButton.setAlpha(1f);
        expandableView.setScaleX(1f);
        expandableView.setScaleY(1f);
        expandableView.setAlpha(1f);
    }

    @Override
    public void restoreAlpha() {
        roundButton.setAlpha(1f);
        expandableView.setAlpha(1f);
    }

    @Override
    public void restoreAlphaByStep() {
        // alphaBy adds 1 to the current alpha instead of setting it, so from dimmed 0.5 the target
        // is 1.5.
        roundButton.animate().alphaBy(1).setDuration(DURATION_SHORT);
        expandableView.animate().alphaBy(1).setDuration(DURATION_SHORT);
    }

    @Override
    public void setBackgrounds(final int id1, final int id2) {

        // Supplying TransitionDrawable resources here switches animateTap into cross-fade mode,
        // because isTransitioning checks only the round button's background.
        roundButton.setBackgroundResource(id1);
        expandableView.setBackgroundResource(id2);
    }

    @Override
    public void setDimmed() {
        roundButton.setAlpha(.5f);
        expandableView.setAlpha(.5f);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        roundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exact comparison with 0 lets a partly faded button, such as one dimmed to
                // 0.5, still pass clicks through.
                if (getRoundButton(CaptureButton.this).getAlpha() == 0f) {
                    return;
                }
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        roundButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getRoundButton(CaptureButton.this).getAlpha() == 0f) {
                    // Returns false so the event is not consumed while the button is hidden.
                    return false;
                }
                return listener.onTouch(v, event);
            }
        });
    }

    public final boolean isTransitioning() {
        return roundButton.getBackground() instanceof TransitionDrawable;
    }

    public final void initView(Context context) {
        // Passing this as the root attaches the inflated layout directly under this view.
        inflate(context, R.layout.layout_round_expandable_button, this);

        // find views
        roundButton = findViewById(R.id.layout_round_button);
        expandableView = findViewById(R.id.layout_round_button_expandable_view);

        // initial updates
        roundButton.setImageResource(R.drawable.camera);
    }

    /**
     * Timeline: at 0 ms alpha is restored and both transitions run for 100 ms; at 100 ms the
     * expandable view grows to 1.1 over 150 ms; at 450 ms both views dim to 0.5, the expandable
     * view scales back to 1 and the transitions reverse over 100 ms.
     */
    public final void startCrossFade() {
        try {
            // Both casts run before any change, so a background that is not a TransitionDrawable
            // throws here and leaves both views untouched.
            final TransitionDrawable roundDrawable = (TransitionDrawable) roundButton.getBackground();
            final TransitionDrawable expandableDrawable = (TransitionDrawable) expandableView.getBackground();

            restoreAlpha();

            // With cross-fade enabled, the first layer fades out while the second fades in, rather
            // than the second simply being drawn over the first.
            roundDrawable.setCrossFadeEnabled(true);
            expandableDrawable.setCrossFadeEnabled(true);
            roundDrawable.startTransition(DURATION_SHORT);
            expandableDrawable.startTransition(DURATION_SHORT);

            expandableView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getExpandableView(CaptureButton.this).animate().scaleX(1.1f).scaleY(1.1f).setDuration(DURATION_MEDIUM).start();
                }
            }, DURATION_SHORT);

            expandableView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Leaves both views dimmed at 0.5 after the pulse; a later reset or alpha
                    // restore brings them back to full alpha.
                    setDimmed();
                    getExpandableView(CaptureButton.this).animate().scaleX(1f).scaleY(1f).start();
                    roundDrawable.reverseTransition(DURATION_SHORT);
                    expandableDrawable.reverseTransition(DURATION_SHORT);
                }
            }, 450L);

        } catch (ClassCastException exception) {
            Logger2.error(TAG, exception.toString());
        }
    }
}
