package com.norlenex.nubo.feature.common.button.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

/** A settings row: a title on the left and, on the right, a value (with an optional icon), an arrow or a switch. */
public class SettingsButton extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;
    private final ImageView iconView;
    private final ImageView arrowView;
    private final SwitchCompat switchView;

    public SettingsButton(Context context) {
        this(context, null);
    }

    public SettingsButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView = new SwitchCompat(context);
        switchView.setVisibility(GONE);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.ic_media_play);
        arrowView.setVisibility(GONE);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Shows the value text in the given colour and hides the icon and the switch. */
    public void setValue(String value, int color) {
        switchView.setVisibility(GONE);
        iconView.setVisibility(GONE);
        valueView.setVisibility(VISIBLE);
        valueView.setText(value);
        valueView.setTextColor(color);
    }

    /** Shows the value text with an icon before it. */
    public void setValueWithIcon(String value, int color, @DrawableRes int icon) {
        setValue(value, color);
        iconView.setImageResource(icon);
        iconView.setVisibility(VISIBLE);
    }

    /** Replaces the value by the switch. */
    public void showSwitch() {
        valueView.setVisibility(GONE);
        iconView.setVisibility(GONE);
        arrowView.setVisibility(GONE);
        switchView.setVisibility(VISIBLE);
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    /** A row given a switch listener is a switch row: the switch shows in place of the value. */
    public void setSwitchListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        if (listener != null) {
            showSwitch();
        }
        switchView.setOnCheckedChangeListener(listener);
    }

    /** A clickable row shows its arrow. */
    public void setClickableStyle(boolean clickable) {
        setArrowVisible(clickable);
        setClickable(clickable);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Enables or disables the row's action (its click and its switch). */
    public void setActionEnabled(boolean enabled) {
        setClickable(enabled);
        switchView.setEnabled(enabled);
        setArrowVisible(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        valueView.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (listener == null) {
            setClickable(false);
        }
    }
}
