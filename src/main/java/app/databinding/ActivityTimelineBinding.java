/*
 * Keeps direct references to the timeline screen's views, each found once by id under the inflated
 * root when the binding is built. Callers read the public final fields to drive the player, the
 * time and date labels, the control buttons and the speed menu's four choices. Nothing is bound,
 * so setVariable rejects every id and executeBindings does nothing. invalidateAll only schedules a
 * rebind that finds no work.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brabevo.timeline.TimelineView;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.TimelineButton;

/** Binding of activity_timeline: the player, its overlays, labels, control buttons and the speed menu. */
public class ActivityTimelineBinding extends ViewDataBinding {
    /**
     * TimelineView comes from an outside library. The result of findViewById is cast on
     * assignment, so a different view class at timeline_player throws ClassCastException when the
     * binding is built.
     */
    @NonNull public final TimelineView timelinePlayer;
    @NonNull public final TextView playerOverlay;
    @NonNull public final View loadingOverlay;
    @NonNull public final ImageView loadingSpinner;
    @NonNull public final TextView timeLabel;
    @NonNull public final TextView fullscreenTimeLabel;
    @NonNull public final TextView dateLabel;
    @NonNull public final View controlsBar;
    @NonNull public final TimelineButton snapshotButton;
    @NonNull public final TimelineButton zoomInButton;
    @NonNull public final TimelineButton zoomOutButton;
    @NonNull public final TimelineButton shareButton;
    @NonNull public final TimelineButton calendarButton;
    @NonNull public final TimelineButton prevButton;
    @NonNull public final TimelineButton nextButton;
    /**
     * speedButton and fullscreenSpeedButton are two separate controls, as are timeLabel and
     * fullscreenTimeLabel. The binding keeps both of each and leaves the choice of which one is
     * shown to its callers.
     */
    @NonNull public final TimelineButton speedButton;
    @NonNull public final TimelineButton fullscreenSpeedButton;
    @NonNull public final View speedMenu;
    /**
     * speed1 to speed4 map one to one onto the ids speed_1 to speed_4. Which playback rate each
     * one stands for is not set here.
     */
    @NonNull public final TextView speed1;
    @NonNull public final TextView speed2;
    @NonNull public final TextView speed3;
    @NonNull public final TextView speed4;

    public ActivityTimelineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base binding that no observable fields are tracked, which is why
        // onFieldChange can always return false.
        super(bindingComponent, root, 0);
        // Each lookup searches the whole tree under root. A missing id leaves the field null,
        // because @NonNull is only an annotation and nothing here checks it.
        this.timelinePlayer = root.findViewById(R.id.timeline_player);
        this.playerOverlay = root.findViewById(R.id.player_overlay);
        this.loadingOverlay = root.findViewById(R.id.loading_overlay);
        this.loadingSpinner = root.findViewById(R.id.loading_spinner);
        this.timeLabel = root.findViewById(R.id.time_label);
        this.fullscreenTimeLabel = root.findViewById(R.id.fullscreen_time_label);
        this.dateLabel = root.findViewById(R.id.date_label);
        this.controlsBar = root.findViewById(R.id.controls_bar);
        this.snapshotButton = root.findViewById(R.id.snapshot_button);
        this.zoomInButton = root.findViewById(R.id.zoom_in_button);
        this.zoomOutButton = root.findViewById(R.id.zoom_out_button);
        this.shareButton = root.findViewById(R.id.share_button);
        this.calendarButton = root.findViewById(R.id.calendar_button);
        this.prevButton = root.findViewById(R.id.prev_button);
        this.nextButton = root.findViewById(R.id.next_button);
        this.speedButton = root.findViewById(R.id.speed_button);
        this.fullscreenSpeedButton = root.findViewById(R.id.fullscreen_speed_button);
        this.speedMenu = root.findViewById(R.id.speed_menu);
        this.speed1 = root.findViewById(R.id.speed_1);
        this.speed2 = root.findViewById(R.id.speed_2);
        this.speed3 = root.findViewById(R.id.speed_3);
        this.speed4 = root.findViewById(R.id.speed_4);
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false: with no variables, nothing is ever waiting to be applied.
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
