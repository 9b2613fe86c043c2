/*
 * Holds the views of the advanced video settings screen. These are label and value pairs for
 * rotation, exposure and backlight, a nightview row, a restore button, and a status panel with an
 * animated loading view and a text message. Views are found by id once at construction and nothing
 * is bound. The binding never changes any view itself, so callers set the texts and decide which
 * of layoutSettings and layoutStatus is visible.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of activity_advanced_video_settings: the rotation, exposure, backlight and nightview rows, restore button and the loading/status panel. */
public class AdvancedVideoSettingsBinding extends ViewDataBinding {
    @NonNull
    public final View buttonBack;

    @NonNull
    public final View layoutSettings;

    /**
     * The labels are kept as plain Views, separate from their SettingsButton values, so a label
     * and its value can be hidden or dimmed independently.
     */
    @NonNull
    public final View labelRotation;

    @NonNull
    public final SettingsButton textRotation;

    @NonNull
    public final View labelExposure;

    @NonNull
    public final SettingsButton textExposure;

    @NonNull
    public final View labelBacklight;

    @NonNull
    public final SettingsButton textBacklight;

    /**
     * Nightview has a value field but no matching label field, unlike the three rows above.
     */
    @NonNull
    public final SettingsButton textNightview;

    @NonNull
    public final View buttonRestore;

    @NonNull
    public final View layoutStatus;

    /**
     * AnimatedImageView is a custom widget. The binding only stores the reference, so starting or
     * stopping any animation is left to callers.
     */
    @NonNull
    public final AnimatedImageView loadingView;

    @NonNull
    public final TextView textStatus;

    public AdvancedVideoSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observed fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.buttonBack = root.findViewById(R.id.button_back);
        this.layoutSettings = root.findViewById(R.id.layout_settings);
        this.labelRotation = root.findViewById(R.id.label_rotation);
        this.textRotation = root.findViewById(R.id.text_rotation);
        this.labelExposure = root.findViewById(R.id.label_exposure);
        this.textExposure = root.findViewById(R.id.text_exposure);
        this.labelBacklight = root.findViewById(R.id.label_backlight);
        this.textBacklight = root.findViewById(R.id.text_backlight);
        this.textNightview = root.findViewById(R.id.text_nightview);
        this.buttonRestore = root.findViewById(R.id.button_restore);
        this.layoutStatus = root.findViewById(R.id.layout_status);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.textStatus = root.findViewById(R.id.text_status);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout binds no variables.
    }
}
