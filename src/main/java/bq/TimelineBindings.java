package bq;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevo.timeline.TimelineView;
import com.norlenex.nubo.feature.common.widgets.TimelineButton;

/** The views of the timeline screen and the layout changes between its portrait, full-screen, calendar and speed-menu states. */
public interface TimelineBindings {

    TimelineView timelinePlayer();

    View playerOverlayView();

    ImageView loadingSpinner();

    View loadingOverlay();

    View snapshotButton();

    View zoomInButton();

    View zoomOutButton();

    View shareButton();

    View calendarButton();

    View prevButton();

    View nextButton();

    /** The speed button of the portrait controls: it shows the speed and opens the speed menu. */
    TimelineButton playPauseButton();

    /** The speed button of the full-screen controls. */
    TimelineButton playPauseToggleButton();

    TextView speedButton1();

    TextView speedButton2();

    TextView speedButton3();

    TextView speedButton4();

    TextView timeLabel();

    TextView fullscreenTimeLabel();

    TextView dateLabel();

    /** Closes the speed menu. */
    void showPlayingIcon();

    /** Opens the speed menu. */
    void showPausedIcon();

    void openCalendar();

    void closeCalendar();

    /** Shows or hides the portrait controls; any open menu closes and the speed buttons show {@code speed}. */
    void applyLayout(boolean portrait, float speed);

    /** Shows or hides the full-screen controls; any open menu closes and the speed buttons show {@code speed}. */
    void applyFullscreenLayout(boolean fullscreen, float speed);
}
