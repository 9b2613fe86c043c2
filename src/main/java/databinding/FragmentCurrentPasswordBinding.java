/*
 * Holds the current-password screen's description, the password field with its layout, error text,
 * icon and visibility toggle, and the submit button, each found by id once in the constructor;
 * nothing is bound or observed, so every state change goes through these view fields.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

/** Binding of fragment_current_password: the description, the password field with its error, icon and toggle, and the submit button. */
public class FragmentCurrentPasswordBinding extends ViewDataBinding {
    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final View passwordLayout;

    /**
     * The generic findViewById casts on assignment, so password_input must be an EditText and the
     * icon and toggle ImageViews, or construction throws ClassCastException.
     */
    @NonNull
    public final EditText passwordInput;

    @NonNull
    public final TextView passwordError;

    @NonNull
    public final ImageView passwordIcon;

    @NonNull
    public final ImageView passwordToggle;

    /**
     * submit_button must likewise be a LoadingButtonView for the same cast to succeed.
     */
    @NonNull
    public final LoadingButtonView submitButton;

    public FragmentCurrentPasswordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields: no observable object is watched, matching onFieldChange returning
        // false.
        super(bindingComponent, root, 0);
        this.descriptionText = root.findViewById(R.id.description_text);
        this.passwordLayout = root.findViewById(R.id.password_layout);
        this.passwordInput = root.findViewById(R.id.password_input);
        this.passwordError = root.findViewById(R.id.password_error);
        this.passwordIcon = root.findViewById(R.id.password_icon);
        this.passwordToggle = root.findViewById(R.id.password_toggle);
        this.submitButton = root.findViewById(R.id.submit_button);
        // Tags the root view with this binding so later lookups from that view return it.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // requestRebind schedules executeBindings, which binds nothing here, so no view changes.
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
