/*
 * Wraps the views of the included area button row. They are found by id within the include's root,
 * so ids such as title resolve inside this row only. GeofencingSettingsBinding creates it, and it
 * binds no data.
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

/** Binding of the included area button: add icon, title and arrow. */
public class LayoutAreaButtonBinding extends ViewDataBinding {
    @NonNull
    public final View addIcon;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView arrowIcon;

    public LayoutAreaButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.addIcon = root.findViewById(R.id.add_icon);
        this.title = root.findViewById(R.id.title);
        this.arrowIcon = root.findViewById(R.id.arrow_icon);
        // Tags the include's root with this binding, separately from the tag the outer binding
        // puts on the screen root.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // Defers to the base class's scheduled rebind; nothing is recomputed here.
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
