/*
 * Puts a clip file in the downloads folder whose name carries a camera name and an event id.
 * Checks that RecordingScanTask parses such names and marks the matching event in the shared event
 * store as downloaded. The first test grants storage permissions and lets an event fetch lead to
 * the scan. The second checks the name parser directly, and checks that without permissions a scan
 * leaves the store as it was. After deletes the clip and clears the store.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import camera.event.download.EventDownloader;
import permission.ContextPermissionChecker;
import util.StorageDirs;

/** The index of the event clips already in the downloads folder, which marks those events downloaded. */
@RunWith(RobolectricTestRunner.class)
public class RecordingScanTaskTest {

    /**
     * The name is a time, a space, the camera name, '#', the event id and .mp4. It names event
     * 5003 of the front door camera.
     */
    private static final String CLIP = "2026-12-14 17.45.00.000 Front door#5003.mp4";

    private LaunchedApp app;
    /**
     * Built when the test instance is created, from the same downloads folder the task scans.
     */
    private final File clip = new File(StorageDirs.getDownloadsDir(), CLIP);

    @Before
    public void signIn() throws Exception {
        app = LaunchedApp.launch();
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
    }

    @After
    public void stop() {
        clip.delete();
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void afterTheEventFetchAClipAlreadyDownloadedMarksItsEvent() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        clip.getParentFile().mkdirs();
        clip.createNewFile();

        // No scan is started here, so the wait shows that the fetch itself leads to the scan
        // marking event 5003.
        M2Application.getEventStore().fetchEvents(Collections.singletonList(101L));

        app.await("the clip's event marked downloaded", () -> {
            CameraEvent event = M2Application.getEventStore().getEvent(5003);
            return event != null && event.getFilePath() != null;
        });
        CameraEvent event = M2Application.getEventStore().getEvent(5003);
        assertEquals(clip.getPath(), event.getFilePath());
        assertEquals(EventDownloader.DownloadStatus.Completed, event.getDownloadProgress().getStatus());
        // Event 5001 has no clip on disk, so its path stays null.
        assertNull(M2Application.getEventStore().getEvent(5001).getFilePath());
    }

    @Test
    public void onlyNamesOfTheClipPatternAreIndexedAndOnlyWithStoragePermission() throws Exception {
        RecordingScanTask task = new RecordingScanTask(new ContextPermissionChecker());
        // A suffix after the id, here -1, is accepted, and the id is still read as 5003.
        CameraEvent parsed = task.parseCameraEvent("2026-12-14 17.45.00.000 Front door#5003-1.mp4");
        assertNotNull(parsed);
        assertEquals(5003, parsed.getId());
        assertEquals("Front door", parsed.cameraName);
        // Each name breaks the pattern one way: too short, no '#', an empty id, an id that is not
        // a number, other separators in the time, or no .mp4 extension.
        for (String bad : Arrays.asList("short.mp4", "2026-12-14 17.45.00.000 Front door.mp4",
                "2026-12-14 17.45.00.000 Garden#.mp4", "2026-12-14 17.45.00.000 Garden#x1.mp4",
                "2026/12/14 17:45:00.000 Garden#5003.mp4", "2026-12-14 17.45.00.000 Garden#5003")) {
            assertNull(bad, task.parseCameraEvent(bad));
        }
        assertEquals(Collections.emptyList(), task.toCameraEvents(Collections.singletonList("short.mp4")));

        // without storage permission the store is not touched
        M2Application.getEventStore().fetchEvents(Collections.singletonList(101L));
        app.await("the events", () -> M2Application.getEventStore().isLoadedForCameras(Collections.singletonList(101L)));
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // This test grants no permission, so the run must leave event 5003 unmarked. The 300 ms
        // sleep gives any background work time to show.
        task.run();
        Thread.sleep(300);
        assertNull(M2Application.getEventStore().getEvent(5003).getFilePath());
    }
}
