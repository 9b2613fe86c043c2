/*
 * Keeps references to the dashboard layout's content area, camera RecyclerView and no-internet
 * view, each found by id once in the constructor; every data binding hook reports that there is
 * nothing to bind or observe.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenex.nubo.R;

/** Binding of fragment_dashboard: the zone's camera list, and the "no internet" view shown instead of it. */
public class DashboardBinding extends ViewDataBinding {
    @NonNull
    public final View contentLayout;

    @NonNull
    public final RecyclerView cameraList;

    @NonNull
    public final View noInternetView;

    public DashboardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.cameraList = root.findViewById(R.id.camera_list);
        this.noInternetView = root.findViewById(R.id.no_internet_view);
        // Tags the root view with this binding, so a later lookup of the binding from that view
        // returns this instance.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // requestRebind schedules a pass of executeBindings, which here binds nothing, so the call
        // changes no view.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells the caller that this layout accepts no variable id.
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
