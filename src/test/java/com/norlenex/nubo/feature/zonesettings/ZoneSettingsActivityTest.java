/*
 * Drives the zone settings screens through LaunchedApp against a local CloudStub and checks the
 * outcome in the cloud state. Each test seeds the cloud through the lambda given to launch and
 * opens a screen with its newIntent factory. It then follows any next screen that nextScreen hands
 * back and waits with app.await until the view or the cloud reaches the expected state. The
 * launched app is kept in a field so that the @After method can stop it, even when a test fails
 * partway through.
 */
package com.norlenex.nubo.feature.zonesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Moving a camera to another or a new zone, and adding a camera to a zone as the camera slots allow. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSettingsActivityTest {

    /**
     * Null until a test launches, so stopTheStandIn checks for null; a test that fails before
     * launch then does not throw a second time in teardown.
     */
    private LaunchedApp app;

    @After
    public void stopTheStandIn() {
        if (app != null) app.stop();
    }

    @Test
    public void aCameraMovesToTheOtherZoneTheUserConfirms() throws Exception {
        // A one-element array is used because the lambda can only write through an effectively
        // final variable; it receives the id of the new Office zone, which the move is later
        // checked against.
        long[] office = new long[1];
        app = LaunchedApp.launch(cloud -> office[0] = cloud.state().addZone("Office"));
        // Camera 101 is the one whose zoneId the cloud check reads back below; the same 301
        // appears in the third test as the ZONE_ID extra of the camera wizard.
        ZoneSettingsActivity screen = app.open(ZoneSettingsActivity.class, ZoneSettingsActivity.newIntent(app.app, 301, 101));
        app.await("the current zone", () -> "Home".contentEquals(((TextView) screen.findViewById(R.id.current_zone_view)).getText()));
        RecyclerView zones = screen.findViewById(R.id.zone_recycler_view);
        // Exactly one row is expected, because the current zone Home is shown separately and only
        // Office is offered as a target.
        app.await("the other zone listed", () -> zones.getChildCount() == 1);
        assertEquals("Office", ((TextView) zones.getChildAt(0).findViewById(R.id.label_zone_name)).getText().toString());

        zones.getChildAt(0).performClick();
        // Tapping the row only asks for confirmation; the camera does not move until the positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await("the move at the cloud", () -> app.cloud.state().camera(101).zoneId == office[0]);
        assertEquals(ZoneSettingsActivity.RESULT_ZONE_CHANGED, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutAnotherZoneTheZoneWizardCreatesOneAndTheCameraMovesThere() throws Exception {
        app = LaunchedApp.launch(cloud -> { });
        ZoneSettingsActivity screen = app.open(ZoneSettingsActivity.class, ZoneSettingsActivity.newIntent(app.app, 301, 102));
        // With no other zone to list, the screen goes straight to the zone wizard, so the test
        // takes that Intent instead of clicking a row.
        Intent create = app.nextScreen();
        ZoneWizardActivity wizard = app.open(ZoneWizardActivity.class, create);
        ((EditText) wizard.findViewById(R.id.zone_name_input)).setText("Porch");
        wizard.findViewById(R.id.button_next).performClick();
        app.await("the wizard to finish", wizard::isFinishing);

        // Index 1 is the zone the wizard just created, which follows the existing Home at index 0.
        long porch = app.cloud.state().zones.get(1).id;
        assertEquals("Porch", app.cloud.state().zones.get(1).name);
        // The wizard hands the new zone id back as its result code, cast to int.
        assertEquals((int) porch, shadowOf(wizard).getResultCode());
        // Robolectric does not route a finished activity's result to its caller, so the same
        // Intent and code are fed to the settings screen by hand; the move starts only after this.
        shadowOf(screen).receiveResult(create, (int) porch, null);
        app.await("the move at the cloud", () -> app.cloud.state().camera(102).zoneId == porch);
    }

    @Test
    public void theCameraSlotsDecideBetweenTheWizardAndTheNoSlotsScreen() throws Exception {
        // With the Basic plan, pressing the add button must lead to the no-slots screen.
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 2, 7));
        ZoneSettingNewCameraActivity full = app.open(ZoneSettingNewCameraActivity.class,
                ZoneSettingNewCameraActivity.newIntent(app.app, 301, "Home"));
        full.binding.cameraButton.performClick();
        NoCameraSlotsAvailableActivity noSlots = app.open(NoCameraSlotsAvailableActivity.class, app.nextScreen());
        noSlots.findViewById(R.id.ok_button).performClick();
        assertTrue(noSlots.isFinishing());

        // The plan changes in the cloud while the same screen stays open, so the second press
        // shows that slots are checked on each press and not once when the screen opens.
        app.cloud.state().setPlan("Pro", 3, 30);
        full.binding.cameraButton.performClick();
        Intent wizard = app.nextScreen();
        assertEquals(WizardCameraActivity.class.getName(), wizard.getComponent().getClassName());
        // The zone id given to newIntent travels on as the ZONE_ID extra; -1 is only the default
        // returned when the extra is absent.
        assertEquals(301, wizard.getLongExtra("ZONE_ID", -1));
    }
}
