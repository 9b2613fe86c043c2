/*
 * Adapts the activity_timeline data binding to the TimelineBindings interface. The accessors hand
 * out the binding's views, with the speed buttons serving as the playPause buttons. The remaining
 * methods switch the speed menu, the calendar and the portrait or full-screen controls. Both
 * layout methods end in resetMenus, which closes the speed menu and the calendar and writes the
 * current speed onto both speed buttons, so the two always match.
 */
package bq;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.brabevo.timeline.TimelineView;
import com.norlenex.nubo.feature.common.widgets.TimelineButton;

import app.databinding.ActivityTimelineBinding;

/** The timeline screen's views from the activity_timeline binding. */
public class TimelineBindingsImpl implements TimelineBindings {

    private final ActivityTimelineBinding binding;

    public TimelineBindingsImpl(ViewDataBinding binding) {
        // The cast throws ClassCastException if a binding of another layout is passed.
        this.binding = (ActivityTimelineBinding) binding;
    }

    @Override public TimelineView timelinePlayer() { return binding.timelinePlayer; }

    @Override public View playerOverlayView() { return binding.playerOverlay; }

    @Override public ImageView loadingSpinner() { return binding.loadingSpinner; }

    @Override public View loadingOverlay() { return binding.loadingOverlay; }

    @Override public View snapshotButton() { return binding.snapshotButton; }

    @Override public View zoomInButton() { return binding.zoomInButton; }

    @Override public View zoomOutButton() { return binding.zoomOutButton; }

    @Override public View shareButton() { return binding.shareButton; }

    @Override public View calendarButton() { return binding.calendarButton; }

    @Override public View prevButton() { return binding.prevButton; }

    @Override public View nextButton() { return binding.nextButton; }

    @Override public TimelineButton playPauseButton() { return binding.speedButton; }

    @Override public TimelineButton playPauseToggleButton() { return binding.fullscreenSpeedButton; }

    @Override public TextView speedButton1() { return binding.speed1; }

    @Override public TextView speedButton2() { return binding.speed2; }

    @Override public TextView speedButton3() { return binding.speed3; }

    @Override public TextView speedButton4() { return binding.speed4; }

    @Override public TextView timeLabel() { return binding.timeLabel; }

    @Override public TextView fullscreenTimeLabel() { return binding.fullscreenTimeLabel; }

    @Override public TextView dateLabel() { return binding.dateLabel; }

    @Override
    public void showPlayingIcon() {
        binding.speedMenu.setVisibility(View.GONE);
    }

    @Override
    public void showPausedIcon() {
        binding.speedMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void openCalendar() {
        // The speed menu is closed first so that it and the calendar are never open at once.
        binding.speedMenu.setVisibility(View.GONE);
        binding.calendarButton.setSelected(true);
        binding.timelinePlayer.openCalendar();
    }

    @Override
    public void closeCalendar() {
        // Unlike openCalendar, this leaves the speed menu as it is.
        binding.calendarButton.setSelected(false);
        binding.timelinePlayer.closeCalendar();
    }

    @Override
    public void applyLayout(boolean portrait, float speed) {
        // GONE rather than INVISIBLE lets the rest of the layout take the bar's space when not in
        // portrait.
        binding.controlsBar.setVisibility(portrait ? View.VISIBLE : View.GONE);
        resetMenus(speed);
    }

    @Override
    public void applyFullscreenLayout(boolean fullscreen, float speed) {
        // Only the full-screen speed button is toggled here; the portrait controls bar is left to
        // applyLayout.
        binding.fullscreenSpeedButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        resetMenus(speed);
    }

    private void resetMenus(float speed) {
        binding.speedMenu.setVisibility(View.GONE);
        binding.calendarButton.setSelected(false);
        binding.timelinePlayer.closeCalendar();
        // The int cast drops any fraction: a speed of 1.5 shows as "1x", and 2.0 as "2x".
        String speedText = (int) speed + "x";
        binding.speedButton.setIconText(speedText);
        binding.fullscreenSpeedButton.setIconText(speedText);
    }
}
