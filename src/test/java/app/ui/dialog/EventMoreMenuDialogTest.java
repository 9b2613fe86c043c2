/*
 * Signs in with storage permissions and fetches the events of cameras 101 and 102, then opens
 * EventMoreMenuDialog on a plain FragmentActivity. The first test downloads event 5001's clip to
 * the downloads folder, with a notification, then shares the file through a chooser. The second
 * checks how the buttons follow the event, the user's rights and a failing cloud. A new dialog is
 * built for each check, and After clears the shared event store.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import camera.event.download.EventDownloader;
import cloudstub.CloudState;
import util.StorageDirs;

/** The feed's event menu: download of the event's clip from the cloud stand-in, share, and the rights behind the buttons. */
@RunWith(RobolectricTestRunner.class)
public class EventMoreMenuDialogTest {

    private LaunchedApp app;
    private FragmentActivity host;

    @Before
    public void signInWithTheEventsFetched() throws Exception {
        app = LaunchedApp.launch();
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // as on a device, the public Download folder lies in external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(StorageDirs.getDownloadsDir().getParentFile().toPath());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M2Application.getEventStore().fetchEvents(Arrays.asList(101L, 102L));
        // Waits for the two events the second test opens.
        app.await("the events", () -> M2Application.getEventStore().getEvent(5005) != null
                && M2Application.getEventStore().getEvent(5002) != null);
    }

    @After
    public void stop() {
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void downloadSavesTheClipWithProgressAndShareOffersTheFile() {
        CameraEvent event = M2Application.getEventStore().getEvent(5001);
        // The expected name joins the event time, the camera name and the '#'-prefixed id.
        // Deleting it first means the length check sees only this download.
        File clip = new File(StorageDirs.getDownloadsDir(), "2026-12-15 18.30.00.000 Front door#5001.mp4");
        clip.delete();

        new EventMoreMenuDialog(host, event).binding.downloadButton.performClick();
        app.await("the finished download", () -> event.getDownloadProgress() != null
                && event.getDownloadProgress().getStatus() == EventDownloader.DownloadStatus.Completed);
        // The saved file must hold exactly 48000 bytes.
        assertEquals(48000, clip.length());
        NotificationManager notifications = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with the event id, 5001, as its id.
        assertNotNull(shadowOf(notifications).getNotification(5001));

        // Once the clip is downloaded, share starts a chooser wrapping an ACTION_SEND intent whose
        // stream points at the saved file.
        new EventMoreMenuDialog(host, event).binding.shareButton.performClick();
        Intent chooser = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // In the URI, the space and the '#' of the file name are percent-encoded as %20 and %23.
        assertTrue(stream.toString().endsWith("Front%20door%235001.mp4"));
    }

    @Test
    public void theButtonsFollowTheEventAndTheUsersRightsAndFailuresAreReported() {
        // a clip kept on the camera only can be neither downloaded nor shared; delete is never offered
        EventMoreMenuDialog remoteOnly = new EventMoreMenuDialog(host, M2Application.getEventStore().getEvent(5005));
        assertFalse(remoteOnly.binding.downloadButton.isEnabled());
        assertFalse(remoteOnly.binding.shareButton.isEnabled());
        assertEquals(View.GONE, remoteOnly.binding.deleteButton.getVisibility());

        // sharing before the download asks for the download first
        CameraEvent garden = M2Application.getEventStore().getEvent(5002);
        new EventMoreMenuDialog(host, garden).binding.shareButton.performClick();
        // Share shows a dialog instead of a chooser, and no activity starts.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(app.app).getNextStartedActivity());

        // without the right to share, share is off
        M2Application.getUserRightsManager().getUserRights().rights.remove("shareEvents");
        // The dialog reads the rights when it is built, so a new one is made after the change.
        assertFalse(new EventMoreMenuDialog(host, garden).binding.shareButton.isEnabled());

        // the cloud failing: an error, and no partial file is left
        File clip = new File(StorageDirs.getDownloadsDir(), "2026-12-15 09.10.00.000 Garden#5002.mp4");
        // UNAVAILABLE makes the cloud fail the clip request. The outage stays set until the app is
        // stopped.
        app.cloud.state().setOutage(CloudState.Outage.UNAVAILABLE);
        new EventMoreMenuDialog(host, garden).binding.downloadButton.performClick();
        app.await("the failed download", () -> garden.getDownloadProgress() != null
                && garden.getDownloadProgress().getStatus() == EventDownloader.DownloadStatus.Error);
        // After the error, no file may remain under the clip's name.
        assertFalse(clip.exists());
    }
}
