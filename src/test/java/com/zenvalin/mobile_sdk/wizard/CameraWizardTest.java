/*
 * Runs CameraSniffer and CameraWizard against CloudStub and CameraStub. Setup logs in to the cloud
 * stub, gives the account a plan, starts the camera stub and stores its port in the sniffer's
 * shared preferences so a manual search reaches it. Both listeners push into one blocking queue.
 * next takes outcomes in arrival order with a 15 s limit, so each step must report before the
 * following one is checked.
 */
package com.zenvalin.mobile_sdk.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.config.ServerConfiguration;
import auth.AuthHeaders;
import auth.AuthProvider;
import camerastub.CameraStub;
import cloudstub.CloudState;
import cloudstub.CloudStub;

/**
 * Adding a camera as WizardCameraActivity does: CameraSniffer identifies the camera at the address
 * the user entered (its HTTP port from the app's device settings), then CameraWizard registers it,
 * or a camera known only by its MAC, to the account on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraWizardTest {
    /**
     * Appended to the server URL for both the sniffer and the wizard.
     */
    private static final String BASE = "/rest/v2.2/";

    private CloudStub cloud;
    private CameraStub camera;
    /** What the sniffer and the wizard report: a Device, a camera id (Long) or a MobileSdkError. */
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    @Before
    public void logInAndStartTheStandIns() throws Exception {
        cloud = CloudStub.start();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        M2Application.authManager().saveToken(CloudLogin.passwordLogin(cloud), false);
        // A present plan gives the account slots; the last test sets it to null to get the
        // subscription-limit error.
        cloud.state().plan = new CloudState.Plan("Test plan", 4, 30);
        camera = CameraStub.start();
        // apply() updates the in-memory preferences at once, so the sniffer created later in the
        // test reads this port.
        M2Application.getAppContext().getSharedPreferences(CameraSniffer.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(CameraSniffer.KEY_CAMERA_PORT, String.valueOf(camera.port())).apply();
    }

    @After
    public void stopTheStandIns() {
        AuthHeaders.setToken(null);
        camera.stop();
        cloud.stop();
    }

    @Test
    public void aCameraFoundAtTheEnteredAddressIsAddedToTheChosenZone() throws Exception {
        CameraSniffer sniffer = new CameraSniffer(M2Application.getAppContext(), new CameraSnifferListener() {
            @Override
            public void onError(MobileSdkError error) {
                outcomes.add(error);
            }

            @Override
            public void onFoundManually(Device device) {
                outcomes.add(device);
            }
        }, M2Application.getServerUrl() + BASE);
        sniffer.setProvider(new AuthProvider());
        // The search is asynchronous; its Device or error arrives through the queue.
        sniffer.searchDeviceManuallyAt("127.0.0.1");

        // The cast throws ClassCastException if the sniffer reported an error instead.
        Device device = (Device) next();
        assertEquals("IPC-STUB1", device.getDeviceModelInfo().getModel());
        // The port the sniffer gives back is the one stored in the preferences, as a string.
        assertEquals(String.valueOf(camera.port()), device.getAddress().getPort());
        device.getAddress().setMac("02:00:00:00:01:03");    // the MAC the user entered
        wizard().addDevice(device, "Garden", 301);

        // onAdded's long arrives in the queue autoboxed to Long.
        long id = (Long) next();
        CloudState.Camera added = cloud.state().camera(id);
        assertNotNull(added);
        assertEquals("Garden", added.name);
        assertEquals(301, added.zoneId);
        assertEquals("02:00:00:00:01:03", added.macAddress);
    }

    @Test
    public void aCameraKnownByItsMacIsAddedOnceAndOnlyWithAFreeSlot() throws Exception {
        // The MAC is given with dashes and stored with colons.
        wizard().addDevice("02-00-00-00-01-04", "Shed", 301);
        assertEquals("02:00:00:00:01:04", cloud.state().camera((Long) next()).macAddress);

        // The same MAC in colon form counts as a duplicate, so dash and colon forms are treated as
        // the same device.
        wizard().addDevice("02:00:00:00:01:04", "Shed again", 301);
        assertEquals(MobileSdkError.CODE_DUPLICATE_RESOURCE_ERROR, ((MobileSdkError) next()).getCode());

        cloud.state().plan = null;      // unpaid: no camera slots
        // The MAC is put among the unclaimed devices, yet with no plan the add still fails with a
        // subscription-limit error.
        cloud.state().unclaimedDevices.put("02:00:00:00:01:05", 11);
        wizard().addDevice("02:00:00:00:01:05", "Attic", 301);
        assertEquals(MobileSdkError.CODE_SUBSCRIPTION_LIMITS_ERROR, ((MobileSdkError) next()).getCode());
    }

    /** As WizardCameraActivity.addCameraDeviceEmit / addCameraByMacEmit make it. */
    private CameraWizard wizard() {
        // A new wizard is made for each add, and all of them report into the shared queue.
        CameraWizard wizard = new CameraWizard(new CameraWizardListener() {
            @Override
            public void onAdded(long cameraId) {
                outcomes.add(cameraId);
            }

            @Override
            public void onError(Device device, MobileSdkError error) {
                outcomes.add(error);
            }
        }, M2Application.getServerUrl() + BASE);
        wizard.setProvider(new AuthProvider());
        return wizard;
    }

    private Object next() throws InterruptedException {
        // poll returns null when nothing arrives within 15 s, and assertNotNull turns that into a
        // failure.
        Object outcome = outcomes.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer within 15 s", outcome);
        return outcome;
    }
}
