/*
 * Drives the zone wizard as the screen navigator opens it: Navigator.INSTANCE.startScreen(7)
 * produces the intent that app.nextScreen hands to the activity. The first test steps through
 * naming (an empty name is rejected), the zone's camera list, the camera picker and the save step,
 * then checks that the cloud moved cameras 101 and 102 into the new zone. The second test builds
 * the activity through an ActivityController so it can cycle the lifecycle, and checks the picker
 * still reacts to taps. zoneNamed reads the cloud state under its lock.
 */
package com.norlenex.nubo.feature.setup.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.zone.wizard.SelectCamerasFragment;
import app.zone.wizard.ZoneCameraList;
import app.zone.wizard.ZoneSaver;
import cloudstub.CloudState;
import screennav.Navigator;

/** The zone wizard as the zones dashboard opens it: name a zone, pick cameras, save them into it. */
@RunWith(RobolectricTestRunner.class)
public class ZoneWizardActivityTest {

    private LaunchedApp app;

    @After
    public void stopTheStandIn() {
        if (app != null) app.stop();
    }

    @Test
    public void aNamedZoneWithTwoSelectedCamerasIsSavedAtTheCloudThenTheZonesDashboardOpens() throws Exception {
        app = LaunchedApp.launch(cloud -> { });
        // Code 7 is the result SplashActivityTest also maps to ZoneWizardActivity.
        Navigator.INSTANCE.startScreen(7);
        ZoneWizardActivity wizard = app.open(ZoneWizardActivity.class, app.nextScreen());

        EditText name = wizard.findViewById(R.id.zone_name_input);
        wizard.findViewById(R.id.button_next).performClick();
        // Next with an empty field sets an error on the name input and does not leave the step.
        assertNotNull("an empty name is refused", name.getError());
        name.setText("Garage");
        wizard.findViewById(R.id.button_next).performClick();
        app.await("the zone's camera list", () -> wizard.getCurrentFragment() instanceof ZoneCameraList);
        // The zone already exists at the cloud once the name step is passed, before any camera is
        // chosen; its id is kept for the checks after saving.
        CloudState.Zone garage = zoneNamed("Garage");
        assertNotNull(garage);

        wizard.findViewById(R.id.button_add_existing_camera).performClick();
        app.await("the camera picker", () -> wizard.getCurrentFragment() instanceof SelectCamerasFragment);
        RecyclerView cameras = wizard.findViewById(R.id.recycler_cameras);
        // Next stays disabled while no camera is selected.
        app.await("both cameras listed", () -> cameras.getChildCount() == 2);
        assertFalse(wizard.findViewById(R.id.button_next).isEnabled());
        for (int i = 0; i < 2; i++) {
            // Each tap on a row's thumbnail selects that camera, so both rows end up selected.
            cameras.getChildAt(i).findViewById(R.id.view_thumbnail).performClick();
        }
        wizard.findViewById(R.id.button_next).performClick();
        app.await("the save step", () -> wizard.getCurrentFragment() instanceof ZoneSaver);

        wizard.findViewById(R.id.button_save).performClick();
        Intent dashboard = app.nextScreen();
        assertEquals(ZonesDashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Both cameras now carry the id of the zone created at the name step.
        assertEquals(garage.id, app.cloud.state().camera(101).zoneId);
        assertEquals(garage.id, app.cloud.state().camera(102).zoneId);
    }

    @Test
    public void afterTheAppGoesToTheBackgroundAndBackTheCameraPickerStillTakesTaps() throws Exception {
        app = LaunchedApp.launch(cloud -> { });
        Navigator.INSTANCE.startScreen(7);
        // Built through a controller rather than app.open so the test keeps the controller to
        // drive pause, stop, restart and resume.
        ActivityController<ZoneWizardActivity> controller =
                Robolectric.buildActivity(ZoneWizardActivity.class, app.nextScreen()).setup();
        ZoneWizardActivity wizard = controller.get();
        ((EditText) wizard.findViewById(R.id.zone_name_input)).setText("Garage");
        wizard.findViewById(R.id.button_next).performClick();
        app.await("the zone's camera list", () -> wizard.getCurrentFragment() instanceof ZoneCameraList);
        wizard.findViewById(R.id.button_add_existing_camera).performClick();
        app.await("the camera picker", () -> wizard.getCurrentFragment() instanceof SelectCamerasFragment);
        RecyclerView cameras = wizard.findViewById(R.id.recycler_cameras);
        app.await("both cameras listed", () -> cameras.getChildCount() == 2);

        // Stops and restarts the activity as a trip to the background would; the RecyclerView
        // reference taken before is the one tapped after.
        controller.pause().stop();
        controller.restart().resume();
        cameras.getChildAt(0).findViewById(R.id.view_thumbnail).performClick();

        assertTrue("Next is enabled once a camera is picked", wizard.findViewById(R.id.button_next).isEnabled());
    }

    private CloudState.Zone zoneNamed(String name) {
        // Reads under the state object's lock, as the other tests do; returns the first zone with
        // that exact name, or null if none has it.
        synchronized (app.cloud.state()) {
            for (CloudState.Zone zone : app.cloud.state().zones) {
                if (zone.name.equals(name)) return zone;
            }
        }
        return null;
    }
}
