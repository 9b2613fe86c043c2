/*
 * Gives the new-password screen its new and confirmation password fields, each wrapped in its own
 * LayoutFormFieldBinding, and the save button, all resolved once in the constructor; the binding
 * binds and observes nothing.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of fragment_new_password: the new and confirmation password fields and the save button. */
public class FragmentNewPasswordBinding extends ViewDataBinding {
    @NonNull
    public final LayoutFormFieldBinding newPasswordField;

    @NonNull
    public final LayoutFormFieldBinding confirmPasswordField;

    @NonNull
    public final View saveButton;

    public FragmentNewPasswordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each included field is wrapped in a separate binding over the view found by its own id,
        // so the new and confirmation fields are reached independently.
        this.newPasswordField = new LayoutFormFieldBinding(bindingComponent, root.findViewById(R.id.new_password_field));
        this.confirmPasswordField = new LayoutFormFieldBinding(bindingComponent, root.findViewById(R.id.confirm_password_field));
        this.saveButton = root.findViewById(R.id.save_button);
        // Tags the outer root with this binding, apart from the two nested field bindings.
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
