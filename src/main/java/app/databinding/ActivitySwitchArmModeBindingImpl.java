/*
 * Builds the binding for the arm-mode switch screen by finding nine views under an inflated root
 * and passing them, in order, to the parent binding's constructor. No variables are bound, so
 * every rebinding hook reports that there is nothing to do.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.norlenex.nubo.R;

/** Binding of activity_switch_arm_mode, with no bound variables. */
public class ActivitySwitchArmModeBindingImpl extends ActivitySwitchArmModeBinding {
    public ActivitySwitchArmModeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The nine lookups are positional arguments, so their order must follow the parent
        // constructor's parameters. An id that is absent from the layout gives null. The 0 means
        // no fields are observed for changes.
        super(bindingComponent, root, 0
                , root.findViewById(R.id.icon_current_zone)
                , root.findViewById(R.id.recycler_arm_modes)
                , root.findViewById(R.id.text_current_mode_desc)
                , root.findViewById(R.id.text_current_mode_name)
                , root.findViewById(R.id.text_current_mode_title)
                , root.findViewById(R.id.text_switch_mode_title)
                , root.findViewById(R.id.text_toolbar_title)
                , root.findViewById(R.id.toolbar_background)
                , root.findViewById(R.id.toolbar_button_back));
        // setRootTag stores this binding on the root view so DataBindingUtil.getBinding(root) can
        // return it later.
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
