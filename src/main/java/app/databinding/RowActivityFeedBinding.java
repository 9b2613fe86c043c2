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

/**
 * Base binding for an activity feed row. It holds sixteen views, each set once in the constructor.
 */
public abstract class RowActivityFeedBinding extends ViewDataBinding {
    @nullness.NonNull2
    public final View centerView;

    @nullness.NonNull2
    public final ImageView imageEventPlaceholder;

    @nullness.NonNull2
    public final RoundedImageView imageEventSnapshot;

    @nullness.NonNull2
    public final ImageView moreView;

    @nullness.NonNull2
    public final TextView rowActivityFeedConnectionLabel;

    @nullness.NonNull2
    public final ImageView rowActivityFeedDownloadButtonCompleteView;

    @nullness.NonNull2
    public final RelativeLayout rowActivityFeedDownloadButtonContainer;

    @nullness.NonNull2
    public final ImageView rowActivityFeedDownloadCircleCenterImageView;

    @nullness.NonNull2
    public final ProgressCircle rowActivityFeedDownloadCircleView;

    @nullness.NonNull2
    public final RelativeLayout rowActivityFeedImageContainer;

    @nullness.NonNull2
    public final ImageView rowActivityFeedSdCardView;

    @nullness.NonNull2
    public final TextView textCameraName;

    @nullness.NonNull2
    public final TextView textEventDesc;

    @nullness.NonNull2
    public final TextView textEventName;

    @nullness.NonNull2
    public final TextView textEventTimestamp;

    @nullness.NonNull2
    public final TextView textEventTimezone;

    /**
     * All sixteen views are assigned strictly by position. Six are TextViews, five are ImageViews
     * and two are RelativeLayouts, so reordering parameters or arguments still compiles but wires
     * the wrong views. Parameter names do not always match the fields they fill; for example,
     * downloadSpinner goes to rowActivityFeedDownloadCircleView. The assignments below are what
     * count.
     */
    public RowActivityFeedBinding(Object bindingComponent, View root, int localFieldCount,
            View center, ImageView imagePlaceholder, RoundedImageView imageEvent, ImageView more,
            TextView eventConnectionLabel, ImageView downloadComplete,
            RelativeLayout downloadContainer, ImageView downloadCenterImage,
            ProgressCircle downloadSpinner, RelativeLayout imageContainer,
            ImageView sdCardView, TextView cameraName, TextView eventDesc, TextView eventName,
            TextView eventTimestamp, TextView eventTimezone) {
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
        this.textEventTimestamp = eventTimestamp;
        this.textEventTimezone = eventTimezone;
    }

    @nullness.NonNull2
    public static RowActivityFeedBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot) {
        // Uses the default component held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    public static RowActivityFeedBinding inflate(@nullness.NonNull2 LayoutInflater inflater) {
        // Inflates without a parent and does not attach the view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static RowActivityFeedBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 ViewGroup root, boolean attachToRoot,
            @nullness.Nullable2 Object component) {
        return (RowActivityFeedBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.row_activity_feed
                        , root
                        , attachToRoot
                        , component);
    }

    public static RowActivityFeedBinding bind(@nullness.NonNull2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @nullness.NonNull2
    @Deprecated
    public static RowActivityFeedBinding inflate(@nullness.NonNull2 LayoutInflater inflater,
            @nullness.Nullable2 Object component) {
        return (RowActivityFeedBinding) ViewDataBinding
                .inflateInternal(inflater
                        , R.layout.row_activity_feed, null, false, component);
    }

    @Deprecated
    public static RowActivityFeedBinding bind(@nullness.NonNull2 View view,
            @nullness.Nullable2 Object component) {
        // The layout ID selects which binding is created for a view inflated from
        // row_activity_feed.
        return (RowActivityFeedBinding) ViewDataBinding.bind(component, view, R.layout.row_activity_feed);
    }
}
