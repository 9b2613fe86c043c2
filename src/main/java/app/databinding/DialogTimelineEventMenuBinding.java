/*
 * Keeps references to the three text views of the timeline-event menu dialog and supplies the
 * inflate and bind entry points for its layout. Every inflate overload ends in inflateInternal
 * with R.layout.dialog_timeline_event_menu and a binding component, then casts the returned
 * binding to this type. When no component is given, DataBindingUtil.getDefaultComponent() is used,
 * and bind does the same for a view that is already inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;

public abstract class DialogTimelineEventMenuBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final TextView activityFeedView;

    @androidx.annotation.NonNull
    public final TextView downloadView;

    @androidx.annotation.NonNull
    public final TextView shareView;

    /**
     * All three view parameters are TextView, so callers must keep the order activity feed,
     * download, share; a swap still compiles and wires the wrong view.
     */
    public DialogTimelineEventMenuBinding(Object bindingComponent, View root, int localFieldCount,
            TextView activityFeedView, TextView downloadView, TextView shareView) {
        super(bindingComponent, root, localFieldCount);
        this.activityFeedView = activityFeedView;
        this.downloadView = downloadView;
        this.shareView = shareView;
    }

    @androidx.annotation.NonNull
    public static DialogTimelineEventMenuBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static DialogTimelineEventMenuBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static DialogTimelineEventMenuBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return (DialogTimelineEventMenuBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.dialog_timeline_event_menu
                        , root
                        , attachToRoot
                        , component);
    }

    /**
     * Attaches this binding to an existing view from the same layout instead of inflating a new
     * one.
     */
    public static DialogTimelineEventMenuBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static DialogTimelineEventMenuBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        return (DialogTimelineEventMenuBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.dialog_timeline_event_menu, null, false, component);
    }

    @Deprecated
    public static DialogTimelineEventMenuBinding bind(@androidx.annotation.NonNull View view,
            @androidx.annotation.Nullable Object component) {
        return (DialogTimelineEventMenuBinding) ViewDataBinding.bind(component, view, R.layout.dialog_timeline_event_menu);
    }
}
