/*
 * View binding for the activity feed filter. It looks up the two lists, the event-type group and
 * the two buttons by id in the given root and tags the root with this binding. No variables or
 * observable fields are bound, so the update hooks do nothing.
 */
package bindings;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.norlenex.nubo.R;

/** Binding of fragment_activity_feed_filter: the camera and event-type chip lists and the clear/apply buttons. */
public class FragmentActivityFeedFilterBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView cameraList;

    @NonNull
    public final RecyclerView eventTypeList;

    /** The event-type section (title and list), hidden when the zone has no event types. */
    @NonNull
    public final View eventTypesGroup;

    @NonNull
    public final View clearButton;

    @NonNull
    public final View applyButton;

    public FragmentActivityFeedFilterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable fields, so onFieldChange never has anything to report.
        super(bindingComponent, root, 0);
        // Each lookup yields null if the root lacks the id, despite the NonNull mark.
        this.cameraList = root.findViewById(R.id.camera_list);
        this.eventTypeList = root.findViewById(R.id.event_type_list);
        this.eventTypesGroup = root.findViewById(R.id.event_types_group);
        this.clearButton = root.findViewById(R.id.clear_button);
        this.applyButton = root.findViewById(R.id.apply_button);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        // Requests a rebind that ends in the empty executeBindings.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, because the layout declares no variables.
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
