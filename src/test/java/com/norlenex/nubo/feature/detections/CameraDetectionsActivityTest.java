/*
 * Drives the detection settings screens against the cloud state that LaunchedApp keeps. Each test
 * launches the app, sometimes seeding the cloud state first, then opens camera settings for a
 * camera. It waits for that hub to load, clicks a row and opens the activity the click started.
 * Switch flips on that screen are checked by polling the camera's detection JSON at the cloud, and
 * reopening through the hub checks that the saved values come back. Each test assigns started
 * itself, and the @After stops it.
 */
package com.norlenex.nubo.feature.detections;

import static com.norlenex.nubo.LaunchedApp.switchOf;
import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

/** Job: detection settings, reached from the camera settings hub, saved at the cloud stand-in and read back. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetectionsActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    /** The hub of camera 101 once its detections label is shown, and the screen its row opens. */
    private Intent fromTheHub(java.util.function.Function<CameraSettingsActivity, View> row) {
        // Defaults to camera 101 with the plain VideoMotion label, which matches the first test's
        // starting switches: video on, sound and doorbell off.
        return fromTheHub(101, started.app.getString(R.string.VideoMotion), row);
    }

    /** The hub of the camera once its detections label reads just that, and the screen its row opens. */
    private Intent fromTheHub(long cameraId, String label, java.util.function.Function<CameraSettingsActivity, View> row) {
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, cameraId, 301));
        // The spaces around the label are meant to make it match as a whole text rather than
        // inside a longer list such as VideoMotion, Sound. That holds only if texts separates view
        // texts with spaces.
        started.await("the detections label " + label, () -> texts(hub.binding.detectionsRow).contains(" " + label + " "));
        // Waiting until the hub's subscription request has reached the cloud, read under inCloud,
        // means the plan has been asked for before the smart row's state is judged.
        started.await("the plan check", () -> started.inCloud(() ->
                started.cloud.state().requests.contains("GET /rest/v2.1/accounts/self/subscription/clvr")));
        // The smart detections row must end up enabled exactly when the cloud holds a plan, so
        // this waits for both the planless and the planned case to settle before the click.
        started.await("the smart detections row", () -> hub.binding.smartDetectionsRow.isEnabled() == (started.cloud.state().plan != null));
        row.apply(hub).performClick();
        // Returns the intent the hub started; the caller opens it with the activity class it
        // expects.
        return started.nextStarted(hub);
    }

    private boolean enabledAtTheCloud(String kind, String flag) {
        return enabledAtTheCloud(101, kind, flag);
    }

    /**
     * Reads under inCloud. getAsJsonObject(kind) and get(flag) give null for a kind or flag the
     * camera lacks, so callers ask only for ones the seeded state holds.
     */
    private boolean enabledAtTheCloud(long cameraId, String kind, String flag) {
        return started.inCloud(() -> {
            JsonObject state = started.cloud.state().camera(cameraId).device.detection.getAsJsonObject(kind);
            return state.get(flag).getAsBoolean();
        });
    }

    @Test
    public void eachDetectionToggleIsSavedAtTheCloudAndReadBack() throws Exception {
        started = LaunchedApp.launch();
        CameraDetectionsActivity screen = started.open(CameraDetectionsActivity.class, fromTheHub(hub -> hub.binding.detectionsRow));
        // Waiting on the doorbell row shows the screen has loaded; camera 101 keeps the infrared
        // row hidden.
        started.await("the rows", () -> screen.findViewById(R.id.row_doorbell_type).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.row_pir_type).getVisibility()); // no infrared on this camera
        assertTrue(switchOf(screen.findViewById(R.id.row_video_type)).isChecked());
        assertFalse(switchOf(screen.findViewById(R.id.row_sound_type)).isChecked());
        assertFalse(switchOf(screen.findViewById(R.id.row_doorbell_type)).isChecked());

        // Each flip is awaited at the cloud before the next, so the saves land one at a time; the
        // video row is stored under the cloud's motion kind.
        switchOf(screen.findViewById(R.id.row_doorbell_type)).setChecked(true);
        started.await("doorbell on", () -> enabledAtTheCloud("doorbell", "enabled"));
        switchOf(screen.findViewById(R.id.row_sound_type)).setChecked(true);
        started.await("sound on", () -> enabledAtTheCloud("sound", "enabled"));
        switchOf(screen.findViewById(R.id.row_video_type)).setChecked(false);
        started.await("video off", () -> !enabledAtTheCloud("motion", "enabled"));
        // Turning video off must leave the face and person flags as seeded: face on, person off.
        assertTrue("face untouched", enabledAtTheCloud("face", "enabled"));
        assertFalse("person untouched", enabledAtTheCloud("person", "enabled"));

        // After the three flips, the repository's level for 101 is the OR of 1, 8 and 64, which is
        // 73; blockingGet waits for the Single.
        assertEquals(Integer.valueOf(1 | 8 | 64), M2Application.getDetectionRepository().getLevel(101).blockingGet());
        // The hub joins the enabled kinds with a comma and a space, so with video off the awaited
        // label is Sound followed by VideoDoorbell.
        String soundAndDoorbell = started.app.getString(R.string.Sound) + ", " + started.app.getString(R.string.VideoDoorbell);
        CameraDetectionsActivity again = started.open(CameraDetectionsActivity.class, fromTheHub(101, soundAndDoorbell, hub -> hub.binding.detectionsRow));
        started.await("the rows again", () -> again.findViewById(R.id.row_doorbell_type).getVisibility() == View.VISIBLE);
        assertFalse(switchOf(again.findViewById(R.id.row_video_type)).isChecked());
        assertTrue(switchOf(again.findViewById(R.id.row_sound_type)).isChecked());
        assertTrue(switchOf(again.findViewById(R.id.row_doorbell_type)).isChecked());
    }

    @Test
    public void theInfraredToggleIsSavedAtTheCloudAndReadBack() throws Exception {
        // Camera 102, seeded as connected, is the one whose screen shows the infrared row.
        started = LaunchedApp.launch(cloud -> cloud.state().camera(102).connectionState = "connected");
        CameraDetectionsActivity screen = started.open(CameraDetectionsActivity.class,
                fromTheHub(102, started.app.getString(R.string.VideoMotion), hub -> hub.binding.detectionsRow));
        started.await("the rows", () -> screen.findViewById(R.id.row_pir_type).getVisibility() == View.VISIBLE);

        switchOf(screen.findViewById(R.id.row_pir_type)).setChecked(true);
        started.await("infrared on", () -> enabledAtTheCloud(102, "infrared", "enabled"));
        // Turning infrared on must leave the human kind off.
        assertFalse("human untouched", enabledAtTheCloud(102, "human", "enabled"));

        String motionAndInfrared = started.app.getString(R.string.VideoMotion) + ", " + started.app.getString(R.string.Infrared);
        CameraDetectionsActivity again = started.open(CameraDetectionsActivity.class, fromTheHub(102, motionAndInfrared, hub -> hub.binding.detectionsRow));
        started.await("the rows again", () -> again.findViewById(R.id.row_pir_type).getVisibility() == View.VISIBLE);
        assertTrue(switchOf(again.findViewById(R.id.row_pir_type)).isChecked());
    }

    @Test
    public void theLastActiveDetectionCannotBeTurnedOff() throws Exception {
        // Seeding sound on gives 101 two active detections, so turning video off leaves sound as
        // the last one.
        started = LaunchedApp.launch(cloud -> cloud.state().camera(101).device.detection.getAsJsonObject("sound").addProperty("enabled", true));
        CameraDetectionsActivity screen = started.open(CameraDetectionsActivity.class,
                fromTheHub(101, started.app.getString(R.string.VideoMotion) + ", " + started.app.getString(R.string.Sound), hub -> hub.binding.detectionsRow));
        started.await("the rows", () -> screen.findViewById(R.id.row_sound_type).getVisibility() == View.VISIBLE);
        switchOf(screen.findViewById(R.id.row_video_type)).setChecked(false);
        started.await("video off", () -> !enabledAtTheCloud("motion", "enabled"));

        switchOf(screen.findViewById(R.id.row_sound_type)).setChecked(false);

        // The checks below come straight after the flip with no await, so the refusal dialog, the
        // switch snapping back and the unchanged cloud flag must all happen during setChecked
        // itself.
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertTrue(switchOf(screen.findViewById(R.id.row_sound_type)).isChecked());
        assertTrue(enabledAtTheCloud("sound", "enabled"));
    }

    @Test
    public void smartDetectionsAreOfferedWithAPlanAndSavedAtTheCloud() throws Exception {
        // With a plan set, the hub enables the smart detections row, which fromTheHub waits for
        // before clicking it.
        started = LaunchedApp.launch(cloud -> cloud.state().setPlan("Premium", 4, 30));
        SmartDetectionsActivity screen = started.open(SmartDetectionsActivity.class, fromTheHub(hub -> hub.binding.smartDetectionsRow));
        switchOf(screen.findViewById(R.id.row_smart_detections_switch)).setChecked(true);
        // The smart switch maps to the alarm kind's enabled flag, and picking the person radio
        // sets that kind's active flag.
        started.await("smart detections on", () -> enabledAtTheCloud("alarm", "enabled"));
        ((RadioButton) screen.findViewById(R.id.radio_person)).performClick();
        started.await("person detection", () -> enabledAtTheCloud("alarm", "active"));

        // With smart detections on, the level is the OR of 2, 16, 32 and 64, which is 114.
        assertEquals(Integer.valueOf(2 | 16 | 32 | 64), M2Application.getDetectionRepository().getLevel(101).blockingGet());
    }
}
