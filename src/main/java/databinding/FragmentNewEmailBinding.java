/*
 * Gives the new-email screen its e-mail field, wrapped in a nested LayoutFormFieldBinding, and its
 * save button, both resolved once in the constructor; no variables are bound or observed.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of fragment_new_email: the e-mail field and the save button. */
public class FragmentNewEmailBinding extends ViewDataBinding {
    @NonNull
    public final LayoutFormFieldBinding emailField;

    @NonNull
    public final View saveButton;

    public FragmentNewEmailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The included field is wrapped in its own binding over the view with id email_field,
        // passing on the same DataBindingComponent.
        this.emailField = new LayoutFormFieldBinding(bindingComponent, root.findViewById(R.id.email_field));
        this.saveButton = root.findViewById(R.id.save_button);
        // Tags this root view with the outer binding so it can be found again from the view.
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
