/*
 * Holds the wizard toolbar's views, found once by id: the back and cancel buttons, the title text,
 * and the loading and refresh images. No data is bound, so callers show, hide and fill these views
 * themselves, and the binding hooks do nothing.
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

/** Binding of activity_wizard: the wizard toolbar (back, title, cancel, loading and refresh icons). */
public class WizardBinding extends ViewDataBinding {
    @NonNull
    public final View buttonGoBack;

    @NonNull
    public final View buttonCancel;

    @NonNull
    public final ImageView imageLoading;

    @NonNull
    public final ImageView refreshIcon;

    @NonNull
    public final TextView textTitle;

    public WizardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes zero local fields, so the base class observes nothing and onFieldChange is never
        // given a change.
        super(bindingComponent, root, 0);
        this.buttonGoBack = root.findViewById(R.id.button_go_back);
        this.buttonCancel = root.findViewById(R.id.button_cancel);
        this.imageLoading = root.findViewById(R.id.image_loading);
        this.refreshIcon = root.findViewById(R.id.refresh_icon);
        this.textTitle = root.findViewById(R.id.text_title);
        // Tags the root so the binding can be retrieved from it later.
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
        // False for every id, because the layout declares no variables.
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
