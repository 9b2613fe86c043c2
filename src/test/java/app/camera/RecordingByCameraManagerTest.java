/*
 * Starts the app against a local cloud seeded with extra recordings, waits for the user's rights,
 * then subscribes to the history repository for one camera and checks what it emits. The first
 * test expects the 55 recordings of camera 101 to arrive sorted by start time, fetched with two
 * requests. The second removes the viewing rights and expects no request and no emission. Each
 * test assigns app, and the After method stops it.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cloudstub.CloudState;
import io.reactivex.disposables.Disposable;
import recording.Recording;

/** A camera's recordings from the cloud stand-in, 50 a page, as the timeline reads them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingByCameraManagerTest {

    private LaunchedApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aCamerasRecordingsArriveSortedPageAfterPage() throws Exception {
        app = LaunchedApp.launch(cloud -> {
            // 52 more recordings of camera 101 on 2026-12-13, one a minute: 55 in all, two pages
            for (int i = 0; i < 52; i++) {
                CloudState.Recording recording = new CloudState.Recording();
                recording.id = 8000 + i;
                recording.cameraId = 101;
                // Each recording starts a minute after the previous one: i = 51 gives the base
                // plus 3,060,000 ms. Each recording lasts 30 seconds.
                recording.startTime = 1797120000000L + i * 60000L;
                recording.endTime = recording.startTime + 30000L;
                cloud.state().recordings.add(recording);
            }
        });
        // Rights must be loaded before subscribing, since without them the repository asks for
        // nothing, as the second test shows.
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        AtomicReference<List<Recording>> latest = new AtomicReference<>(new ArrayList<>());
        // latest keeps only the most recent list emitted, so the wait below looks for the full
        // list rather than counting emissions.
        Disposable subscription = M2Application.getHistoryRepository().observeHistory(101).subscribe(latest::set);

        app.await("all recordings", () -> latest.get().size() == 55);
        subscription.dispose();
        List<Recording> recordings = latest.get();
        for (int i = 1; i < recordings.size(); i++) {
            assertTrue(recordings.get(i - 1).getStartTime() <= recordings.get(i).getStartTime());
        }
        // The 52 added recordings leave 3 seeded ones in the 55. The last in start order must be
        // the seeded recording with id 7003, so it starts after every added one.
        assertEquals(7003, recordings.get(54).getId());
        // At 50 a page, 55 recordings take one page of 50 and one of 5, which is exactly two
        // identical requests.
        assertEquals(2, count("GET /rest/v2.2/cameras/101/recordings"));
    }

    @Test
    public void withoutTheRightToViewNothingIsAsked() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().account.rights.removeAll(Arrays.asList("viewEvents", "viewRecordings")));
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        AtomicReference<List<Recording>> latest = new AtomicReference<>();
        Disposable subscription = M2Application.getHistoryRepository().observeHistory(102).subscribe(latest::set);
        // Nothing signals that no emission will come, so the test waits a fixed 300 ms before
        // checking.
        Thread.sleep(300);
        subscription.dispose();
        assertEquals(null, latest.get());
        assertEquals(0, count("GET /rest/v2.2/cameras/102/recordings"));
    }

    /**
     * Counts exact matches in the cloud's request log, read while holding the state object's
     * monitor.
     */
    private long count(String request) {
        synchronized (app.cloud.state()) {
            return app.cloud.state().requests.stream().filter(request::equals).count();
        }
    }
}
