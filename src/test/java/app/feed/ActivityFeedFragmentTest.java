/*
 * Launches the app with the local cloud serving events two a page and waits for the rights. It
 * then adds an ActivityFeedFragment for zone 301 to a plain FragmentActivity and checks the feed
 * through its RecyclerView, adapter and search view. The tests cover order, a row's download ring,
 * the tap into the timeline, the offline message and its recovery, search with remembered
 * suggestions, and a camera whose first fetch was dropped. The event store is shared through
 * M2Application, so After clears it before stopping the app.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.search.SearchSuggestionDatabase;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.timeline.TimelineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.dialog.EventMoreMenuDialog;
import camera.event.download.EventDownloader;
import cloudstub.CloudState;
import io.reactivex.observers.TestObserver;
import util.StorageDirs;

/** The activity feed of zone 301, signed in to the cloud stand-in's account with its seeded events. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFragmentTest {

    private LaunchedApp app;
    private FragmentActivity host;
    private ActivityFeedFragment feed;

    @Before
    public void openTheFeedOfTheZone() throws Exception {
        app = LaunchedApp.launch(cloud -> {
            // With two events a page, any camera with more than two events needs more than one
            // request, so the store's paging is exercised.
            cloud.state().eventPageSize = 2;
        });
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        feed = new ActivityFeedFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ZONE_ID", 301);
        // The fragment takes its zone from this argument.
        feed.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so rootView and the adapter exist when
        // each test starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
    }

    @After
    public void stop() {
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void theZonesEventsShowNewestFirstByDayADownloadShowsInItsRowAndATapOpensTheTimelineAtTheEvent() {
        RecyclerView list = feed.rootView.findViewById(R.id.recycler_activity_feed);
        // 5 valid events over two days and two cameras, fetched 2 a page; the one dated 2099 is dropped
        app.await("the feed's events", () -> list.getAdapter().getItemCount() == 5);
        // After the fetch, the store's list of event types must be exactly these two values, in
        // this order.
        assertEquals(Arrays.asList(0, 2), M2Application.getEventStore().getEventTypes());
        assertEquals(View.VISIBLE, list.getVisibility());
        CameraEvent first = feed.adapter.getEvent(0);
        assertEquals(5001, first.getId());
        assertEquals("Front door", first.cameraName);
        assertEquals("Garden", feed.adapter.getEvent(1).cameraName);
        // Waiting for the first event's image request shows that its row asked for its thumbnail.
        app.await("the thumbnails", () -> requested("GET /rest/v2.2/events/5001.jpg"));

        // a download from the event menu: its progress fills the row's ring, then the row shows it downloaded
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Points external storage at the parent of the downloads folder, so the downloader writes
        // where StorageDirs reads.
        ShadowEnvironment.setExternalStorageDirectory(StorageDirs.getDownloadsDir().getParentFile().toPath());
        // Publishing 40 percent for the first event must reach its row through the store. The ring
        // then draws one arc of 0.40 × 360 = 144 degrees.
        new EventDownloader(app.app, first).publishProgress(new DownloadProgress(EventDownloader.DownloadStatus.Downloading, first.getId(), 40));
        app.await("the download's progress in the row", () -> {
            View ring = firstRow(list).findViewById(R.id.row_activity_feed_download_circle_view);
            // The ring is drawn into a fresh canvas whose Robolectric shadow records each arc,
            // which lets the test read the sweep angle.
            Canvas canvas = new Canvas();
            ring.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            return ring.getVisibility() == View.VISIBLE && drawn.getArcPaintHistoryCount() == 1 && drawn.getDrawnArc(0).sweepAngle == 144f;
        });
        // A long press opens the event menu, which the fragment keeps in its dialog field. Its
        // download button starts a real download from the cloud.
        firstRow(list).performLongClick();
        ((EventMoreMenuDialog) feed.dialog).binding.downloadButton.performClick();
        // When the download completes, the ring is hidden and the finished icon shows in its
        // place.
        app.await("the downloaded state in the row", () -> firstRow(list).findViewById(R.id.row_activity_feed_download_circle_view).getVisibility() == View.GONE);
        ImageView downloaded = firstRow(list).findViewById(R.id.row_activity_feed_download_button_complete_view);
        assertEquals(View.VISIBLE, downloaded.getVisibility());
        assertNotNull(downloaded.getDrawable());

        firstRow(list).performClick();

        // The tap starts the timeline from the host activity. It carries the event's camera and
        // timestamp, so the timeline opens at that event.
        Intent timeline = shadowOf(host).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(101, timeline.getLongExtra("CAMERA_ID", -1));
        assertEquals(first.getTimestamp(), timeline.getLongExtra("event_timestamp", -1));
    }

    @Test
    public void offlineTheFeedSaysSoAndRefreshOnlineFetchesAgain() {
        RecyclerView list = feed.rootView.findViewById(R.id.recycler_activity_feed);
        TextView message = feed.rootView.findViewById(R.id.text_feed_state);
        View refresh = feed.rootView.findViewById(R.id.layout_purple_button_view);
        app.await("the feed's events", () -> list.getAdapter().getItemCount() == 5);

        // Keeps the active network so it can be restored below. With the active network set to
        // null, the connectivity manager reports no connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Refresh fetches again, finds no network, and swaps the list for the offline message.
        refresh.performClick();
        app.await("the offline message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.app.getString(R.string.NoInternetConnection), message.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The cloud's state is edited under its monitor, the same one the request helpers hold
        // while reading.
        synchronized (app.cloud.state()) {
            CloudState.Event added = new CloudState.Event();
            added.id = 5006;
            added.cameraId = 102;
            // A minute before now is newer than the seeded events, so with newest first this event
            // must come at position 0.
            added.timestamp = System.currentTimeMillis() - 60000;
            added.eventType = "motion";
            app.cloud.state().events.add(added);
        }
        refresh.performClick();
        // Both conditions are awaited together, because the list may become visible before the new
        // event arrives.
        app.await("the list again, with the new event", () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(5006, feed.adapter.getEvent(0).getId());
    }

    @Test
    public void aSearchNarrowsTheListAndIsRememberedAsASuggestion() {
        RecyclerView list = feed.rootView.findViewById(R.id.recycler_activity_feed);
        app.await("the feed's events", () -> list.getAdapter().getItemCount() == 5);

        // With submit set to true, setQuery runs the search as if it had been entered. The
        // expected result shows the search matches the camera name without regard to case.
        feed.searchView.binding.searchView.setQuery("garden", true);
        app.await("the garden's events only", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Garden", feed.adapter.getEvent(0).cameraName);
        // The suggestions adapter does not exist at first, so the wait checks for null before
        // counting.
        app.await("the search among the suggestions", () -> feed.searchView.suggestionsAdapter != null
                && feed.searchView.suggestionsAdapter.getItemCount() == 1);
        // The query is stored as typed in the app's suggestion database.
        assertEquals("garden", SearchSuggestionDatabase.getInstance(app.app).getDao().getAll().get(0).getQuery());

        // a blank search is not remembered, and clears the search
        feed.searchView.binding.searchView.setQuery("  ", true);
        // A blank query brings back all five events, and the suggestion count below stays at one.
        app.await("all events again", () -> list.getAdapter().getItemCount() == 5);
        assertEquals(1, SearchSuggestionDatabase.getInstance(app.app).getDao().getAll().size());

        // a later search joins the earlier one among the suggestions, the newest first
        feed.searchView.binding.searchView.setQuery("porch", true);
        app.await("both searches among the suggestions", () -> feed.searchView.suggestionsAdapter.getItemCount() == 2);
        RecyclerView suggestions = feed.searchView.binding.suggestionsRecycler;
        // Suggestions have view holders only after measure and layout. Position 0 must hold the
        // newest search.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        suggestions.layout(0, 0, 1080, 200);
        assertEquals("porch", ((TextView) suggestions.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("garden", ((TextView) suggestions.findViewHolderForAdapterPosition(1).itemView).getText().toString());
    }

    @Test
    public void aCameraWhoseFirstFetchWasCutOffGetsAllItsEventsOnTheNextRefresh() {
        RecyclerView list = feed.rootView.findViewById(R.id.recycler_activity_feed);
        View refresh = feed.rootView.findViewById(R.id.layout_purple_button_view);
        app.await("the feed's events", () -> list.getAdapter().getItemCount() == 5);

        // afresh: the front door's events are stored, then the garden's first fetch loses its connection
        M2Application.getEventStore().clear();
        // Fetching for camera 101 alone stores only the front door's events.
        M2Application.getEventStore().fetchEvents(Collections.singletonList(101L));
        app.await("the front door's events", () -> M2Application.getEventStore().isLoadedForCameras(Collections.singletonList(101L)));
        // DROP makes the cloud cut connections, so camera 102's fetch ends without its events.
        app.cloud.state().setOutage(CloudState.Outage.DROP);
        // skip(1) drops the value given on subscribe, so a count above zero means the store
        // published after the failed fetch.
        TestObserver<List<CameraEvent>> published = M2Application.getEventStore().observeEvents().skip(1).test();
        M2Application.getEventStore().fetchEvents(Collections.singletonList(102L));
        // The wait ends on either sign, because a dropped fetch may end with a publication or with
        // the camera marked loaded.
        app.await("the garden's fetch to end", () -> published.valueCount() > 0
                || M2Application.getEventStore().isLoadedForCameras(Collections.singletonList(102L)));
        app.cloud.state().setOutage(CloudState.Outage.NONE);

        // the garden's events are older than the front door's newest, and still come with the refresh
        refresh.performClick();
        // blockingFirst reads the store's current list. Finding two garden events shows that the
        // refresh fetched camera 102 in full, even though its events are older than those already
        // stored for 101.
        app.await("the garden's events for the feed", () -> M2Application.getEventStore().observeEvents().blockingFirst()
                .stream().filter(event -> event.getCameraId() == 102).count() == 2);
    }

    /**
     * Measures and lays out the list at 1080 × 1920 before each lookup, because the adapter may
     * have changed and rows exist only after layout.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Reads the request log under the state object's monitor, as count-style checks elsewhere do.
     */
    private boolean requested(String request) {
        synchronized (app.cloud.state()) {
            return app.cloud.state().requests.contains(request);
        }
    }
}
