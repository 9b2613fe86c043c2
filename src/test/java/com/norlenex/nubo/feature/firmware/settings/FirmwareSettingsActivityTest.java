/*
 * Follows a firmware upgrade for camera 101 from the camera settings hub through
 * FirmwareSettingsActivity. fromTheHub opens the screen with an ActivityController so the tests
 * can pause and resume it. Each step then changes the upgrade at the cloud and pauses and resumes
 * the screen so it polls again. dialogTitled waits for the AlertDialog that step should bring up.
 * Direct reads of the cloud state are made inside synchronized blocks on that state.
 */
package com.norlenex.nubo.feature.firmware.settings;

import static com.norlenex.nubo.LaunchedApp.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Job: a firmware upgrade from the camera's settings: installed at the cloud stand-in, its progress followed to the end. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareSettingsActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    private String firmwareStatusAtTheCloud() {
        synchronized (started.cloud.state()) {
            return started.cloud.state().camera(101).device.firmware.get("status").getAsString();
        }
    }

    private Dialog dialogTitled(int title) {
        String text = started.app.getString(title);
        // Only the latest dialog is looked at, so an older one with the same title does not count.
        // String.valueOf turns a missing title into the text null, which just keeps the wait
        // going.
        started.await("the dialog " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return ShadowDialog.getLatestDialog();
    }

    /** The hub shows the offered upgrade; its firmware row opens this screen, which keeps its upgrade button once it has polled the cloud. */
    private ActivityController<FirmwareSettingsActivity> fromTheHub() throws Exception {
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, 101, 301));
        // The row must show UpdateAvailable before the click, so the offer seeded at the cloud has
        // been fetched.
        started.await("the offered upgrade", () -> texts(hub.binding.firmwareRow).contains(started.app.getString(R.string.UpdateAvailable)));
        hub.binding.firmwareRow.performClick();
        // The count is taken before the screen is built, so the wait below sees only the screen's
        // own poll.
        int polls = firmwarePolls();
        // Building through Robolectric keeps a controller for the pause and resume calls the tests
        // make.
        ActivityController<FirmwareSettingsActivity> controller =
                Robolectric.buildActivity(FirmwareSettingsActivity.class, started.nextStarted(hub)).setup();
        started.await("the screen's first poll", () -> firmwarePolls() > polls);
        // Nothing marks the poll's answer reaching the views, so the wait runs a fixed 500 ms
        // before the upgrade button is checked.
        long settled = System.currentTimeMillis() + 500;
        started.await("the poll's answer on the screen", () -> System.currentTimeMillis() > settled);
        assertEquals(View.VISIBLE, controller.get().binding.buttonUpgrade.getVisibility());
        return controller;
    }

    private int firmwarePolls() {
        synchronized (started.cloud.state()) {
            // Counts each GET of camera 101's firmware path in the cloud's request log; repeated
            // requests each add one.
            return Collections.frequency(started.cloud.state().requests, "GET /rest/v2.2/cameras/101/firmware");
        }
    }

    @Test
    public void installStartsTheUpgradeAtTheCloudAndItsProgressIsFollowedToTheEnd() throws Exception {
        started = LaunchedApp.launch(cloud -> cloud.state().offerFirmware(101, "1.0.0", "1.1.0"));
        ActivityController<FirmwareSettingsActivity> controller = fromTheHub();
        FirmwareSettingsActivity screen = controller.get();

        screen.binding.buttonUpgrade.performClick();
        // Confirming the PleaseUpdateFirmware dialog is what sends the upgrade and moves the
        // cloud's status to upgrading.
        dialogTitled(R.string.PleaseUpdateFirmware);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started.await("the upgrade at the cloud", () -> "upgrading".equals(firmwareStatusAtTheCloud()));

        // The upgrade runs as a job at the cloud; each resume polls at once and follows the job.
        started.inCloud(() -> {
            // An uploading step at 42 of 100 should show as DownloadingFirmware with 42% on the
            // next poll.
            started.cloud.state().upgradeStep(101, "uploading", 42, 100);
            return true;
        });
        controller.pause().resume();
        started.await("the download's progress", () -> screen.binding.layoutProgress.getVisibility() == View.VISIBLE
                && started.app.getString(R.string.DownloadingFirmware).equals(screen.binding.textProgressStatus.getText().toString())
                && "42%".equals(screen.binding.textProgressPercent.getText().toString()));

        started.inCloud(() -> {
            // At the upgrading stage the status text becomes InstallingFirmware; the percent is
            // not checked here.
            started.cloud.state().upgradeStep(101, "upgrading", 100, 100);
            return true;
        });
        controller.pause().resume();
        started.await("the progress", () -> screen.binding.layoutProgress.getVisibility() == View.VISIBLE
                && started.app.getString(R.string.InstallingFirmware).equals(screen.binding.textProgressStatus.getText().toString()));

        started.inCloud(() -> {
            // A successful end should bring up the NewFirmwareInstalled dialog on the next poll,
            // and its positive button is pressed.
            started.cloud.state().endUpgrade(101, true);
            return true;
        });
        controller.pause().resume();
        ((AlertDialog) dialogTitled(R.string.NewFirmwareInstalled)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Back at the hub, its firmware row shows the installed version and offers no update.
        controller.pause().stop().destroy();
        // A fresh hub fetches the firmware again, so its row reflects the cloud after endUpgrade.
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, 101, 301));
        started.await("the installed version", () -> texts(hub.binding.firmwareRow).contains("1.1.0"));
        assertFalse(texts(hub.binding.firmwareRow).contains(started.app.getString(R.string.UpdateAvailable)));
    }

    @Test
    public void aFailedUpgradeShowsTheFailureDialog() throws Exception {
        started = LaunchedApp.launch(cloud -> cloud.state().offerFirmware(101, "1.0.0", "1.1.0"));
        ActivityController<FirmwareSettingsActivity> controller = fromTheHub();
        controller.get().binding.buttonUpgrade.performClick();
        ((AlertDialog) dialogTitled(R.string.PleaseUpdateFirmware)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started.await("the upgrade at the cloud", () -> "upgrading".equals(firmwareStatusAtTheCloud()));

        started.inCloud(() -> {
            // Ending the upgrade unsuccessfully must raise the FirmwareUpdateFailedTitle dialog
            // after the resume; the test ends once that dialog is showing.
            started.cloud.state().endUpgrade(101, false);
            return true;
        });
        controller.pause().resume();
        dialogTitled(R.string.FirmwareUpdateFailedTitle);
    }
}
