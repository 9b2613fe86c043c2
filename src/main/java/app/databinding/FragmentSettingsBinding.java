/*
 * Holds direct references to the settings screen's views. Each is found once by id when the
 * binding is built, and the included error layout is wrapped in its own LayoutErrorBinding. No
 * variables or observable fields are bound, so every data-binding hook below does nothing and
 * callers set view contents themselves.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.R;

/** Binding of fragment_settings: the zone name field, the zone camera list and the error layout. */
public class FragmentSettingsBinding extends ViewDataBinding {
    @NonNull
    public final TextInputLayout zoneNameLayout;

    @NonNull
    public final EditText zoneNameInput;

    @NonNull
    public final RecyclerView cameraList;

    @NonNull
    public final View contentLayout;

    @NonNull
    public final LayoutErrorBinding errorLayout;

    public FragmentSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields means nothing is observed, which is why onFieldChange never has work
        // to do.
        super(bindingComponent, root, 0);
        this.zoneNameLayout = root.findViewById(R.id.zone_name_layout);
        this.zoneNameInput = root.findViewById(R.id.zone_name_input);
        this.cameraList = root.findViewById(R.id.camera_list);
        this.contentLayout = root.findViewById(R.id.content_layout);
        // The include gets its own binding, rooted at the view with id error_layout. That binding
        // tags its own root separately from the outer root.
        this.errorLayout = new LayoutErrorBinding(bindingComponent, root.findViewById(R.id.error_layout));
        // Tags the root with this binding so the binding can be found again from the view.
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
