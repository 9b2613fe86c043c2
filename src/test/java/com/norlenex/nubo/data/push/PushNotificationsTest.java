/*
 * Drives the app's FCM listener service with hand-built RemoteMessages. It then checks what the
 * shadow NotificationManager holds and which activities the app starts. Each test launches the app
 * signed in against a fresh CloudStub. The stub is stopped afterwards, and the receiver's static
 * instance is cleared. Notifications are looked up by id, and their images, groups, actions and
 * tap intents are followed through SplashActivity, the zones dashboard and Home, or to the
 * doorbell ringing screen.
 */
package com.norlenex.nubo.data.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.doorbell.DoorbellRingingActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.push.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/** Job: push messages from FCM become camera event notifications; a doorbell ring opens the ringing screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private LaunchedApp launched;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() throws Exception {
        // No changes to the stub's seeded state before the launch.
        launched = LaunchedApp.launch(cloud -> { });
        // The shadow gives access to every posted notification by its id.
        notifications = shadowOf((NotificationManager) launched.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stop() {
        // Cleared so that no receiver instance from this test is seen by the next one.
        PushMessageReceiver.instance = null;
        launched.stop();
    }

    @Test
    public void aCameraEventIsNotifiedWithItsCameraAndImageGroupedAndOpensTheEvent() {
        receive(message("sourceId", "101", "sourceName", "Front door", "eventId", "5001", "eventType", "vmdDetected",
                "timestamp", "1797359400000"));

        // the camera's name, the event type's text, then the event image from the cloud
        launched.await("the notification", () -> notifications.getNotification(5001) != null);
        // The notification id is the message's eventId, 5001.
        Notification first = notifications.getNotification(5001);
        assertEquals("Front door", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The picture is set on the notification only after the image download from the stub, so
        // it is awaited separately.
        launched.await("the event image", () ->
                notifications.getNotification(5001).extras.getParcelable(Notification.EXTRA_PICTURE) != null);
        // The stub records each request it serves; this one is read under its lock.
        assertNotNull(requested("GET /rest/v2.2/events/5001.jpg"));

        // a second event of the camera (legacy form): its own notification and a group summary
        receive(message("ALARM_PIR", "101:1797232800000:5005", "CAMERA_NAME", "Front door"));
        // In this message the notification id is the last field of the value, 5005, and the first
        // field is the camera, 101.
        launched.await("the second notification", () -> notifications.getNotification(5005) != null);
        assertEquals("Movement detected by the motion sensor",
                String.valueOf(notifications.getNotification(5005).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The summary is posted under the camera id, 101, which differs from both event ids.
        launched.await("the group summary", () -> notifications.getNotification(101) != null);
        assertEquals("camera.group.id.101", notifications.getNotification(101).getGroup());

        // tapping the first opens the splash screen, which hands the event and its zone to the zones
        // dashboard, which hands them on to Home
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        // open() also fails the test if the tap intent names another activity.
        launched.open(SplashActivity.class, tap);
        Intent firstScreen = launched.nextScreen();
        CameraEvent event = firstScreen.getParcelableExtra(HomeActivity.EXTRA_NOTIFICATION_EVENT);
        assertEquals(5001, event.getId());
        assertEquals(101, event.getCameraId());
        // Camera 101's zone is expected to be 301; -1 marks a missing extra.
        assertEquals(301, firstScreen.getLongExtra("ZONE_ID", -1));
        launched.open(ZonesDashboardActivity.class, firstScreen);
        Intent home = launched.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(5001, ((CameraEvent) home.getParcelableExtra(HomeActivity.EXTRA_NOTIFICATION_EVENT)).getId());

        // a doorbell ring while the app is in front opens the ringing screen
        receive(message("sourceId", "101", "sourceName", "Front door", "eventId", "5003",
                "eventType", "doorbellDetected", "timestamp", "1797270300000"));
        // The splash screen is still started, so the app counts as in front and a ring starts an
        // activity instead of posting a notification.
        Intent ring = launched.nextScreen();
        DoorbellRingingActivity ringing = launched.open(DoorbellRingingActivity.class, ring);
        assertEquals("Front door", ring.getStringExtra(DoorbellRingingActivity.EXTRA_CAMERA_NAME));
        assertNull("a ring is no event notification", notifications.getNotification(5003));
        // Finished so that the ringing screen does not stay open past the test.
        ringing.finish();
    }

    @Test
    public void aDoorbellRingWhileTheAppIsInTheBackgroundPostsTheCallNotification() throws Exception {
        // Stopping the only started screen is what puts the app in the background here.
        launched.splash.pause().stop(); // the user leaves the app
        receive(message("sourceId", "101", "sourceName", "Front door", "eventId", "5003",
                "eventType", "doorbellDetected", "timestamp", "1797270300000"));

        // the call notification (camera 101 + 0x271): the camera, the ring's text, decline and accept
        launched.await("the call notification", () -> notifications.getNotification(726) != null);
        // 726 is the call notification's id for camera 101.
        Notification call = notifications.getNotification(726);
        assertEquals("Front door", call.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone rang the doorbell", String.valueOf(call.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Exactly two actions: index 0 declines the call and index 1 accepts it.
        assertEquals(2, call.actions.length);
        Intent accept = shadowOf(call.actions[1].actionIntent).getSavedIntent();
        assertEquals(DoorbellRingingActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals("Front door", accept.getStringExtra(DoorbellRingingActivity.EXTRA_CAMERA_NAME));
        // In the background only the notification appears; no activity is started.
        assertNull("no ringing screen in the background", shadowOf(launched.app).getNextStartedActivity());

        // declining ends the call
        call.actions[0].actionIntent.send();
        // Declining has to cancel the call notification, so it is awaited until it is gone.
        launched.await("the call ended", () -> notifications.getNotification(726) == null);
    }

    @Test
    public void aMessageWithoutItsCameraOrTimeOrWhilePushIsOffIsDropped() {
        // Counted first so that the final check proves exactly one notification was added.
        int before = notifications.size();
        // Has neither sourceId nor timestamp, so it must be dropped.
        receive(message("eventId", "5002", "eventType", "personDetected", "sourceName", "Garden"));
        // Marks the account as logged out, so the next well-formed message must be dropped too.
        M2Application.getAppComponent().getAccountRepository().setLoggedIn(false);
        receive(message("sourceId", "102", "sourceName", "Garden", "eventId", "5004", "eventType", "vmdDetected",
                "timestamp", "1797235500000"));
        M2Application.getAppComponent().getAccountRepository().setLoggedIn(true);
        // Reuses eventId 5002 with all fields present, so notification 5002 can only come from
        // this message.
        receive(message("sourceId", "102", "sourceName", "Garden", "eventId", "5002", "eventType", "personDetected",
                "timestamp", "1797325800000"));
        launched.await("the well-formed one while push is on", () -> notifications.getNotification(5002) != null);
        assertNull(notifications.getNotification(5004));
        // One more notification in all, so neither dropped message posted anything, not even a
        // group summary.
        assertEquals(before + 1, notifications.size());
    }

    /**
     * Takes keys and values in pairs; an odd count fails on the last key with an index out of
     * bounds.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private void receive(RemoteMessage message) {
        // A fresh service is created for each message, and its handler is called directly, as FCM
        // would call it.
        Robolectric.buildService(CmFcmListenerService.class).create().get().onMessageReceived(message);
    }

    /**
     * Returns the request itself or null, to suit assertNotNull.
     */
    private String requested(String request) {
        synchronized (launched.cloud.state()) {
            return launched.cloud.state().requests.contains(request) ? request : null;
        }
    }
}
