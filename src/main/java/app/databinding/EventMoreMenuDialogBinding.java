/*
 * Holds the three action buttons of an event menu dialog, found by id once when the binding is
 * built. They are plain Views, so callers attach click handling and any enabling themselves. No
 * data is bound, and every rebinding hook does nothing.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of dialog_event_more_menu: the download, share and delete buttons. */
public class EventMoreMenuDialogBinding extends ViewDataBinding {
    @NonNull
    public final View downloadButton;

    @NonNull
    public final View shareButton;

    @NonNull
    public final View deleteButton;

    public EventMoreMenuDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 0 observed fields keeps the base class from tracking any change, which matches
        // onFieldChange returning false.
        super(bindingComponent, root, 0);
        this.downloadButton = root.findViewById(R.id.download_button);
        this.shareButton = root.findViewById(R.id.share_button);
        this.deleteButton = root.findViewById(R.id.delete_button);
        // setRootTag runs after the lookups, so the tag points at a complete binding.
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
