/*
 * Drives the push token flow in Robolectric. A CmFcmListenerService built directly is handed
 * tokens while the switch in supportAccessRow is toggled. The CloudStub started by LaunchedApp is
 * polled for a device entry keyed by the fixed ANDROID_ID. The server thread writes the cloud
 * state while the test thread reads it, so the check that reads requests and accessTokens together
 * locks the state first. Setup must set ANDROID_ID before any token arrives, and teardown clears
 * the static receiver instance before stopping the app.
 */
package com.norlenex.nubo.data.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.AccountSettingsActivity;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import app.push.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: the device's push token registered at the cloud while push is on; the account settings switch turns it off. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Handle on the running app and its CloudStub, created for each test in launch() and stopped
     * in stop().
     */
    private LaunchedApp launched;

    @Before
    public void launch() throws Exception {
        // The empty lambda leaves the cloud's seeded state as it is.
        launched = LaunchedApp.launch(cloud -> { });
        // Fixes the device id that the cloud uses as the pushDevices key, so the assertions below
        // can look the registration up by this same string.
        Settings.Secure.putString(launched.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stop() {
        // A static field outlives the test instance, so it is cleared before the app shuts down to
        // keep this test's receiver out of the next one.
        PushMessageReceiver.instance = null;
        launched.stop();
    }

    @Test
    public void withPushOnTheTokenIsRegisteredAndSwitchingItOffUnregistersIt() {
        M2Application.getAppComponent().getAccountRepository().setLoggedIn(false);
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        // Push starts off, so the row's switch is unchecked before any token is handed over.
        assertFalse(settings.binding.supportAccessRow.isSwitchChecked());

        // push off: the token Firebase hands over is not registered
        Robolectric.buildService(CmFcmListenerService.class).create().get().onNewToken("fcm-token-1");
        assertTrue(launched.cloud.state().pushDevices.isEmpty());

        // push on, then Firebase hands over the token: registered, and the FCM listener started
        switchOf(settings.binding.supportAccessRow).setChecked(true);
        Robolectric.buildService(CmFcmListenerService.class).create().get().onNewToken("fcm-token-1");
        // Registration goes out asynchronously, so the cloud state is polled until the device key
        // appears instead of being asserted at once.
        launched.await("the registration", () -> launched.cloud.state().pushDevices.containsKey("a1b2c3d4e5f60718"));
        JsonObject device = launched.cloud.state().pushDevices.get("a1b2c3d4e5f60718");
        // The stored entry carries the token just handed over and the app's package id.
        assertEquals("fcm-token-1", device.get("registrationId").getAsString());
        assertEquals("com.norlenex.nubo", device.get("appId").getAsString());
        launched.await("the FCM listener", () -> {
            // getNextStartedService removes the intent it returns, so each poll looks at the next
            // started service and drops any other service intents queued ahead of the listener.
            android.content.Intent service = shadowOf(launched.app).getNextStartedService();
            return service != null && CmFcmListenerService.class.getName().equals(service.getComponent().getClassName());
        });

        // push off: unregistered at the cloud
        switchOf(settings.binding.supportAccessRow).setChecked(false);
        launched.await("the unregistration", () -> launched.cloud.state().pushDevices.isEmpty());
        // Locks the state, so requests and accessTokens are read together while the server thread
        // may still be writing them.
        synchronized (launched.cloud.state()) {
            assertTrue(launched.cloud.state().requests.contains("DELETE /rest/v2.0/users/self/tokens/current"));
            // Turning push off only removes the device; the access token the app sends must still
            // be known to the cloud.
            assertTrue("the session stays", launched.cloud.state().accessTokens.containsKey(auth.AuthHeaders.getToken()));
        }

        // push on again: the new token Firebase hands over is registered again
        switchOf(settings.binding.supportAccessRow).setChecked(true);
        // A new token handed over after switching back on is registered under the same device key.
        Robolectric.buildService(CmFcmListenerService.class).create().get().onNewToken("fcm-token-2");
        launched.await("the registration again", () -> launched.cloud.state().pushDevices.containsKey("a1b2c3d4e5f60718"));
    }

    /**
     * Returns the first direct child of the row that is a CompoundButton; nested views are not
     * searched, and a row without one fails the test with an AssertionError.
     */
    private static CompoundButton switchOf(SettingsButton row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) return (CompoundButton) row.getChildAt(i);
        }
        throw new AssertionError("no switch in the row");
    }
}
