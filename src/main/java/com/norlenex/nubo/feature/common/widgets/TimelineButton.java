/*
 * Compound button that inflates view_timeline_button into itself and configures it from
 * TimelineButton attributes. The inverse flag picks the background and the content color list.
 * Either icon text or an icon image is shown, plus a label. Only the constructors that take an
 * AttributeSet call applyAttributes, so after the single-argument constructor no child view is
 * bound and setText cannot be used. setEnabled passes the state down so the children's colors can
 * react to it.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import com.norlenex.nubo.R;

import androidx.core.content.ContextCompat;

public class TimelineButton extends ConstraintLayout {

    public ImageView iconView;
    public TextView iconTextView;
    public TextView textView;

    public TimelineButton(Context context) {
        super(context);
    }

    public TimelineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TimelineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.view_timeline_button, this);

        // Attributes are read by position, so these indices must match the styleable's order: 0 is
        // an icon drawable resource, 1 icon text, 2 the inverse flag, 3 the label.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineButton);

        boolean inverse = typedArray.getBoolean(2, false);
        // Inverse buttons get a transparent background; others get the selector background.
        setBackgroundResource(inverse ?
                R.color.transparent :
                R.drawable.background_timeline_button_selector);

        // One color state list is shared by the icon and the label so both follow the same view
        // states.
        ColorStateList contentColor = ContextCompat.getColorStateList(getContext(), inverse ?
                R.color.selector_timeline_button_content_inverse :
                R.color.selector_timeline_button_content
        );

        CharSequence iconText = typedArray.getText(1);
        // Icon text takes priority over the image; only one of iconTextView and iconView gets
        // bound, and the other stays null.
        if (iconText != null) {
            iconTextView = findViewById(R.id.icon_text);
            iconTextView.setText(iconText);
            iconTextView.setVisibility(VISIBLE);
            iconTextView.setTextColor(contentColor);
        } else {
            iconView = findViewById(R.id.icon);
            // Falls back to ic_snapshot when no icon resource is given.
            iconView.setImageResource(typedArray.getResourceId(
                    0, R.drawable.ic_snapshot));
            iconView.setVisibility(VISIBLE);
            ImageViewCompat.setImageTintList(iconView, contentColor);
        }

        textView = this.findViewById(R.id.text);
        textView.setText(typedArray.getText(3));
        textView.setTextColor(contentColor);

        // Recycled only after the last attribute read.
        typedArray.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are updated; their own descendants are not.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Does nothing when the button shows an image icon instead of icon text.
     */
    public void setIconText(String string) {
        if (iconTextView != null) {
            iconTextView.setText(string);
        }
    }

    /**
     * textView is bound only by applyAttributes.
     */
    public void setText(String text) {
        textView.setText(text);
    }
}
