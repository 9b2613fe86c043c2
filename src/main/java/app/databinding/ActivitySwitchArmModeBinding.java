package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.LightColorImageView;

/**
 * Base binding for the switch arm mode layout. It holds the current mode icon and texts, the mode
 * list and the toolbar views, each set once in the constructor.
 */
public abstract class ActivitySwitchArmModeBinding extends ViewDataBinding {
    @nullness.NonNull2
    public final LightColorImageView iconCurrentZone;

    @nullness.NonNull2
    public final RecyclerView recyclerArmModes;

    @nullness.NonNull2
    public final TextView textCurrentModeDesc;

    @nullness.NonNull2
    public final TextView textCurrentModeName;

    @nullness.NonNull2
    public final TextView textCurrentModeTitle;

    @nullness.NonNull2
    public final TextView textSwitchModeTitle;

    @nullness.NonNull2
    public final TextView textToolbarTitle;

    @nullness.NonNull2
    public final View toolbarBackground;

    @nullness.NonNull2
    public final ImageView toolbarButtonBack;

    /**
     * Views are assigned by position. Five consecutive parameters are TextViews, so a swap among
     * them compiles but binds the wrong text. Parameter names differ from the fields they fill:
     * currentModeIcon goes to iconCurrentZone and changeModeTitle goes to textSwitchModeTitle.
     */
    public ActivitySwitchArmModeBinding(Object bindingComponent, View root, int localFieldCount,
            LightColorImageView currentModeIcon, RecyclerView armModeRecyclerView,
            TextView currentModeDesc, TextView currentModeName,
            TextView currentModeTitle, TextView changeModeTitle, TextView toolbarTitle,
            View background, ImageView backButton) {
        super(bindingComponent, root, localFieldCount);
        this.iconCurrentZone = currentModeIcon;
        this.recyclerArmModes = armModeRecyclerView;
        this.textCurrentModeDesc = currentModeDesc;
        this.textCurrentModeName = currentModeName;
        this.textCurrentModeTitle = currentModeTitle;
        this.textSwitchModeTitle = changeModeTitle;
        this.textToolbarTitle = toolbarTitle;
        this.toolbarBackground = background;
        this.toolbarButtonBack = backButton;
    }

    @nullness.NonNull2
    public static ActivitySwitchArmModeBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot) {
        // Uses the default component held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    public static ActivitySwitchArmModeBinding inflate(@nullness.NonNull2 LayoutInflater inflater) {
        // Inflates without a parent and does not attach the view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static ActivitySwitchArmModeBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot,
            @nullness.Nullable2 Object component) {
        return (ActivitySwitchArmModeBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.activity_switch_arm_mode
                        , root
                        , attachToRoot
                        , component);
    }

    public static ActivitySwitchArmModeBinding bind(@nullness.NonNull2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static ActivitySwitchArmModeBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 Object component) {
        return (ActivitySwitchArmModeBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.activity_switch_arm_mode, null, false, component);
    }

    @Deprecated
    public static ActivitySwitchArmModeBinding bind(@nullness.NonNull2 View view,
            @nullness.Nullable2 Object component) {
        // The layout ID selects which binding is created for a view inflated from
        // activity_switch_arm_mode.
        return (ActivitySwitchArmModeBinding) ViewDataBinding.bind(component, view, R.layout.activity_switch_arm_mode);
    }
}
