/*
 * Checks the access lock got from M2Application.getManagers().getAccessManager(), typed as
 * LocationPermissionGate, by driving Robolectric's BiometricPrompt shadow and idling the main
 * looper so results reach the callback. Each callback event is written as a string into heard, so
 * tests compare the exact sequence. isLocationOn is read as the unlocked state, true after a
 * recognized finger until the unlock period runs out on the looper clock; isPermissionGranted and
 * isEnabled are read as whether the enable dialog was answered and with which button. The keyguard
 * shadow's device-secure flag chooses between the credential prompt and an error after a lockout.
 */
package fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.application.M2Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.contract.LocationPermissionGate;
import fingerprint2.FingerprintCallback;

/** The app lock's rules: the unlock period, the enable dialog and the device-credential fallback. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthManagerTest {

    private LocationPermissionGate lock;
    private FragmentActivity activity;
    /**
     * Filled by recorder(); JUnit makes a new test instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        lock = M2Application.getManagers().getAccessManager();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void aRecognizedFingerUnlocksForTheCodesPeriodOnly() {
        assertFalse(lock.isLocationOn());
        lock.requestPermission(activity, recorder());
        // The first attempt fails once: it is heard as unrecognized but leaves the lock shut.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertFalse(lock.isLocationOn());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // idle() runs what the prompt posted; without it heard would still be empty when checked.
        idle();

        assertEquals(List.of("unrecognized", "succeeded"), heard);
        assertTrue(lock.isLocationOn());
        // The period runs on the main looper's clock: idling UNLOCK_DURATION_MS - 1 keeps it open
        // and one more millisecond shuts it, so expiry falls exactly at the period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FingerprintAuthManager.UNLOCK_DURATION_MS - 1));
        assertTrue("still unlocked just before 240 000 ms", lock.isLocationOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse("locked again after 240 000 ms", lock.isLocationOn());
    }

    @Test
    public void theSettingsDialogWritesTheFlagFromEitherButton() {
        // With no answer given yet, isPermissionGranted is false.
        assertFalse(lock.isPermissionGranted());

        lock.openSettings(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Positive sets isEnabled to true and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lock.isEnabled());
        assertFalse(dialog.isShowing());

        lock.openSettings(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative leaves isEnabled false yet still counts as a choice for isPermissionGranted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(lock.isEnabled());
        assertTrue("a choice was made", lock.isPermissionGranted());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLockoutFallsBackToTheDeviceCredentialPrompt() {
        // With a secure device, a lockout leads to the device credential screen.
        keyguard().setIsDeviceSecure(true);
        lock.requestPermission(activity, recorder());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();

        // The prompt is started for a result under LocationPermissionGate.REQUEST_CODE, so its
        // answer returns to the activity and the callback stays silent.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the device credential prompt opens", prompt);
        assertEquals(LocationPermissionGate.REQUEST_CODE, prompt.requestCode);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.getAction());
        assertEquals("the callback hears nothing while the prompt is up", List.of(), heard);
    }

    @Test
    public void aLockoutWithoutADeviceCredentialReportsTheError() {
        keyguard().setIsDeviceSecure(false);
        lock.requestPermission(activity, recorder());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The prompt's lockout arrives as FingerprintManager's lockout code with
        // NO_CREDENTIAL_MESSAGE in place of the prompt's own text.
        assertEquals(List.of("error " + FingerprintManager.FINGERPRINT_ERROR_LOCKOUT + " "
                + FingerprintAuthManager.NO_CREDENTIAL_MESSAGE), heard);
        assertFalse(lock.isLocationOn());
    }

    @Test
    public void cancellingWithoutADeviceCredentialReportsACancelError() {
        keyguard().setIsDeviceSecure(false);
        lock.requestPermission(activity, recorder());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        idle();

        // A user cancel becomes an onError with FINGERPRINT_ERROR_CANCELED, not onCanceledByUser,
        // again with NO_CREDENTIAL_MESSAGE.
        assertEquals(List.of("error " + FingerprintManager.FINGERPRINT_ERROR_CANCELED + " "
                + FingerprintAuthManager.NO_CREDENTIAL_MESSAGE), heard);
    }

    private org.robolectric.shadows.ShadowKeyguardManager keyguard() {
        // The shadow of the application's KeyguardManager, whose device-secure flag the lockout
        // tests set before requesting.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FingerprintCallback recorder() {
        // Each method appends one string naming its event, with code and message for the two error
        // kinds.
        return new FingerprintCallback() {
            @Override
            public void onSucceeded() {
                heard.add("succeeded");
            }

            @Override
            public void onUnrecognizedFingerprint() {
                heard.add("unrecognized");
            }

            @Override
            public void onError(int code, @Nullable CharSequence message) {
                heard.add("error " + code + " " + message);
            }

            @Override
            public void onCanceledByUser() {
                heard.add("canceled");
            }

            @Override
            public void onRecoverableError(int code, @Nullable CharSequence message) {
                heard.add("recoverable " + code + " " + message);
            }
        };
    }
}
