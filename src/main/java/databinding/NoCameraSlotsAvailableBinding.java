/*
 * Holds the two button views of a layout, found by id once in the constructor. With no bound
 * variables, each binding callback either does nothing or returns false.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of activity_no_camera_slots_available: the OK and Cancel buttons. */
public class NoCameraSlotsAvailableBinding extends ViewDataBinding {
    @NonNull
    public final View okButton;

    @NonNull
    public final View cancelButton;

    public NoCameraSlotsAvailableBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable fields, so onFieldChange is never a reason to rebind.
        super(bindingComponent, root, 0);
        this.okButton = root.findViewById(R.id.ok_button);
        this.cancelButton = root.findViewById(R.id.cancel_button);
        // Tags the root with this binding so the library can map the view back to it.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // requestRebind schedules executeBindings, which is empty here, so invalidating changes no
        // view.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false says the id is not a variable of this layout.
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
