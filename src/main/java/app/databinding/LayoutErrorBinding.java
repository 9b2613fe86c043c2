/*
 * Wraps the single text view of the included error layout. FragmentSettingsBinding builds it over
 * its error_layout include, and callers set the message text directly because nothing is bound.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of the included error layout: the message shown in place of the content. */
public class LayoutErrorBinding extends ViewDataBinding {
    @NonNull
    public final TextView errorText;

    public LayoutErrorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Searches only the include's subtree, so error_text must be inside it.
        this.errorText = root.findViewById(R.id.error_text);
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
        // Returns false for every id: the layout declares no variables, so none is accepted.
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
