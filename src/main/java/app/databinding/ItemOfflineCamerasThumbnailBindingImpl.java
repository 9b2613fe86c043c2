/*
 * Concrete binding for the offline-cameras thumbnail item. It looks up three views by id, passes
 * them to its parent's constructor, and keeps the offline flag set through setOffline.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.norlenex.nubo.R;

/** Binding of item_offline_cameras_thumbnail; it stores the offline flag for getOffline. */
public class ItemOfflineCamerasThumbnailBindingImpl extends ItemOfflineCamerasThumbnailBinding {
    public ItemOfflineCamerasThumbnailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The views are passed by position, so their order must match the parent constructor's
        // parameters.
        super(bindingComponent, root, 0
                , root.findViewById(R.id.center_view)
                , root.findViewById(R.id.offline_count_view)
                , root.findViewById(R.id.offline_label_view));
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

    /**
     * Only stores the flag; it neither requests a rebind nor changes any view.
     */
    @Override
    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
