/*
 * Collects the Wi-Fi list screen's views by id when built: the back button, the Wi-Fi switch, the
 * connected network header and row, the pull-to-refresh layout with the network list, the message
 * text and the scan animation image. The connected network row is an include wrapped in
 * RowWifiNetworkBinding, so its name and icons are reached through that nested binding. Nothing is
 * bound from data, and each hook below does nothing.
 */
package app.databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.customview.PullDownAnimationRelativeLayout;

/**
 * Binding of activity_wifi_list: back button, Wi-Fi switch, the connected network row, the list of
 * networks inside the pull-to-refresh layout, the message text and the scan animation.
 */
public class WifiListBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;

    /**
     * Any CompoundButton subclass works for wifi_switch, so its checked state and listener come
     * from that base type.
     */
    @NonNull
    public final CompoundButton wifiSwitch;

    @NonNull
    public final View connectedNetworkHeader;

    @NonNull
    public final RowWifiNetworkBinding connectedNetworkContainer;

    @NonNull
    public final PullDownAnimationRelativeLayout pullToRefreshLayout;

    @NonNull
    public final RecyclerView wifiList;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView loadingAnimation;

    public WifiListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.backButton = root.findViewById(R.id.back_button);
        this.wifiSwitch = root.findViewById(R.id.wifi_switch);
        this.connectedNetworkHeader = root.findViewById(R.id.connected_network_header);
        // The include's root is passed on, and the nested binding tags it with itself before this
        // binding tags the screen root.
        this.connectedNetworkContainer = new RowWifiNetworkBinding(bindingComponent,
                root.findViewById(R.id.connected_network_container));
        this.pullToRefreshLayout = root.findViewById(R.id.pull_to_refresh_layout);
        // Looked up from the screen root, so it is found wherever it sits, including inside the
        // pull-to-refresh layout.
        this.wifiList = root.findViewById(R.id.wifi_list);
        this.messageText = root.findViewById(R.id.message_text);
        this.loadingAnimation = root.findViewById(R.id.loading_animation);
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
