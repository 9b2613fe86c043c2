/*
 * Checks DailySummaryActivity against the CloudStub. The first test opens the timeline of camera
 * 101 at a fixed event, taps its summary button, opens the summary from the intent that starts,
 * then checks the summary text and the size of the downloaded file. The second builds the summary
 * intent directly through DailySummaryRoute with the cloud set to an outage and checks that the
 * error shows. Setup waits for the user's rights config; teardown clears the event store so
 * fetched events do not carry into the next test.
 */
package com.norlenex.nubo.feature.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.timeline.TimelineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cloudstub.CloudState;

/** The daily summary that the timeline's summary button opens: the cloud stand-in makes it, the app downloads its video. */
@RunWith(RobolectricTestRunner.class)
public class DailySummaryActivityTest {

    /**
     * The event's timestamp in milliseconds, used as it is by both tests.
     */
    private static final long EVENT_5001 = 1797359400000L;

    private LaunchedApp app;

    @Before
    public void signIn() throws Exception {
        app = LaunchedApp.launch();
        // Screens are opened only after the user's rights config has loaded.
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
    }

    @After
    public void stop() {
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void theTimelinesSummaryButtonOpensTheDaysSummaryAndItsVideoDownloads() {
        // The events of camera 101 must be loaded before the timeline is built.
        M2Application.getEventStore().fetchEvents(Collections.singletonList(101L));
        app.await("the events", () -> M2Application.getEventStore().isLoadedForCameras(Collections.singletonList(101L)));
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                TimelineActivity.createEventIntent(app.app, 101, EVENT_5001)).setup().get();
        View overlay = timeline.findViewById(R.id.loading_overlay);
        app.await("the timeline", () -> overlay.getVisibility() == View.GONE);
        // The click starts the summary; its intent is read from the timeline's shadow and opened.
        timeline.findViewById(R.id.share_button).performClick();
        Intent next = shadowOf(timeline).getNextStartedActivity();
        DailySummaryActivity summary = app.open(DailySummaryActivity.class, next);

        // the 24 hours up to the event: 5001 itself (5003 is earlier)
        app.await("the summary", () -> summary.summaryText.getVisibility() == View.VISIBLE);
        assertEquals("1 events of Front door", summary.summaryText.getText().toString());

        summary.downloadButton.performClick();
        app.await("the downloaded video", () -> summary.downloadButton.getText().toString()
                .equals(app.app.getString(R.string.SummaryDownloaded)));
        // The file written must hold the whole download, 64000 bytes.
        assertEquals(64000, summary.getSummaryFile().length());
    }

    @Test
    public void aFailingCloudShowsTheError() {
        // The outage is set before the intent and the activity are built, so the summary's first
        // request already fails.
        app.cloud.state().setOutage(CloudState.Outage.UNAVAILABLE);
        Intent intent = new app.summary.DailySummaryRoute(101, EVENT_5001).createIntent(
                Robolectric.buildActivity(android.app.Activity.class).setup().get());
        DailySummaryActivity summary = Robolectric.buildActivity(DailySummaryActivity.class, intent).setup().get();
        app.await("the error", () -> summary.errorText.getVisibility() == View.VISIBLE);
        // With the error shown, the summary text must not be visible.
        assertTrue(summary.summaryText.getVisibility() != View.VISIBLE);
    }
}
