/*
 * Tests the microphone switch of camera 101 through LaunchedApp, which launches the app and offers
 * await polling and inCloud access to the server's state. open() goes from the camera settings hub
 * to the microphone screen, waits for the screen's GET of the microphone state, then stops its
 * stream controller and lets the main thread catch up before any toggle. Each test flips the
 * switch and polls both the flag the server holds for camera 101 and the app's own copy.
 */
package com.norlenex.nubo.feature.microphone;

import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: the microphone setting, reached from the camera settings hub, saved at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneActivityTest {

    private LaunchedApp started;

    @Before
    public void startTheApp() throws Exception {
        started = LaunchedApp.launch();
    }

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    private MicrophoneActivity open() {
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, 101, 301));
        // The row reading On shows the hub has loaded the current setting before it is tapped.
        started.await("the microphone row", () -> texts(hub.binding.microphoneRow).contains(started.app.getString(R.string.On)));
        hub.binding.microphoneRow.performClick();
        MicrophoneActivity screen = started.open(MicrophoneActivity.class, started.nextStarted(hub));
        // The screen's one read of the cloud's state, sent on resume, must not land between the taps below.
        started.await("the state read", () -> started.inCloud(() -> started.cloud.state().requests.stream().anyMatch(r -> r.startsWith("GET") && r.endsWith("/microphone"))));
        // Stopped only after the GET has been seen at the server.
        screen.streamController.stop();
        // The condition is already true, so this await only gives the main thread a turn to
        // deliver what the read posted, as its label says.
        started.await("what the read already posted", () -> true);
        return screen;
    }

    /**
     * The server's flag is read through inCloud rather than directly.
     */
    private boolean microphoneAtTheCloud() {
        return started.inCloud(() -> started.cloud.state().camera(101).microphoneEnabled);
    }

    @Test
    public void theMicrophoneGoesOffAtOnceAndOnAfterTheConsent() {
        MicrophoneActivity screen = open();
        assertTrue(screen.binding.microphoneSwitch.isChecked());

        // Turning the microphone off needs no consent and goes straight to the server.
        screen.binding.microphoneSwitch.setChecked(false);
        started.await("off at the cloud and in the app", () -> !microphoneAtTheCloud() && !screen.microphoneEnabled.get());

        screen.binding.microphoneSwitch.setChecked(true);
        // Turning it on first shows a consent dialog, and the server's flag stays off until its
        // positive button is pressed.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(microphoneAtTheCloud());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started.await("on at the cloud", () -> microphoneAtTheCloud());
        // The camera repository's copy is updated too, not only the screen's own flag.
        started.await("on in the app", () -> Boolean.TRUE.equals(M2Application.getCameraRepository().getCamera(101).microphoneEnabled));
    }

    @Test
    public void aRefusedChangeOrADeclinedConsentLeavesTheSettingAsItWas() {
        MicrophoneActivity screen = open();

        // refused by the cloud (the user lost the right to change settings): the switch goes back on
        started.inCloud(() -> started.cloud.state().account.rights.remove("modifySettings"));
        // The server refuses the change, so the switch must return to on and the flag stays true.
        screen.binding.microphoneSwitch.setChecked(false);
        started.await("the switch back on", () -> screen.binding.microphoneSwitch.isChecked());
        assertTrue(microphoneAtTheCloud());

        // With the right restored, the same change goes through.
        started.inCloud(() -> started.cloud.state().account.rights.add("modifySettings"));
        screen.binding.microphoneSwitch.setChecked(false);
        started.await("off at the cloud and in the app", () -> !microphoneAtTheCloud() && !screen.microphoneEnabled.get());

        // consent declined: stays off, nothing sent
        screen.binding.microphoneSwitch.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining leaves the switch off and the server's flag unchanged.
        started.await("the switch back off", () -> !screen.binding.microphoneSwitch.isChecked());
        assertFalse(microphoneAtTheCloud());
    }
}
