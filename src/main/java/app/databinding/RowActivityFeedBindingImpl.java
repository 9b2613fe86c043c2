/*
 * Concrete binding for one activity feed row. It finds the row's sixteen views by id and hands
 * them to its parent's constructor, which holds the fields. The snapshot and placeholder images,
 * the event texts, the connection and SD card views and the download button parts all come from
 * this one pass. Nothing is bound from data afterwards.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.norlenex.nubo.R;

/** Binding of row_activity_feed, with no bound variables. */
public class RowActivityFeedBindingImpl extends RowActivityFeedBinding {
    public RowActivityFeedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Arguments are positional and follow the ids' alphabetical order. Adding or removing a
        // view means changing this call and the parent's parameter list in the same order.
        super(bindingComponent, root, 0
                , root.findViewById(R.id.center_view)
                , root.findViewById(R.id.image_event_placeholder)
                , root.findViewById(R.id.image_event_snapshot)
                , root.findViewById(R.id.more_view)
                , root.findViewById(R.id.row_activity_feed_connection_label)
                , root.findViewById(R.id.row_activity_feed_download_button_complete_view)
                , root.findViewById(R.id.row_activity_feed_download_button_container)
                , root.findViewById(R.id.row_activity_feed_download_circle_center_image_view)
                , root.findViewById(R.id.row_activity_feed_download_circle_view)
                , root.findViewById(R.id.row_activity_feed_image_container)
                , root.findViewById(R.id.row_activity_feed_sd_card_view)
                , root.findViewById(R.id.text_camera_name)
                , root.findViewById(R.id.text_event_desc)
                , root.findViewById(R.id.text_event_name)
                , root.findViewById(R.id.text_event_timestamp)
                , root.findViewById(R.id.text_event_timezone));
        // The root is tagged after the parent has stored every view, so the binding found from the
        // root is fully built.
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
