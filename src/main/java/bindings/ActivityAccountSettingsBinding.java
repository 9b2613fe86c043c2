/*
 * View binding for the account settings screen. The constructor looks up each row and view by id
 * in the given root, turns three rows into switches and tags the root with this binding. The
 * layout has no binding variables or observable fields, so the ViewDataBinding hooks do nothing.
 */
package bindings;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

/** Binding of activity_account_settings: the settings rows (three with a switch), the credentials section and the back button. */
public class ActivityAccountSettingsBinding extends ViewDataBinding {
    @NonNull
    public final SettingsButton emailRow;

    @NonNull
    public final SettingsButton helpdeskRow;

    @NonNull
    public final SettingsButton fingerprintRow;

    @NonNull
    public final SettingsButton supportAccessRow;

    @NonNull
    public final SettingsButton changePasswordRow;

    @NonNull
    public final SettingsButton userDetailsRow;

    @NonNull
    public final SettingsButton passwordSetupRow;

    @NonNull
    public final SettingsButton pinSetupRow;

    @NonNull
    public final SettingsButton versionRow;

    @NonNull
    public final SettingsButton aboutRow;

    @NonNull
    public final SettingsButton logoutRow;

    @NonNull
    public final View credentialsSection;

    @NonNull
    public final View credentialsHeader;

    @NonNull
    public final View backButton;

    public ActivityAccountSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 0 means there are no observable fields for onFieldChange to
        // track.
        super(bindingComponent, root, 0);
        // findViewById returns null for an id missing from root, so the NonNull fields hold only
        // while the layout keeps all these ids.
        this.emailRow = root.findViewById(R.id.row_email);
        this.helpdeskRow = root.findViewById(R.id.row_helpdesk);
        this.fingerprintRow = root.findViewById(R.id.row_fingerprint);
        // The support access row is the view with the id row_push_notifications.
        this.supportAccessRow = root.findViewById(R.id.row_push_notifications);
        this.changePasswordRow = root.findViewById(R.id.row_change_password);
        this.userDetailsRow = root.findViewById(R.id.row_user_details);
        this.passwordSetupRow = root.findViewById(R.id.row_password_setup);
        this.pinSetupRow = root.findViewById(R.id.row_pin_setup);
        this.versionRow = root.findViewById(R.id.row_version);
        this.aboutRow = root.findViewById(R.id.row_about);
        this.logoutRow = root.findViewById(R.id.row_logout);
        this.credentialsSection = root.findViewById(R.id.credentials_section);
        this.credentialsHeader = root.findViewById(R.id.credentials_header);
        this.backButton = root.findViewById(R.id.back_button);
        // The helpdesk, fingerprint and push rows are switches.
        helpdeskRow.showSwitch();
        fingerprintRow.showSwitch();
        supportAccessRow.showSwitch();
        // Tagging the root links it to this binding, so the data binding library can find the
        // binding again from the view.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        // With no variables there is never a pending change.
        return false;
    }

    @Override
    public void invalidateAll() {
        // Schedules a rebind; it ends in executeBindings, which does nothing here.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False tells the caller that no variable id is accepted.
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
