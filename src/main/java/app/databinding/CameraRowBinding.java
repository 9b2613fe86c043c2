/*
 * Holds the four views of a camera row in the zone settings list, found by id once when the
 * binding is built. Callers set the thumbnail, label, badge and chevron themselves, since nothing
 * is bound and every rebinding hook does nothing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of row_settings_cameras: a camera row of the zone settings list (thumbnail, name, badge, chevron). */
public class CameraRowBinding extends ViewDataBinding {
    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView label;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ImageView chevron;

    public CameraRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.thumbnail = root.findViewById(R.id.thumbnail);
        this.label = root.findViewById(R.id.label);
        this.badge = root.findViewById(R.id.badge);
        this.chevron = root.findViewById(R.id.chevron);
        // Registers this binding as the root's tag, which lets DataBindingUtil.getBinding find it
        // again, for example when a list row view is reused.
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
