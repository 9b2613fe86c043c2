/*
 * Holds the views of the offline-cameras thumbnail item together with a bindable offline flag, and
 * offers inflate and bind entry points for that layout. The view references are fixed at
 * construction. The offline value lives in a field here but is written through setOffline, which
 * subclasses implement. Overloads without a component pass DataBindingUtil.getDefaultComponent()
 * to the deprecated forms, which call ViewDataBinding and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;

public abstract class ItemOfflineCamerasThumbnailBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final View centerView;

    @androidx.annotation.NonNull
    public final TextView offlineCountView;

    @androidx.annotation.NonNull
    public final TextView offlineLabelView;

    @androidx.databinding.Bindable
    public boolean offline;

    /**
     * The center parameter fills centerView. The two TextViews must come count first, then label,
     * because their types do not tell them apart.
     */
    public ItemOfflineCamerasThumbnailBinding(Object bindingComponent, View root,
            int localFieldCount, View center, TextView offlineCountView, TextView offlineLabelView) {
        super(bindingComponent, root, localFieldCount);
        this.centerView = center;
        this.offlineCountView = offlineCountView;
        this.offlineLabelView = offlineLabelView;
    }

    @androidx.annotation.NonNull
    public static ItemOfflineCamerasThumbnailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Abstract, so each subclass decides how the value is stored and when the views refresh.
     */
    public abstract void setOffline(boolean offline);

    /**
     * Returns the field as last written, with no rebind or notification involved.
     */
    public boolean getOffline() {
        return this.offline;
    }

    @androidx.annotation.NonNull
    public static ItemOfflineCamerasThumbnailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static ItemOfflineCamerasThumbnailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return (ItemOfflineCamerasThumbnailBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.item_offline_cameras_thumbnail
                        , root
                        , attachToRoot
                        , component);
    }

    @Deprecated
    public static ItemOfflineCamerasThumbnailBinding bind(@androidx.annotation.NonNull View view,
            @androidx.annotation.Nullable Object component) {
        return (ItemOfflineCamerasThumbnailBinding) ViewDataBinding.bind(component, view, R.layout.item_offline_cameras_thumbnail);
    }

    /**
     * Attaches the binding to an existing view of this layout using the default component, instead
     * of inflating a new one.
     */
    public static ItemOfflineCamerasThumbnailBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static ItemOfflineCamerasThumbnailBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        return (ItemOfflineCamerasThumbnailBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.item_offline_cameras_thumbnail, null, false, component);
    }
}
