/*
 * Checks that geofence transitions handled by GeofenceTransitionsIntentService change camera modes
 * at the cloud and post notifications. Setup creates mode rows for zone 301, saves one area and
 * gives cameras 101 and 102 different home and away modes and geofencing flags. Teardown deletes
 * those rows and the area again. Transitions are built as intent extras, sent through the app's
 * own geofence PendingIntent, and the service intent that starts is handled directly. A second
 * test feeds an unknown area, a dwell and an error, and expects no mode PATCH at the cloud.
 */
package com.norlenex.nubo.feature.geofencing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import app.camera.GeofenceAreaManager;
import app.camera2.Camera;
import area.Area;

/** Job: entering and leaving a registered area sets each camera's home or away mode at the cloud and notifies it. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsIntentServiceTest {

    /**
     * Request id of the saved area; the transitions name it, and the teardown finds the area by
     * it.
     */
    private static final String AREA_ID = "301::1797000000000";

    private LaunchedApp launched;
    private GeofenceAreaManager areas;
    private ShadowNotificationManager notifications;

    @Before
    public void launchWithAnAreaForTheZone() throws Exception {
        launched = LaunchedApp.launch(cloud -> { });
        notifications = shadowOf((NotificationManager) launched.app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The device repository is cast to GeofenceAreaManager to reach its databases and area
        // calls directly.
        areas = (GeofenceAreaManager) M2Application.getDeviceRepository();
        // as after the geofencing client accepted the area: the zone's cameras get their rows, the area is kept
        areas.createCameraModesForZone(301).blockingAwait();
        // Same centre and radius as the geofence that transition parcels.
        areas.saveArea(AREA_ID, 301, new LatLng(52.3702, 4.8952), 150f);
        // Front door: disarmed at home, armed away, notified; Garden: armed at home, left alone away, not notified
        areas.updateConfig(101, Camera.ArmMode.Disarmed).blockingAwait();
        areas.storeConfig(101, Camera.ArmMode.Armed).blockingAwait();
        areas.setGeofencingEnabled(101, true).blockingAwait();
        areas.setGeofencingActive(101, true).blockingAwait();
        areas.updateConfig(102, Camera.ArmMode.Armed).blockingAwait();
        areas.setGeofencingEnabled(102, true).blockingAwait();
    }

    @After
    public void removeTheAreaAndStop() {
        Area area = areas.areaDatabase.registeredAreaDao().findById(AREA_ID);
        if (area != null) areas.areaDatabase.registeredAreaDao().delete(area);
        areas.cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(101);
        areas.cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(102);
        M2Application.getNotificationRepository().start();
        launched.stop();
    }

    @Test
    public void enteringAndLeavingTheAreaSetTheCamerasModesAndNotify() throws Exception {
        sendThroughTheRegisteredPendingIntent(transition(Geofence.GEOFENCE_TRANSITION_ENTER, AREA_ID));
        // Entering sets each camera to its home mode: 101 disarmed, 102 armed.
        launched.await("the home modes", () -> "disarmed".equals(mode(101)) && "armed".equals(mode(102)));
        // Notification ids are 1025 plus the camera id, so Front door's is 1126.
        launched.await("the notification", () -> notifications.getNotification(1025 + 101) != null);
        assertEquals("Front door: you entered the area, camera set to Disarmed", text(1025 + 101));
        assertNull("Garden's transitions are not notified", notifications.getNotification(1025 + 102));

        sendThroughTheRegisteredPendingIntent(transition(Geofence.GEOFENCE_TRANSITION_EXIT, AREA_ID));
        launched.await("the away mode", () -> "armed".equals(mode(101)));
        // The exit text replaces the entry text under the same id, so waiting for it shows the
        // second transition was handled.
        launched.await("the exit notification", () -> text(1025 + 101).contains("you left the area"));
        assertEquals("Front door: you left the area, camera set to Armed", text(1025 + 101));
        assertEquals("Garden's away mode is do nothing", "armed", mode(102));
    }

    @Test
    public void unknownAreasDwellingAndErrorsChangeNoCamera() throws Exception {
        // An id matching no saved area, a dwell and an intent holding only the
        // GEOFENCE_NOT_AVAILABLE code are each handled directly, without the PendingIntent.
        handle(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "999::1"));
        handle(transition(Geofence.GEOFENCE_TRANSITION_DWELL, AREA_ID));
        Intent unavailable = new Intent();
        unavailable.putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        handle(unavailable);
        // A change would arrive asynchronously, so the test waits a fixed second before checking
        // that nothing changed.
        long settle = System.currentTimeMillis() + 1000;
        launched.await("the transitions' time", () -> System.currentTimeMillis() > settle);

        // These are the modes the cloud starts with; neither camera was moved.
        assertEquals("armed", mode(101));
        assertEquals("disarmed", mode(102));
        synchronized (launched.cloud.state()) {
            assertEquals(false, launched.cloud.state().requests.stream().anyMatch(r -> r.endsWith("/mode") && r.startsWith("PATCH")));
        }
    }

    /** The intent Play services sends the app's PendingIntent: the transition and the triggering geofences, parcelled. */
    private static Intent transition(int transition, String areaId) {
        // Only the request id has to match AREA_ID; the region, expiry and transition types are
        // set because the builder needs them.
        Geofence geofence = new Geofence.Builder().setRequestId(areaId).setCircularRegion(52.3702, 4.8952, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build();
        // Each geofence travels as its own marshalled parcel in a list of byte arrays; the parcel
        // is recycled once marshall has returned its bytes.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        return intent;
    }

    /** As Play services delivers it: the transition filled into the PendingIntent the app registers, which starts the service. */
    private void sendThroughTheRegisteredPendingIntent(Intent transition) throws Exception {
        // Sending with a fill-in intent merges the transition extras into the intent the
        // registered PendingIntent holds.
        areas.createGeofencePendingIntent().send(launched.app, 0, transition);
        // Robolectric records the started service instead of running it, so the test checks its
        // target class and then handles the intent itself.
        Intent started = shadowOf(launched.app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);
    }

    private void handle(Intent intent) {
        // Creates the service and calls onHandleIntent on the test thread; its cloud effects are
        // still awaited afterwards.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private String mode(long cameraId) {
        synchronized (launched.cloud.state()) {
            return launched.cloud.state().camera(cameraId).mode;
        }
    }

    private String text(int id) {
        Notification notification = notifications.getNotification(id);
        // A missing notification reads as empty text, so contains inside the waits just stays
        // false.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
