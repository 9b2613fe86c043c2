/*
 * Wraps the overlay and image of the included loading layout, looked up within the include's root.
 * SetAreaBinding creates one over its loading_layout include. No data is bound, so showing or
 * animating these views is left to callers.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of the included loading layout: a dimming overlay and an animated loading image. */
public class LayoutLoadingBinding extends ViewDataBinding {
    @NonNull
    public final View loadingOverlay;

    @NonNull
    public final ImageView loadingImage;

    public LayoutLoadingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.loadingOverlay = root.findViewById(R.id.loading_overlay);
        this.loadingImage = root.findViewById(R.id.loading_image);
        // Tagging the include's root lets this binding be retrieved from that view alone.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false: with no variables and no observed fields there is never a pending change
        // to execute.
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
