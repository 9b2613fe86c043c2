/*
 * Tests the arm-mode picker reached from the Front door camera's troubleshoot button on the home
 * dashboard, with CloudStub as the backend and HomeStart logging in, opening screens and polling.
 * Setup flags camera 101 as needing arming before HomeStart is created. Each test opens home,
 * walks to the picker with openArmModeOfFrontDoor, chooses a mode with pick, answers the
 * confirmation dialog, then checks the camera's mode in the cloud state, the picker's current-mode
 * label and, in the first test, the dashboard row. The cloud's request log shows that a cancelled
 * pick sends nothing.
 */
package com.norlenex.nubo.feature.arm_mode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.HomeStart;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.camera2.Camera;
import cloudstub.CloudStub;

/** The arm-mode switch from the dashboard of a camera that has to be armed (the seeded Front door, 101). */
@RunWith(RobolectricTestRunner.class)
public class SwitchArmModeActivityTest {

    private CloudStub cloud;
    private HomeStart start;

    @Before
    public void startTheStandInAndLogIn() throws Exception {
        cloud = CloudStub.start();
        // The flag is set before HomeStart is built, so the first camera list the app loads
        // already marks 101 as needing arming, which is what routes its troubleshoot button to the
        // arm-mode switch.
        cloud.state().camera(101).armRequired = true;
        start = new HomeStart(cloud);
    }

    @After
    public void stopTheStandIn() {
        // The app side is closed before the cloud it talks to is stopped.
        start.close();
        cloud.stop();
    }

    @Test
    public void theConfirmedModeIsSavedInTheCloudAndTheDashboardShowsIt() throws Exception {
        HomeActivity home = start.openHome();
        SwitchArmModeActivity armMode = openArmModeOfFrontDoor(home);
        assertEquals(armMode.getString(R.string.ArmModeArmed), currentMode(armMode));

        pick(armMode, Camera.ArmMode.Private);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation's title names the chosen mode; the first argument is only the assertion
        // message.
        assertEquals("ArmModePrivate", "Private", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The cloud stores modes as lower-case strings, so picking Private is checked as
        // "private".
        HomeStart.waitFor("mode saved", () -> "private".equals(cloud.state().camera(101).mode));
        HomeStart.waitFor("mode shown", () -> armMode.getString(R.string.ArmModePrivate).equals(currentMode(armMode)));
        // After Private the dashboard row must show the enable-camera control and the "camera is
        // disabled" status text.
        HomeStart.waitFor("dashboard shows it", () -> {
            View row = HomeStart.cameraRow(home, "Front door");
            return row != null && row.findViewById(R.id.text_enable_camera).getVisibility() == View.VISIBLE
                    && home.getString(R.string.CameraIsDisabled).equals(
                            ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        });
    }

    @Test
    public void aModeTheCloudRefusesIsReportedAndNotShown() throws Exception {
        // The right is removed before the app loads, so the PATCH is refused; the test then
        // expects the error dialog and the mode still "armed" both in the cloud and on screen.
        cloud.state().account.rights.remove("changeArmMode");
        HomeActivity home = start.openHome();
        SwitchArmModeActivity armMode = openArmModeOfFrontDoor(home);

        pick(armMode, Camera.ArmMode.Silent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The latest dialog after the refusal is the error dialog, not the confirmation clicked
        // just before.
        HomeStart.waitFor("error shown", () -> "Failed to switch Mode".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("armed", cloud.state().camera(101).mode);
        assertEquals(armMode.getString(R.string.ArmModeArmed), currentMode(armMode));
    }

    @Test
    public void aCancelledPickChangesNothing() throws Exception {
        SwitchArmModeActivity armMode = openArmModeOfFrontDoor(start.openHome());

        pick(armMode, Camera.ArmMode.Disarmed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the negative button posted before the cloud state and request log
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("armed", cloud.state().camera(101).mode);
        // Counts every logged request starting with PATCH; zero means the cancel sent no change of
        // any kind.
        assertEquals(0, cloud.state().requests.stream().filter(r -> r.startsWith("PATCH")).count());
    }

    /** Its row's troubleshoot button: a camera that has to be armed opens the arm-mode switch. */
    private SwitchArmModeActivity openArmModeOfFrontDoor(HomeActivity home) throws Exception {
        HomeStart.waitFor("camera row", () -> HomeStart.cameraRow(home, "Front door") != null);
        HomeStart.cameraRow(home, "Front door").findViewById(R.id.troubleshoot_view).performClick();
        Intent next;
        // The dashboard may start other screens first, so started intents are taken in order until
        // one targets SwitchArmModeActivity.
        do {
            next = HomeStart.nextScreen(home);
        } while (!SwitchArmModeActivity.class.getName().equals(next.getComponent().getClassName()));
        // The activity is launched with the captured intent so it receives the extras the
        // dashboard put in it.
        SwitchArmModeActivity armMode = start.launch(SwitchArmModeActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        return armMode;
    }

    private static void pick(SwitchArmModeActivity armMode, Camera.ArmMode mode) {
        RecyclerView modes = armMode.findViewById(R.id.recycler_arm_modes);
        // Adapter positions are taken to follow the enum order, so ordinal() is both scroll target
        // and row position; the label assertion below checks that assumption.
        modes.scrollToPosition(mode.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling and idling first make the row's view holder exist, since
        // findViewHolderForAdapterPosition returns null for a position with no bound view.
        View row = modes.findViewHolderForAdapterPosition(mode.ordinal()).itemView;
        assertEquals(armMode.getString(mode.getTranslatedId()),
                ((TextView) row.findViewById(R.id.text_mode_name)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String currentMode(SwitchArmModeActivity armMode) {
        return ((TextView) armMode.findViewById(R.id.text_current_mode_name)).getText().toString();
    }
}
