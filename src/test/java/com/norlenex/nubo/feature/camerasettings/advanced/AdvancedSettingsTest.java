/*
 * Covers two screens started from the camera settings hub for camera 101: advanced camera info and
 * advanced video settings with its detail picker. fromTheHub opens the hub, waits for it to load,
 * clicks the row the test picks and returns the intent the hub started, which each test hands to
 * Robolectric or started.open. videoAtTheCloud reads one video setting from camera 101's device
 * state under the state's lock, so the tests can poll what the app saved.
 */
package com.norlenex.nubo.feature.camerasettings.advanced;

import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs: advanced camera info and advanced video settings, reached from the camera settings hub, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    private LaunchedApp started;

    @Before
    public void startTheApp() throws Exception {
        started = LaunchedApp.launch();
    }

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    private Intent fromTheHub(java.util.function.Function<CameraSettingsActivity, View> row) {
        // Waiting for the zone row makes sure the hub has loaded before the row is clicked.
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, 101, 301));
        started.await("the hub", () -> texts(hub.binding.zoneRow).contains("Home"));
        row.apply(hub).performClick();
        return started.nextStarted(hub);
    }

    private String videoAtTheCloud(String name) {
        synchronized (started.cloud.state()) {
            return started.cloud.state().camera(101).device.video.get(name).getAsString();
        }
    }

    @Test
    public void networkDetailsShowAndTheCredentialsOnlyAfterEightTaps() {
        ActivityController<AdvancedCameraInfoActivity> controller =
                Robolectric.buildActivity(AdvancedCameraInfoActivity.class, fromTheHub(hub -> hub.binding.advancedInfoRow)).setup();
        AdvancedCameraInfoActivity screen = controller.get();
        started.await("the network details", () -> texts(screen.binding.textIpAddress).contains("127.0.0.1")
                && texts(screen.binding.textWifiPassword).contains("wifi-101"));
        assertTrue(texts(screen.binding.textMacAddress).contains("02:00:00:00:01:01"));

        // Seven taps (1 to 7) leave the credentials hidden and the single tap below reveals them,
        // so the threshold is exactly eight.
        for (int tap = 1; tap < 8; tap++) screen.binding.textWifiPassword.performClick();
        assertFalse(screen.binding.textCameraPassword.isShown());
        screen.binding.textWifiPassword.performClick();
        assertTrue(screen.binding.textCameraPassword.isShown());
        assertTrue(screen.binding.textIpAddress.isShown());
        started.await("the camera's credentials", () -> texts(screen.binding.textCameraUsername).contains("admin")
                && texts(screen.binding.textCameraPassword).contains("cam-101"));

        // Pausing hides the credentials again, so they do not stay shown once the screen leaves
        // the foreground.
        controller.pause();
        assertFalse(screen.binding.textCameraPassword.isShown());
    }

    @Test
    public void aVideoSettingIsSavedAtTheCloudAndRestoreDefaultsUndoesIt() {
        AdvancedVideoSettingsActivity screen = started.open(AdvancedVideoSettingsActivity.class, fromTheHub(hub -> hub.binding.advancedVideoRow));
        started.await("the settings", () -> screen.binding.layoutSettings.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.binding.textRotation.getVisibility());

        screen.binding.textExposure.performClick();
        VideoSettingDetailsActivity details = started.open(VideoSettingDetailsActivity.class, started.nextStarted(screen));
        RadioGroup options = details.findViewById(R.id.option_list);
        // Child 1 in the order auto, low, high is "low", the value the cloud must then hold.
        options.getChildAt(1).performClick(); // auto, low, high
        started.await("the exposure at the cloud", () -> "low".equals(videoAtTheCloud("exposure")));
        // After a pick the details screen finishes itself.
        started.await("the details closed", details::isFinishing);

        // Restore asks for confirmation; the latest dialog is that confirmation, and its positive
        // button applies the defaults.
        screen.binding.buttonRestore.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started.await("the defaults at the cloud", () -> "auto".equals(videoAtTheCloud("exposure")));
        // The settings layout must be visible again after the reset, polled apart from the cloud
        // value.
        started.await("the settings again", () -> screen.binding.layoutSettings.getVisibility() == View.VISIBLE);
    }
}
