/*
 * Gives an activity-feed row typed access to its sixteen views. These cover the event snapshot and
 * texts, the camera name and connection details, and a download control with a progress circle. It
 * holds no bindable values, so its only state is the view references set once in the constructor.
 * The static inflate and bind overloads fill in DataBindingUtil.getDefaultComponent() when needed,
 * then call ViewDataBinding with R.layout.row_activity_feed and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.customview.ProgressCircle;

public abstract class RowActivityFeedBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final View centerView;

    @androidx.annotation.NonNull
    public final ImageView imageEventPlaceholder;

    @androidx.annotation.NonNull
    public final RoundedImageView imageEventSnapshot;

    @androidx.annotation.NonNull
    public final ImageView moreView;

    @androidx.annotation.NonNull
    public final TextView rowActivityFeedConnectionLabel;

    @androidx.annotation.NonNull
    public final ImageView rowActivityFeedDownloadButtonCompleteView;

    @androidx.annotation.NonNull
    public final RelativeLayout rowActivityFeedDownloadButtonContainer;

    @androidx.annotation.NonNull
    public final ImageView rowActivityFeedDownloadCircleCenterImageView;

    @androidx.annotation.NonNull
    public final ProgressCircle rowActivityFeedDownloadCircleView;

    @androidx.annotation.NonNull
    public final RelativeLayout rowActivityFeedImageContainer;

    @androidx.annotation.NonNull
    public final ImageView rowActivityFeedSdCardView;

    @androidx.annotation.NonNull
    public final TextView textCameraName;

    @androidx.annotation.NonNull
    public final TextView textEventDesc;

    @androidx.annotation.NonNull
    public final TextView textEventName;

    @androidx.annotation.NonNull
    public final TextView textEventTimestamp;

    @androidx.annotation.NonNull
    public final TextView textEventTimezone;

    /**
     * After the three base arguments, each parameter fills one field in order. Names differ from
     * the fields, for example downloadSpinner fills rowActivityFeedDownloadCircleView and
     * imageEvent fills imageEventSnapshot. Several share a type: six TextViews, five plain
     * ImageViews and two RelativeLayouts. A swap within one of those groups still compiles and
     * wires the wrong view.
     */
    public RowActivityFeedBinding(Object bindingComponent, View root, int localFieldCount,
            View center, ImageView imagePlaceholder, RoundedImageView imageEvent, ImageView more,
            TextView eventConnectionLabel, ImageView downloadComplete,
            RelativeLayout downloadContainer, ImageView downloadCenterImage,
            ProgressCircle downloadSpinner, RelativeLayout imageContainer,
            ImageView sdCardView, TextView cameraName, TextView eventDesc, TextView eventName,
            TextView eventTimestamp, TextView eventTimezone) {
        // The base class receives localFieldCount unchanged; none of the sixteen views is passed
        // to it.
        super(bindingComponent, root, localFieldCount);
        this.centerView = center;
        this.imageEventPlaceholder = imagePlaceholder;
        this.imageEventSnapshot = imageEvent;
        this.moreView = more;
        this.rowActivityFeedConnectionLabel = eventConnectionLabel;
        this.rowActivityFeedDownloadButtonCompleteView = downloadComplete;
        this.rowActivityFeedDownloadButtonContainer = downloadContainer;
        this.rowActivityFeedDownloadCircleCenterImageView = downloadCenterImage;
        this.rowActivityFeedDownloadCircleView = downloadSpinner;
        this.rowActivityFeedImageContainer = imageContainer;
        this.rowActivityFeedSdCardView = sdCardView;
        this.textCameraName = cameraName;
        this.textEventDesc = eventDesc;
        this.textEventName = eventName;
        // Timestamp and timezone are separate views, so a caller sets the time text and the zone
        // text independently.
        this.textEventTimestamp = eventTimestamp;
        this.textEventTimezone = eventTimezone;
    }

    @androidx.annotation.NonNull
    public static RowActivityFeedBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static RowActivityFeedBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static RowActivityFeedBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        return (RowActivityFeedBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.row_activity_feed
                        , root
                        , attachToRoot
                        , component);
    }

    /**
     * Wraps an existing row view instead of inflating a new one, using the default component.
     */
    public static RowActivityFeedBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static RowActivityFeedBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        return (RowActivityFeedBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.row_activity_feed, null, false, component);
    }

    @Deprecated
    public static RowActivityFeedBinding bind(@androidx.annotation.NonNull View view,
            @androidx.annotation.Nullable Object component) {
        // Binding is tied to the row_activity_feed layout id, so the view passed in is expected to
        // come from that layout.
        return (RowActivityFeedBinding) ViewDataBinding.bind(component, view, R.layout.row_activity_feed);
    }
}
