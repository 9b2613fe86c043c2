/*
 * Wraps the container and image of the included progress layout, found by id under the include's
 * root. GeofencingSettingsBinding creates one for its map. Both views are exposed to callers as
 * fields, and no value is bound to them.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of the included progress layout: its container and the animated progress image. */
public class LayoutProgressBinding extends ViewDataBinding {
    @NonNull
    public final View progressLayout;

    @NonNull
    public final ImageView progressImage;

    public LayoutProgressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Lookups search only the include's subtree.
        this.progressLayout = root.findViewById(R.id.progress_layout);
        this.progressImage = root.findViewById(R.id.progress_image);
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

    /**
     * Never reacts, because no observable is registered: the base class was given zero local
     * fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout binds no variables.
    }
}
