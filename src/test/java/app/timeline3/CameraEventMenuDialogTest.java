/*
 * Signs in, grants the storage permissions, and fetches the events of cameras 101 and 102 into the
 * shared event store. It then opens CameraEventMenuDialog for single events on a plain
 * FragmentActivity. One test follows the menu to the zone's feed and runs a download of event 5003
 * to completion. The other opens event 5004 and expects download and share disabled, with the feed
 * entry still enabled. After clears the store and stops the app.
 */
package app.timeline3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import camera.event.download.EventDownloader;
import util.StorageDirs;

/** The timeline's event menu: back to the zone's feed, download, and the restrictions on both. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventMenuDialogTest {

    private LaunchedApp app;
    private FragmentActivity host;

    @Before
    public void signInWithTheEventsFetched() throws Exception {
        app = LaunchedApp.launch();
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M2Application.getEventStore().fetchEvents(Arrays.asList(101L, 102L));
        // The wait covers both events, since each test needs one of them.
        app.await("the events", () -> M2Application.getEventStore().getEvent(5003) != null
                && M2Application.getEventStore().getEvent(5004) != null);
    }

    @After
    public void stop() {
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void theMenuOpensTheZonesFeedAndDownloadsTheClip() {
        CameraEvent event = M2Application.getEventStore().getEvent(5003);
        new CameraEventMenuDialog(host, event).binding.activityFeedView.performClick();
        // peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
        // then takes it.
        app.await("the zone's feed", () -> shadowOf(app.app).peekNextStartedActivity() != null);
        Intent feed = shadowOf(app.app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), feed.getComponent().getClassName());
        // The menu opens HomeActivity for the event's zone, 301, with the zone name Home.
        assertEquals(301, feed.getLongExtra("ZONE_ID", -1));
        assertEquals("Home", feed.getStringExtra("ZONE_NAME"));

        File clip = new File(StorageDirs.getDownloadsDir(), "2026-12-14 17.45.00.000 Front door#5003.mp4");
        // Deleting any earlier clip means the length check below measures this download alone.
        clip.delete();
        new CameraEventMenuDialog(host, event).binding.downloadView.performClick();
        app.await("the finished download", () -> event.getDownloadProgress() != null
                && event.getDownloadProgress().getStatus() == EventDownloader.DownloadStatus.Completed);
        // The saved file must hold exactly 52000 bytes.
        assertEquals(52000, clip.length());
    }

    @Test
    public void aRestrictedEventCanBeNeitherDownloadedNorShared() {
        CameraEventMenuDialog restricted = new CameraEventMenuDialog(host, M2Application.getEventStore().getEvent(5004));
        assertFalse(restricted.binding.downloadView.isEnabled());
        assertFalse(restricted.binding.shareView.isEnabled());
        assertTrue(restricted.binding.activityFeedView.isEnabled());
    }
}
