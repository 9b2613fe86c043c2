/*
 * Keeps references to the firmware settings screen's back button, two settings rows, upgrade
 * button and progress views, each looked up by id once when the binding is built; the binding
 * observes and binds nothing, so any value shown must be set on these views themselves.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

/** Binding of activity_firmware_settings: camera name and firmware version rows, the upgrade button and the upgrade progress. */
public class FirmwareSettingsBinding extends ViewDataBinding {
    @NonNull
    public final View buttonBack;

    /**
     * findViewById is generic, so assigning to a SettingsButton field casts; a view of another
     * type under these ids throws ClassCastException while the binding is built.
     */
    @NonNull
    public final SettingsButton itemCameraName;

    @NonNull
    public final SettingsButton itemFirmwareVersion;

    @NonNull
    public final View buttonUpgrade;

    @NonNull
    public final View layoutProgress;

    @NonNull
    public final TextView textProgressStatus;

    @NonNull
    public final TextView textProgressPercent;

    public FirmwareSettingsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No local fields are observed, which is why onFieldChange can always return false.
        super(bindingComponent, root, 0);
        this.buttonBack = root.findViewById(R.id.button_back);
        this.itemCameraName = root.findViewById(R.id.item_camera_name);
        this.itemFirmwareVersion = root.findViewById(R.id.item_firmware_version);
        this.buttonUpgrade = root.findViewById(R.id.button_upgrade);
        this.layoutProgress = root.findViewById(R.id.layout_progress);
        this.textProgressStatus = root.findViewById(R.id.text_progress_status);
        this.textProgressPercent = root.findViewById(R.id.text_progress_percent);
        // Tags the root view with this binding so it can be found again from that view.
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
        // Returning false rejects every variable id, since the layout declares none.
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
