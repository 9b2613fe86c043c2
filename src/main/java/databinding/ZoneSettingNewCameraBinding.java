/*
 * Holds the three button views of a settings screen, looked up by id once when the binding is
 * built. No variables are bound, so setVariable, onFieldChange and hasPendingBindings all answer
 * false and a requested rebind does nothing.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

/** Binding of activity_zone_settings_new_camera: back, add-camera (a loading button) and add-to-zone buttons. */
public class ZoneSettingNewCameraBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;

    /**
     * Typed as the custom loading button, not a plain View, so callers can reach its own methods
     * directly.
     */
    @NonNull
    public final LoadingButtonView cameraButton;

    @NonNull
    public final View zoneButton;

    public ZoneSettingNewCameraBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        // findViewById's generic result is cast to LoadingButtonView here; another view type under
        // this id makes the constructor throw ClassCastException.
        this.cameraButton = root.findViewById(R.id.camera_button);
        this.zoneButton = root.findViewById(R.id.zone_button);
        // Lets the library fetch this binding from the root view later.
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
        // No variable of any id exists, so every call returns false.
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
