/*
 * Holds the area-setting screen's views, found by id when built: the content view, the save
 * button, the my-location and cancel buttons, and the loading overlay wrapped in its own
 * LayoutLoadingBinding. The loading include is bound first, then the plain views. Nothing is bound
 * from data, so callers toggle the overlay and buttons themselves.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

/** Binding of fragment_set_area: the loading overlay, the map screen's content and its three buttons. */
public class SetAreaBinding extends ViewDataBinding {
    @NonNull
    public final LayoutLoadingBinding loadingLayout;

    @NonNull
    public final View contentView;

    /**
     * The field is typed as LoadingButtonView, so the save_button element must be that class or a
     * subclass.
     */
    @NonNull
    public final LoadingButtonView saveButton;

    @NonNull
    public final View myLocationButton;

    @NonNull
    public final View cancelButton;

    public SetAreaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Wrapping the include makes its overlay and image reachable as
        // loadingLayout.loadingOverlay and loadingLayout.loadingImage.
        this.loadingLayout = new LayoutLoadingBinding(bindingComponent, root.findViewById(R.id.loading_layout));
        this.contentView = root.findViewById(R.id.content_view);
        this.saveButton = root.findViewById(R.id.save_button);
        this.myLocationButton = root.findViewById(R.id.my_location_button);
        this.cancelButton = root.findViewById(R.id.cancel_button);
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
