/*
 * Holds one form field's views, the input layout, edit text, error text and status icon, looked up
 * by id inside the view it is given; FragmentUserDetailsBinding builds one instance per field, so
 * each field's views are found within its own include.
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

/** Binding of the included layout_details_field: the input in its layout, the error text and the icon that marks a valid value. */
public class LayoutDetailsFieldBinding extends ViewDataBinding {
    @NonNull
    public final View inputLayout;

    @NonNull
    public final EditText editText;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final ImageView statusIcon;

    public LayoutDetailsFieldBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // View.findViewById searches only root and its descendants, so with several includes of
        // this layout each instance resolves its own inner views; an id missing under root gives
        // null.
        this.inputLayout = root.findViewById(R.id.details_input_layout);
        this.editText = root.findViewById(R.id.details_edit_text);
        this.errorText = root.findViewById(R.id.details_error);
        this.statusIcon = root.findViewById(R.id.details_status_icon);
        // Tags the included view with this binding, separate from the tag the enclosing screen
        // binding puts on its own root.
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
