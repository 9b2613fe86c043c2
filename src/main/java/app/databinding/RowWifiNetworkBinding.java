/*
 * Holds the four views of one Wi-Fi network row, found by id under the given root. WifiListBinding
 * uses it for its connected network include. Nothing is bound from data, so callers set the name
 * and icons.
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

/** Binding of row_wifi_network: one Wi-Fi network's name, status, lock and signal icons. */
public class RowWifiNetworkBinding extends ViewDataBinding {
    @NonNull
    public final TextView networkName;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final ImageView lockIcon;

    @NonNull
    public final ImageView signalIcon;

    /**
     * The root may be a whole row or an include's root; lookups search only beneath it.
     */
    public RowWifiNetworkBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.networkName = root.findViewById(R.id.network_name);
        this.statusIcon = root.findViewById(R.id.status_icon);
        this.lockIcon = root.findViewById(R.id.lock_icon);
        this.signalIcon = root.findViewById(R.id.signal_icon);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // Defers to the base class. With an empty executeBindings, the rebind leaves the row's
        // views as callers set them.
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
