/*
 * Walks from the camera settings hub's options dialog to RemoveCameraPasswordActivity and checks
 * removal against the cloud, which verifies the account password. passwordScreenFor opens the hub,
 * waits for its data, confirms in the options dialog and opens the password screen the hub
 * started; removeWith types a password and presses remove. Results are checked both in the cloud
 * state and in the app's camera manager. The zone wizard test relies on HomeActivity.activeZoneId,
 * a static field that teardown resets.
 */
package com.norlenex.nubo.feature.camerasettings.removecamera.password;

import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: removing a camera from its settings, with the account password checked by the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoveCameraPasswordActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        // activeZoneId is static and outlives a test in the same process, so it is reset to -1
        // before stopping.
        HomeActivity.activeZoneId = -1;
        started.stop();
    }

    /** The hub's options, "remove", and the password screen it opens. */
    private RemoveCameraPasswordActivity passwordScreenFor(long cameraId) {
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, cameraId, 301));
        started.await("the hub", () -> texts(hub.binding.zoneRow).contains("Home"));
        hub.binding.optionsButton.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.confirm_button).performClick();
        Intent next = started.nextStarted(hub);
        // Fails early if the options dialog started some other screen.
        assertEquals(RemoveCameraPasswordActivity.class.getName(), next.getComponent().getClassName());
        return started.open(RemoveCameraPasswordActivity.class, next);
    }

    private void removeWith(RemoveCameraPasswordActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.password_input)).setText(password);
        screen.findViewById(R.id.remove_button).performClick();
    }

    @Test
    public void theCameraIsRemovedWithTheAccountPassword() throws Exception {
        started = LaunchedApp.launch();
        RemoveCameraPasswordActivity screen = passwordScreenFor(101);

        // a wrong password is refused by the cloud; the camera stays
        removeWith(screen, "not-the-password");
        started.await("the error", () -> screen.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        // After the refusal the camera is still present in the cloud state.
        assertNotNull(started.cloud.state().camera(101));

        removeWith(screen, "Demo-Pass-1");
        started.await("the camera gone at the cloud", () -> started.inCloud(() -> started.cloud.state().camera(101) == null));
        // The app's camera manager must drop camera 101 as well, and only that camera: 102 stays.
        started.await("the camera gone in the app", () -> M2Application.getCameraManager().getCamera(101) == null);
        assertNotNull(M2Application.getCameraManager().getCamera(102));
    }

    @Test
    public void removingTheLastCameraOfTheActiveZoneOpensTheZoneWizard() throws Exception {
        // Removing camera 102 before launch leaves 101 as the only camera, so deleting it empties
        // its zone.
        started = LaunchedApp.launch(cloud -> cloud.state().cameras.remove(cloud.state().camera(102)));
        // Set before the hub opens so the removal is judged against zone 301, the same zone passed
        // in the hub's intent, as the active one.
        HomeActivity.activeZoneId = 301;
        RemoveCameraPasswordActivity screen = passwordScreenFor(101);

        removeWith(screen, "Demo-Pass-1");
        // The screen the password screen starts after the removal must be the zone wizard.
        Intent next = started.nextStarted(screen);
        assertEquals(ZoneWizardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(M2Application.getCameraManager().getCamera(101));
    }
}
