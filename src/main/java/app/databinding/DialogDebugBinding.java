/*
 * Holds the fields of a debug dialog for choosing a server. These are the address, port and
 * account inputs, an HTTPS checkbox, three environment radio buttons, and the save and cancel
 * buttons. Views are found by id once at construction and nothing is bound, so callers read the
 * inputs and handle the buttons themselves.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of dialog_debug: the server address, port and account fields and the environment choices. */
public class DialogDebugBinding extends ViewDataBinding {
    @NonNull
    public final EditText serverInput;

    /**
     * portInput is a plain EditText, so any parsing or range check of the port is left to whoever
     * reads it.
     */
    @NonNull
    public final EditText portInput;

    @NonNull
    public final EditText accountInput;

    @NonNull
    public final CheckBox httpsCheckBox;

    /**
     * The binding does not group the three radio buttons; any mutual exclusion comes from the
     * layout or the caller.
     */
    @NonNull
    public final RadioButton testingButton;

    @NonNull
    public final RadioButton acceptanceButton;

    @NonNull
    public final RadioButton productionButton;

    @NonNull
    public final View saveButton;

    @NonNull
    public final View cancelButton;

    public DialogDebugBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are tracked for this layout.
        super(bindingComponent, root, 0);
        this.serverInput = root.findViewById(R.id.server_input);
        this.portInput = root.findViewById(R.id.port_input);
        this.accountInput = root.findViewById(R.id.account_input);
        this.httpsCheckBox = root.findViewById(R.id.https_check_box);
        this.testingButton = root.findViewById(R.id.testing_button);
        this.acceptanceButton = root.findViewById(R.id.acceptance_button);
        this.productionButton = root.findViewById(R.id.production_button);
        this.saveButton = root.findViewById(R.id.save_button);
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
