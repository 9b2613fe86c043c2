/*
 * Gives the user-details screen four text fields, each wrapped in a LayoutDetailsFieldBinding,
 * plus the country settings row and save button, all resolved once in the constructor; the binding
 * binds no variables, so values and errors are set through the nested field bindings and views.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

/** Binding of fragment_user_details: the name, phone and company fields, the country row and the save button. */
public class FragmentUserDetailsBinding extends ViewDataBinding {
    @NonNull
    public final LayoutDetailsFieldBinding firstNameInput;

    @NonNull
    public final LayoutDetailsFieldBinding lastNameInput;

    @NonNull
    public final LayoutDetailsFieldBinding phoneInput;

    @NonNull
    public final LayoutDetailsFieldBinding companyInput;

    @NonNull
    public final SettingsButton countryView;

    @NonNull
    public final View saveButton;

    public FragmentUserDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each field binding is built on the view with its own id and then searches only inside
        // that view, so the four fields can reuse the same inner ids and still resolve to their
        // own edit text, error and icon.
        this.firstNameInput = new LayoutDetailsFieldBinding(bindingComponent, root.findViewById(R.id.first_name_input));
        this.lastNameInput = new LayoutDetailsFieldBinding(bindingComponent, root.findViewById(R.id.last_name_input));
        this.phoneInput = new LayoutDetailsFieldBinding(bindingComponent, root.findViewById(R.id.phone_input));
        this.companyInput = new LayoutDetailsFieldBinding(bindingComponent, root.findViewById(R.id.company_input));
        // Assigning the generic findViewById result to a SettingsButton casts, so country_view
        // must be that class or construction throws.
        this.countryView = root.findViewById(R.id.country_view);
        this.saveButton = root.findViewById(R.id.save_button);
        // Tags the outer root with this binding; each nested field binding has already tagged its
        // own included view.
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
