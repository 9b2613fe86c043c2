/*
 * Gives the advanced camera info screen direct access to its back button, its network section and
 * its credential rows, all found by id once when the binding is built. The detail rows are
 * SettingsButton widgets, so callers fill them and react to them through that widget. The binding
 * itself binds no data, and its rebinding hooks do nothing.
 */
package app.databinding;

import android.view.View;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;

/** Binding of activity_advanced_camera_info: network details, MAC address, Wi-Fi password and the hidden camera credentials. */
public class AdvancedCameraInfoBinding extends ViewDataBinding {
    @NonNull
    public final View buttonBack;

    @NonNull
    public final View layoutNetwork;

    @NonNull
    public final SettingsButton textIpAddress;

    @NonNull
    public final SettingsButton textNetmask;

    @NonNull
    public final SettingsButton textMacAddress;

    @NonNull
    public final SettingsButton textWifiPassword;

    /**
     * groupDetails is a container separate from layoutNetwork. The binding never changes its
     * visibility, so showing or hiding the credential rows is up to callers.
     */
    @NonNull
    public final View groupDetails;

    @NonNull
    public final SettingsButton textCameraUsername;

    @NonNull
    public final SettingsButton textCameraPassword;

    public AdvancedCameraInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No fields are observed, so the base class has nothing to watch and onFieldChange returns
        // false.
        super(bindingComponent, root, 0);
        this.buttonBack = root.findViewById(R.id.button_back);
        this.layoutNetwork = root.findViewById(R.id.layout_network);
        // Each SettingsButton lookup is cast on assignment, so another view type at that id throws
        // ClassCastException here.
        this.textIpAddress = root.findViewById(R.id.text_ip_address);
        this.textNetmask = root.findViewById(R.id.text_netmask);
        this.textMacAddress = root.findViewById(R.id.text_mac_address);
        this.textWifiPassword = root.findViewById(R.id.text_wifi_password);
        this.groupDetails = root.findViewById(R.id.group_details);
        this.textCameraUsername = root.findViewById(R.id.text_camera_username);
        this.textCameraPassword = root.findViewById(R.id.text_camera_password);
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
