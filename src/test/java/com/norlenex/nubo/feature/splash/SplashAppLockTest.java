/*
 * Checks the fingerprint lock at launch. The before-method starts a CloudStub, points the server
 * setting at it, saves a token from a password login and enables the access manager, so every test
 * starts signed in with the lock on. Tests make ShadowBiometricPrompt succeed or fail and set
 * whether KeyguardManager reports a secure device, then check whether SplashActivity routes to
 * WalkthroughActivity, starts the device-credential screen or finishes. isLocationOn on the lock
 * reports afterwards whether the app was unlocked. waitForNextScreen polls for a started activity
 * that has a component, within a given wait.
 */
package com.norlenex.nubo.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;


import app.config.ServerConfiguration;
import app.contract.LocationPermissionGate;
import cloudstub.CloudStub;
import tokens.TokenRepository;

/** The app lock at the start: with the fingerprint lock on, SplashActivity asks before it routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashAppLockTest {

    private CloudStub cloud;
    private Application app;
    /**
     * The object getAccessManager returns; tests turn it on with setEnabled and read the unlock
     * state with isLocationOn.
     */
    private LocationPermissionGate lock;

    @Before
    public void signedInWithTheLockOn() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
        lock = M2Application.getManagers().getAccessManager();
        // Enabled before any SplashActivity is built, so the first launch in each test shows the
        // prompt.
        lock.setEnabled(true);
    }

    @After
    public void stopTheStandIn() {
        cloud.stop();
    }

    @Test
    public void theLaunchAsksFirstThenRoutesAndStaysUnlockedForItsPeriod() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        assertNotNull("the fingerprint prompt shows", ShadowBiometricPrompt.getCurrentPrompt());
        // A 1.5 second wait with nothing started shows the routing is held until the prompt is
        // answered.
        assertNull("no screen before the fingerprint", waitForNextScreen(1500));

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(WalkthroughActivity.class.getName(), waitForNextScreen(20000));
        // A successful fingerprint leaves the lock reporting true.
        assertTrue(lock.isLocationOn());

        // A second SplashActivity in the same test routes again, this time without a new prompt.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(WalkthroughActivity.class.getName(), waitForNextScreen(20000));
        assertNull("no second prompt within the unlock period", ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void cancellingWithoutADeviceCredentialClosesTheScreen() throws Exception {
        // With no secure device, a cancelled prompt has no device credential to fall back to.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        idle();

        // The splash finishes, no screen is started and the lock stays false.
        assertTrue(splash.isFinishing());
        assertNull(waitForNextScreen(1500));
        assertFalse(lock.isLocationOn());
    }

    @Test
    public void afterALockoutTheDeviceCredentialUnlocksAndRoutes() throws Exception {
        // A secure device lets the lockout error fall back to the device credential.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // The credential screen is started for a result; its intent carries the
        // confirm-device-credential action.
        ShadowActivity.IntentForResult credential = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.intent.getAction());
        assertNull("no screen before the credential", waitForNextScreen(1500));

        // Delivers RESULT_OK as a confirmed credential would, which lets the splash continue its
        // routing.
        shadowOf(splash).receiveResult(credential.intent, Activity.RESULT_OK, null);

        assertEquals(WalkthroughActivity.class.getName(), waitForNextScreen(20000));
        assertTrue(lock.isLocationOn());
    }

    @Test
    public void cancellingFallsBackToTheDeviceCredentialAndBackingOutClosesTheScreen() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        idle();
        ShadowActivity.IntentForResult credential = shadowOf(splash).getNextStartedActivityForResult();
        // The request code ties the credential result back to the lock.
        assertEquals(LocationPermissionGate.REQUEST_CODE, credential.requestCode);
        // The splash stays open while the credential screen is up.
        assertFalse(splash.isFinishing());

        // RESULT_CANCELED is the user backing out of the credential screen.
        shadowOf(splash).receiveResult(credential.intent, Activity.RESULT_CANCELED, null);

        assertTrue(splash.isFinishing());
        assertNull(waitForNextScreen(1500));
        assertFalse(lock.isLocationOn());
    }

    /**
     * Runs the tasks queued on the main looper without moving its clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next app screen started within the wait (the credential prompt has no component and is passed over). */
    private String waitForNextScreen(long waitMs) throws Exception {
        // Returns null when the wait runs out; tests pair a null check with a short 1500 ms wait
        // to show nothing was started.
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }

}
