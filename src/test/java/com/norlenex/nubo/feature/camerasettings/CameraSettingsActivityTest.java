/*
 * Opens the camera settings hub through LaunchedApp with the intent from
 * CameraSettingsActivity.newIntent, then checks what the hub loads from the cloud and what it
 * sends back. Each test launches the app, sometimes after editing the cloud state in a launch
 * hook, opens the hub for camera 101 or 102 and waits until rows show cloud data before acting on
 * the name field or the camera switch. Results are read from the cloud state or its request log,
 * mostly through inCloud. Tests that flip the camera switch several times wait with awaitSettled
 * between taps, and modeChanges counts mode requests so a refused change can be told from no
 * change.
 */
package com.norlenex.nubo.feature.camerasettings;

import static com.norlenex.nubo.LaunchedApp.switchOf;
import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Job: the camera settings hub, opened with the intent the zone settings tab builds, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    private CameraSettingsActivity open(long cameraId) {
        return started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, cameraId, 301));
    }

    @Test
    public void theHubShowsTheCamerasSettingsFromTheCloudAndSavesTheNameAndTheSwitch() throws Exception {
        started = LaunchedApp.launch();
        CameraSettingsActivity screen = open(101);

        started.await("the rows", () -> texts(screen.binding.wifiRow).contains("HomeNet")
                && texts(screen.binding.microphoneRow).contains(started.app.getString(R.string.On))
                && texts(screen.binding.zoneRow).contains("Home")
                && texts(screen.binding.detectionsRow).contains(started.app.getString(R.string.VideoMotion))
                && texts(screen.binding.resolutionRow).contains("HD"));
        // unpaid: no retention days
        started.await("the subscription days", () -> texts(screen.binding.subscriptionRow).contains("0 days"));
        // Camera 101 has no mobile row, while the cellular camera 102 in the last test does.
        assertEquals(View.GONE, screen.binding.mobileRow.getVisibility());

        screen.binding.nameInput.requestFocus();
        screen.binding.nameInput.setText("Porch");
        // The done action is what submits the typed name here; the await below then polls the
        // cloud for it.
        screen.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        started.await("the new name at the cloud", () -> started.inCloud(() -> "Porch".equals(started.cloud.state().camera(101).name)));

        switchOf(screen.binding.cameraSwitch).setChecked(false);
        // Turning the camera switch off reaches the cloud as mode "private".
        started.await("the camera off at the cloud", () -> started.inCloud(() -> "private".equals(started.cloud.state().camera(101).mode)));
    }

    @Test
    public void withoutTheRightToDeleteTheCameraTheOptionsButtonStaysHidden() throws Exception {
        // The right is removed in the launch hook, so the hub loads an account without
        // deleteCamera from the start.
        started = LaunchedApp.launch(cloud -> cloud.state().account.rights.remove("deleteCamera"));
        CameraSettingsActivity screen = open(101);

        started.await("the rows", () -> texts(screen.binding.wifiRow).contains("HomeNet")
                && texts(screen.binding.zoneRow).contains("Home"));
        assertEquals(View.GONE, screen.binding.optionsButton.getVisibility());
    }

    @Test
    public void aNameWithSpecialCharactersIsRefusedOnTheScreenAndNothingIsSent() throws Exception {
        started = LaunchedApp.launch();
        CameraSettingsActivity screen = open(101);
        // Waiting for the switch to be on and the arm-mode row clickable ensures the camera has
        // loaded before the name is typed, so the absent PATCH below comes from the refusal.
        started.await("the camera mode", () -> switchOf(screen.binding.cameraSwitch).isChecked()
                && screen.binding.armModeRow.hasOnClickListeners());

        screen.binding.nameInput.requestFocus();
        screen.binding.nameInput.setText("Porch#1");
        screen.binding.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Asserted without waiting: the error text must already be on screen when the done action
        // returns.
        assertEquals(started.app.getString(R.string.CameraNameSpecialCharactersError), screen.binding.nameErrorText.getText().toString());
        // Only the exact PATCH path for camera 101 is checked; other requests may be logged.
        assertFalse(started.inCloud(() -> started.cloud.state().requests.contains("PATCH /rest/v2.2/cameras/101")));
    }

    @Test
    public void switchingTheCameraOnAgainRestoresItsModeAndARefusedChangePutsTheSwitchBack() throws Exception {
        started = LaunchedApp.launch();
        CameraSettingsActivity screen = open(101);
        awaitSettled("the camera mode", () -> switchOf(screen.binding.cameraSwitch).isChecked()
                && screen.binding.armModeRow.hasOnClickListeners());

        switchOf(screen.binding.cameraSwitch).setChecked(false);
        awaitSettled("the camera off", () -> !screen.binding.armModeRow.isEnabled() && !switchOf(screen.binding.cameraSwitch).isChecked()
                && started.inCloud(() -> "private".equals(started.cloud.state().camera(101).mode)));
        switchOf(screen.binding.cameraSwitch).setChecked(true);
        // Switching back on must bring back the mode from before, "armed", not leave the camera
        // private.
        awaitSettled("the camera on in its mode before", () -> screen.binding.armModeRow.isEnabled() && switchOf(screen.binding.cameraSwitch).isChecked()
                && started.inCloud(() -> "armed".equals(started.cloud.state().camera(101).mode)));

        // no right to change the arm mode: the stand-in refuses, the switch goes back on
        started.inCloud(() -> started.cloud.state().account.rights.remove("changeArmMode"));
        // Mode PATCHes are counted before the tap, so the await below knows the refused request
        // was actually sent and not just that the switch is still on.
        int changes = modeChanges();
        switchOf(screen.binding.cameraSwitch).setChecked(false);
        started.await("the refusal", () -> modeChanges() > changes && switchOf(screen.binding.cameraSwitch).isChecked());
        assertTrue(started.inCloud(() -> "armed".equals(started.cloud.state().camera(101).mode)));
    }

    /**
     * Waits until the condition has held for a second: each change makes the screen load the camera's mode
     * again, and a tap before that load is back would be undone by it.
     */
    private void awaitSettled(String what, BooleanSupplier condition) {
        // A one-element array lets the lambda update the start time; 0 means the condition is not
        // holding yet. Example: the condition first holds at t = 5000 ms, since becomes 5000 and
        // await passes at a check at or after 6000; any false check in between resets it to 0.
        long[] since = {0};
        started.await(what, () -> {
            if (!condition.getAsBoolean()) {
                since[0] = 0;
                return false;
            }
            if (since[0] == 0) since[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - since[0] >= 1000;
        });
    }

    private int modeChanges() {
        synchronized (started.cloud.state()) {
            // Collections.frequency counts exact string matches, so each mode PATCH on camera 101
            // adds one.
            return java.util.Collections.frequency(started.cloud.state().requests, "PATCH /rest/v2.2/cameras/101/mode");
        }
    }

    @Test
    public void aCellularCamerasMobileRowSimAndDataUsageComeFromTheCloud() throws Exception {
        // Set in the launch hook so camera 102 is reported as connected from the first load.
        started = LaunchedApp.launch(cloud -> cloud.state().setConnectionState(102, "connected"));
        CameraSettingsActivity screen = open(102);

        started.await("the mobile network", () -> texts(screen.binding.mobileRow).contains("Demo Mobile"));
        started.await("the data usage", () -> "1.2 GB".equals(screen.binding.dataUsedText.getText().toString()));
        assertEquals("/5 GB", screen.binding.dataLimitText.getText().toString());
        // 1.2 GB of 5 GB is 0.24, shown as progress 24.
        assertEquals(24, screen.binding.dataProgress.getProgress());
        assertEquals(33, screen.binding.daysProgress.getProgress());
        // The usage must have been fetched through the SIM data-usage endpoint.
        assertTrue(started.inCloud(() -> started.cloud.state().requests.contains("GET /rest/v2.2/sim/8931000000000001020/dataUsage")));
        // no Wi-Fi on this camera
        assertEquals(View.GONE, screen.binding.wifiRow.getVisibility());
    }
}
