/*
 * Holds typed references to the views of the arm-mode switching screen and creates or attaches
 * them through ViewDataBinding. Every inflate overload ends in one of the deprecated forms. Those
 * forms hand R.layout.activity_switch_arm_mode and a binding component to inflateInternal and cast
 * the result to this type. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(), and bind follows the same route for a view that is
 * already inflated. The view fields are final and set once by the constructor, so a subclass must
 * supply every view when it calls it.
 */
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
 * Abstract, so every instance is a subclass; the static methods below get one from ViewDataBinding
 * and narrow it to this type by cast.
 */
public abstract class ActivitySwitchArmModeBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final LightColorImageView iconCurrentZone;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerArmModes;

    @androidx.annotation.NonNull
    public final TextView textCurrentModeDesc;

    @androidx.annotation.NonNull
    public final TextView textCurrentModeName;

    @androidx.annotation.NonNull
    public final TextView textCurrentModeTitle;

    @androidx.annotation.NonNull
    public final TextView textSwitchModeTitle;

    @androidx.annotation.NonNull
    public final TextView textToolbarTitle;

    @androidx.annotation.NonNull
    public final View toolbarBackground;

    @androidx.annotation.NonNull
    public final ImageView toolbarButtonBack;

    /**
     * Parameter names differ from field names: currentModeIcon fills iconCurrentZone,
     * changeModeTitle fills textSwitchModeTitle and background fills toolbarBackground. Five
     * parameters are TextView, so passing two of them in swapped order still compiles and silently
     * wires the wrong text view.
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

    @androidx.annotation.NonNull
    public static ActivitySwitchArmModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static ActivitySwitchArmModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static ActivitySwitchArmModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return (ActivitySwitchArmModeBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.activity_switch_arm_mode
                        , root
                        , attachToRoot
                        , component);
    }

    /**
     * Wraps a view already inflated from the arm-mode layout instead of inflating a new one, using
     * the default component.
     */
    public static ActivitySwitchArmModeBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static ActivitySwitchArmModeBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        return (ActivitySwitchArmModeBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.activity_switch_arm_mode, null, false, component);
    }

    @Deprecated
    public static ActivitySwitchArmModeBinding bind(@androidx.annotation.NonNull View view,
            @androidx.annotation.Nullable Object component) {
        // The layout id lets ViewDataBinding match the given view to this layout's binding.
        return (ActivitySwitchArmModeBinding) ViewDataBinding.bind(component, view, R.layout.activity_switch_arm_mode);
    }
}
