/*
 * Gives typed access to the five views of a form-field layout, each found once by id in the
 * constructor from the root view passed in. No variables are bound, so setVariable turns down
 * every id, field changes never ask for a rebind, and invalidateAll only schedules the empty
 * executeBindings.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of the included layout_form_field: a label, the input in its frame, the error text and the password visibility toggle. */
public class LayoutFormFieldBinding extends ViewDataBinding {
    @NonNull
    public final TextView label;

    @NonNull
    public final EditText input;

    @NonNull
    public final View inputFrame;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final ImageView visibilityToggle;

    public LayoutFormFieldBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument, 0, is the count of local observable fields; the layout watches none.
        super(bindingComponent, root, 0);
        // findViewById returns null when the id is missing, despite @NonNull, so the root must be
        // the inflated form-field layout itself.
        this.label = root.findViewById(R.id.field_label);
        this.input = root.findViewById(R.id.field_input);
        this.inputFrame = root.findViewById(R.id.field_frame);
        this.errorText = root.findViewById(R.id.field_error);
        this.visibilityToggle = root.findViewById(R.id.field_visibility_toggle);
        // Stores this binding as a tag on the root so the data-binding library can later find it
        // again from the view.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing can be pending, since executeBindings has no work to do.
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false tells the caller that this layout declares no variable with that id.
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
