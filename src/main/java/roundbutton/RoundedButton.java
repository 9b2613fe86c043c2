/*
 * Custom button made of an image button layered over an expandable view, both loaded from one
 * layout. Expanding cross-fades both TransitionDrawable backgrounds to their second layer and
 * pulses the expandable view. The transitioned and backgroundExpanded flags track that state so
 * resets can reverse the fade only once. The dim methods do nothing once transitioned is set.
 * Touches and clicks are ignored while the button is fully transparent, which is how dismiss
 * leaves it.
 */
package roundbutton;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import animation.PulseAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.norlenex.nubo.R;
import logging.Logger2;
import viewutils.TextStyler;

public class RoundedButton extends RelativeLayout implements ExpandableButton {

    public static final String TAG = "ROUNDED BUTTON";
    /**
     * Duration in milliseconds for background cross-fades.
     */
    public static final int ANIMATION_DURATION = 200;
    /**
     * Pulse duration in milliseconds, 1 * 1000 = 1000.
     */
    public static final int EXPAND_DURATION = 1 * 1000;

    /**
     * Both are set only by setBackgroundResources and stay null until it succeeds.
     */
    public TransitionDrawable buttonBackground;
    public TransitionDrawable expandableBackground;
    public View expandableView;
    public ImageView button;
    /**
     * The running YoYo animation on expandableView, kept so it can be stopped before a new one
     * starts.
     */
    public YoYo.YoYoString currentAnimation;

    /**
     * Set by transitionToExpanded; while true, dim and dimInstantly leave the alpha unchanged.
     */
    public boolean transitioned = false;

    /**
     * True while the backgrounds show their second layer, so resetTransition reverses them only
     * once.
     */
    private boolean backgroundExpanded = false;

    /**
     * Every constructor inflates the child views at once, so button and expandableView are
     * non-null after construction.
     */
    public RoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoundedButton(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void resetAlpha() {
        button.setAlpha(1f);
        expandableView.setAlpha(1f);
    }

    @Override
    public void resetTransition() {
        if (hasTransitionBackground()) {
            if (backgroundExpanded) {
                buttonBackground.reverseTransition(200);
                expandableBackground.reverseTransition(ANIMATION_DURATION);
                backgroundExpanded = false;
            }
            transitioned = false;
        }

        if (currentAnimation != null)
            currentAnimation.stop(true);
    }

    @Override
    public void resetViews() {
        Logger2.info(TAG, "display: ");

        button.setScaleX(1);
        button.setScaleY(1);
        button.setAlpha(1f);

        expandableView.setScaleX(1);
        expandableView.setScaleY(1);
        expandableView.setAlpha(1f);
    }

    @Override
    public void expand() {
        if (hasTransitionBackground()) {
            buttonBackground.startTransition(ANIMATION_DURATION);
            expandableBackground.startTransition(ANIMATION_DURATION);
            backgroundExpanded = true;
        }

        resetAlpha();

        // The previous animation is stopped first, so two pulses never run on the view at once.
        if (currentAnimation != null)
            currentAnimation.stop(true);

        currentAnimation = YoYo.with(new PulseAnimator()).duration(EXPAND_DURATION)
                .playOn(expandableView);
    }

    @Override
    public void restoreScale() {
        // Animates both views back to full size and opacity over the default duration, unlike
        // resetViews, which jumps there at once.
        button.animate().scaleX(1).scaleY(1).alpha(1f).start();
        expandableView.animate().scaleX(1).scaleY(1).alpha(1f).start();
    }

    @Override
    public void transitionToExpanded() {
        // Without TransitionDrawable backgrounds there is nothing to fade, and transitioned stays
        // false.
        if (!hasTransitionBackground())
            return;

        // The guard makes repeat calls harmless: the fade starts only once until resetTransition
        // clears the flag.
        if (!transitioned) {
            buttonBackground.startTransition(ANIMATION_DURATION);
            expandableBackground.startTransition(ANIMATION_DURATION);
            transitioned = true;
            backgroundExpanded = true;
        }
    }

    @Override
    public void brighten() {
        // alphaBy adds 1 to the current alpha; a ViewPropertyAnimator starts on its own, so
        // setDuration is enough to run it.
        button.animate().alphaBy(1f).setDuration(200);
        expandableView.animate().alphaBy(1f).setDuration(200);
    }

    @Override
    public void dim() {
        // Once expanded, the button keeps its full opacity.
        if (transitioned)
            return;

        button.animate().alpha(0.5f).setDuration(200);
        expandableView.animate().alpha(0.5f).setDuration(200);
    }

    public final void initViews(Context context) {
        // Inflates the layout into this view, so the ids below are looked up among its new
        // children.
        inflate(context, R.layout.layout_round_expandable_button, this);

        button = findViewById(R.id.layout_round_button);
        expandableView = findViewById(R.id.layout_round_button_expandable_view);
        button.setImageResource(R.drawable.talk);
    }

    @Override
    public void dimInstantly() {
        if (transitioned)
            return;

        button.setAlpha(0.5f);
        expandableView.setAlpha(0.5f);
    }

    public final boolean hasTransitionBackground() {
        // Checks the button background only; the expandable background is assumed to match.
        return button.getBackground() instanceof TransitionDrawable;
    }

    @Override
    public void dismiss() {
        TextStyler.hide(button, expandableView);

        // Alpha 0 is the signal the click and touch wrappers use to ignore input.
        expandableView.setAlpha(0);
        button.setAlpha(0);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The listener is attached to the inner image button, not to this layout, so taps on the
        // rest of the view do not reach it.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A fully transparent button is treated as dismissed
                if (button.getAlpha() == 0)
                    return;

                listener.onClick(view);
            }
        });
    }

    @Override
    public void setOnTouchListener(final View.OnTouchListener listener) {
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While alpha is 0 this returns false and, through short-circuiting, never calls
                // the listener.
                return button.getAlpha() != 0 && listener.onTouch(view, motionEvent);

            }
        });
    }

    @Override
    public void setBackgroundResources(int buttonBackground, int expandableViewBackground) {
        button.setBackgroundResource(buttonBackground);
        expandableView.setBackgroundResource(expandableViewBackground);
        // New drawables start on their first layer, so the expanded flag is cleared to match them.
        backgroundExpanded = false;

        // If either background is not a TransitionDrawable, the cast fails and is logged, and the
        // fields are not updated from that point on.
        try {
            this.buttonBackground = (TransitionDrawable) button.getBackground();
            this.expandableBackground = (TransitionDrawable) expandableView.getBackground();

            // Cross-fading makes the first layer fade out as the second fades in, instead of
            // drawing the second layer over it.
            this.buttonBackground.setCrossFadeEnabled(true);
            this.expandableBackground.setCrossFadeEnabled(true);
        } catch (ClassCastException e) {
            Logger2.error(TAG, e.toString());
        }
    }
}
