/*
 * Tests the camera Wi-Fi list reached from the hub's Wi-Fi row for camera 101. open navigates
 * there, triggers the Wi-Fi check and waits until the saved networks have loaded. Most steps go
 * through dialogs: tap finds a network by name and waits for its titled dialog, press and
 * typePassword build Runnables for buttons and the password form, and dialogAfter runs such an
 * action and waits for a new, showing dialog that passes a check, which skips any progress dialog
 * in between. connectedAtTheCloud and savedAtTheCloud read camera 101's Wi-Fi state under the
 * state's lock to confirm results.
 */
package com.norlenex.nubo.feature.camerawifi;

import static com.norlenex.nubo.LaunchedApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.LaunchedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloudstub.CloudStub;

/** Job: a camera's Wi-Fi, reached from the camera settings hub, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {

    private LaunchedApp started;

    @After
    public void stopTheStandIn() {
        started.stop();
    }

    /** Camera 101 also sees a secured office network, whose password the stand-in checks. */
    private static void anOfficeNetwork(CloudStub cloud) {
        // Adds "Office" to the networks the camera sees and, below, the password the cloud accepts
        // for it.
        cloud.state().camera(101).device.visibleWifi.add(JsonParser.parseString("{\"ssid\":\"Office\",\"secured\":true,\"strength\":\"Medium\"}"));
        cloud.state().camera(101).device.wifiPasswords = JsonParser.parseString("{\"Office\":\"office-pass\"}").getAsJsonObject();
    }

    private WifiListActivity open() {
        CameraSettingsActivity hub = started.open(CameraSettingsActivity.class, CameraSettingsActivity.newIntent(started.app, 101, 301));
        started.await("the Wi-Fi row", () -> texts(hub.binding.wifiRow).contains("HomeNet"));
        hub.binding.wifiRow.performClick();
        WifiListActivity screen = started.open(WifiListActivity.class, started.nextStarted(hub));
        WifiListActivity.triggerWifiCheck(screen); // what pulling the list down does
        // At least two items plus the saved-network request in the log mean both lists have
        // arrived before any tap.
        started.await("the saved networks", () -> screen.wifiListAdapter.getItemCount() >= 2
                && started.inCloud(() -> started.cloud.state().requests.contains("GET /rest/v2.2/cameras/101/wifi/saved")));
        return screen;
    }

    /** Runs the action and returns the dialog it brings up that passes the check (a progress dialog may come first). */
    private Dialog dialogAfter(String what, Runnable action, java.util.function.Predicate<Dialog> check) {
        // Recording the current latest dialog lets the wait ignore any dialog that was already up
        // before the action.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        started.await(what, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is newer than before, still showing and passes the check,
            // so a progress dialog that has closed is passed over.
            return latest != before && latest.isShowing() && check.test(latest);
        });
        // The latest dialog is read again; it is the one the wait accepted unless another opened
        // in between.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog titled(String what, Runnable action, int title) {
        String text = started.app.getString(title);
        // Only AlertDialogs qualify, since title() casts to one, and the title is compared with
        // the resolved string.
        return dialogAfter(what, action, dialog -> dialog instanceof AlertDialog && text.equals(title(dialog)));
    }

    private Dialog tap(WifiListActivity screen, String ssid, int title) {
        for (int i = 0; i < screen.wifiListAdapter.getItemCount(); i++) {
            // The index is the adapter position, passed to onNetworkItemClicked as a tap on that
            // row would; an unknown SSID fails the test below.
            if (ssid.equals(screen.wifiListAdapter.getItem(i).getName())) {
                int position = i;
                return titled("the dialog for " + ssid, () -> screen.onNetworkItemClicked(position), title);
            }
        }
        throw new AssertionError("no network " + ssid);
    }

    private static Runnable press(Dialog dialog, int button) {
        // Returned as a Runnable so the press can be the action dialogAfter runs after recording
        // the previous dialog.
        return () -> ((AlertDialog) dialog).getButton(button).performClick();
    }

    private Dialog passwordDialogAfter(Runnable action) {
        // The password dialog is recognised by its input field, not by a title.
        return dialogAfter("the password dialog", action, dialog -> dialog.findViewById(R.id.password_input) != null);
    }

    private static Runnable typePassword(Dialog dialog, String password) {
        return () -> {
            ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
            dialog.findViewById(R.id.connect_button).performClick();
        };
    }

    private static String title(Dialog dialog) {
        // String.valueOf turns a null title into "null", so comparisons never throw.
        return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle());
    }

    private String connectedAtTheCloud() {
        synchronized (started.cloud.state()) {
            return started.cloud.state().camera(101).device.wifi.get("ssid").getAsString();
        }
    }

    private boolean savedAtTheCloud(String ssid) {
        synchronized (started.cloud.state()) {
            for (JsonElement network : started.cloud.state().camera(101).device.savedWifi) {
                if (ssid.equals(network.getAsJsonObject().get("ssid").getAsString())) return true;
            }
            return false;
        }
    }

    @Test
    public void theCameraJoinsOpenAndSecuredNetworksForgetsOneAndTurnsWifiOff() throws Exception {
        started = LaunchedApp.launch(WifiListActivityTest::anOfficeNetwork);
        WifiListActivity screen = open();

        // secured: the camera is on HomeNet, so first the replace question, then the password
        Dialog replace = tap(screen, "Office", R.string.ReplaceWiFi);
        Dialog password = passwordDialogAfter(press(replace, DialogInterface.BUTTON_POSITIVE));
        // The success dialog is dismissed before the connected network is read from the cloud.
        titled("the success dialog", typePassword(password, "office-pass"), R.string.WiFiSetupSuccessful).dismiss();
        assertEquals("Office", connectedAtTheCloud());

        // open: no password, only a confirmation
        replace = tap(screen, "CafeFree", R.string.ReplaceWiFi);
        // An open network gets a confirmation titled with its SSID instead of a password form.
        Dialog confirm = dialogAfter("the confirmation", press(replace, DialogInterface.BUTTON_POSITIVE),
                dialog -> "CafeFree".equals(title(dialog)));
        titled("the success dialog", press(confirm, DialogInterface.BUTTON_POSITIVE), R.string.WiFiSetupSuccessful).dismiss();
        assertEquals("CafeFree", connectedAtTheCloud());

        // forget a saved network
        replace = tap(screen, "HomeNet", R.string.ReplaceWiFi);
        Dialog known = dialogAfter("the known network dialog", press(replace, DialogInterface.BUTTON_POSITIVE),
                dialog -> "HomeNet".equals(title(dialog)));
        // On a saved network's dialog the negative button forgets it, which the cloud's saved list
        // must then reflect.
        press(known, DialogInterface.BUTTON_NEGATIVE).run();
        started.await("HomeNet forgotten", () -> !savedAtTheCloud("HomeNet"));

        // Wi-Fi off
        started.await("the switch", () -> screen.binding.wifiSwitch.getVisibility() == View.VISIBLE);
        screen.binding.wifiSwitch.setChecked(false);
        started.await("Wi-Fi off at the cloud", () -> started.inCloud(() ->
                !started.cloud.state().camera(101).device.wifi.get("enabled").getAsBoolean()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheSwitchNeedsTheRightToEdit() throws Exception {
        started = LaunchedApp.launch(cloud -> {
            anOfficeNetwork(cloud);
            // Removed in the launch hook, so the app loads the account without modifySettings.
            cloud.state().account.rights.remove("modifySettings");
        });
        WifiListActivity screen = open();

        Dialog password = passwordDialogAfter(press(tap(screen, "Office", R.string.ReplaceWiFi), DialogInterface.BUTTON_POSITIVE));
        started.inCloud(() -> started.cloud.state().account.rights.add("modifySettings")); // the password is what is refused
        titled("the error dialog", typePassword(password, "wrong"), R.string.SomethingWentWrongWhileSettingUpWiFi);
        assertEquals("HomeNet", connectedAtTheCloud());
        // The wrong password leaves HomeNet connected and nothing saved for Office.
        assertFalse(savedAtTheCloud("Office"));

        // without the right to edit settings (as loaded at the start), no Wi-Fi switch
        assertTrue(screen.binding.wifiSwitch.getVisibility() != View.VISIBLE);
    }
}
