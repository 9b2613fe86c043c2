package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;

/**
 * Base binding for the timeline event menu layout. It holds three menu views, each set once in the
 * constructor.
 */
public abstract class DialogTimelineEventMenuBinding extends ViewDataBinding {
    @nullness.NonNull2
    public final TextView activityFeedView;

    @nullness.NonNull2
    public final TextView downloadView;

    @nullness.NonNull2
    public final TextView shareView;

    /**
     * Views are assigned by position. All three are TextViews, so swapping arguments still
     * compiles but wires the wrong views.
     */
    public DialogTimelineEventMenuBinding(Object bindingComponent, View root, int localFieldCount,
            TextView activityFeedView, TextView downloadView, TextView shareView) {
        super(bindingComponent, root, localFieldCount);
        this.activityFeedView = activityFeedView;
        this.downloadView = downloadView;
        this.shareView = shareView;
    }

    @nullness.NonNull2
    public static DialogTimelineEventMenuBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot) {
        // Uses the default component held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    public static DialogTimelineEventMenuBinding inflate(@nullness.NonNull2 LayoutInflater inflater) {
        // Inflates without a parent and does not attach the view, so the caller must add the root
        // itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static DialogTimelineEventMenuBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot,
            @nullness.Nullable2 Object component) {
        return (DialogTimelineEventMenuBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.dialog_timeline_event_menu
                        , root
                        , attachToRoot
                        , component);
    }

    public static DialogTimelineEventMenuBinding bind(@nullness.NonNull2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static DialogTimelineEventMenuBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 Object component) {
        return (DialogTimelineEventMenuBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.dialog_timeline_event_menu, null, false, component);
    }

    @Deprecated
    public static DialogTimelineEventMenuBinding bind(@nullness.NonNull2 View view,
            @nullness.Nullable2 Object component) {
        // The layout ID selects which binding is created for a view inflated from
        // dialog_timeline_event_menu.
        return (DialogTimelineEventMenuBinding) ViewDataBinding.bind(component, view, R.layout.dialog_timeline_event_menu);
    }
}
