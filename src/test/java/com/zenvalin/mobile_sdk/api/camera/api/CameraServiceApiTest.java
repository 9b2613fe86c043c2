/*
 * Exercises the camera LAN APIs against CameraStub servers and checks the JSON that AddCameraBody
 * serialises to. One test asks each stub for its type over CGI and for its UPnP description. It
 * then builds one add body from a MAC and another from the doorbell's network interfaces, read
 * through CameraServiceRetroImpl. The other test points CameraSniffer at a port with no listener
 * and expects an offline error. The helpers build a Retrofit CameraServiceApi for a stub, turn a
 * body into a Gson tree, and wait on Rx results while idling the main looper.
 */
package com.zenvalin.mobile_sdk.api.camera.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvalin.mobile_sdk.api.camera.model.UpnpDeviceDescription;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.network.cgi.CameraServiceRetroImpl;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferListener;

import camerastub.CameraStub;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Identifying cameras on the LAN (type CGI, UPnP description) and the body that adds them. */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceApiTest {

    @Test
    public void identifiesTwoCamerasAndBuildsTheirAddBodies() throws Exception {
        // Two servers run on separate ports, and the finally block stops both even when an
        // assertion fails.
        CameraStub ipCamera = CameraStub.start();
        CameraStub doorbell = CameraStub.start();
        try {
            ipCamera.deviceType = "IPC-HFW2431S";
            ipCamera.manufacturer = "Acme";
            ipCamera.serialNumber = "ACM0001";
            doorbell.deviceType = "DB-11";
            doorbell.manufacturer = "Bell Co";
            doorbell.macAddress = "02:aa:bb:cc:dd:ee";

            CameraServiceApi first = api(ipCamera);
            // The type endpoint answers in plain text, which is trimmed before comparing; the same
            // deviceType value also shows up as modelNumber in the UPnP description.
            assertEquals("type=IPC-HFW2431S", first.getDeviceType().execute().body().string().trim());
            UpnpDeviceDescription.Device described = first.getUpnpDeviceDescription().blockingGet().device;
            assertEquals("Acme", described.manufacturer);
            assertEquals("IPC-HFW2431S", described.modelNumber);
            assertEquals("ACM0001", described.serialNumber);

            CameraServiceApi second = api(doorbell);
            assertEquals("type=DB-11", second.getDeviceType().execute().body().string().trim());
            // The doorbell is read through the second description endpoint,
            // getUpnpAlibiDeviceDescription, and not through getUpnpDeviceDescription.
            UpnpDeviceDescription.Device other = second.getUpnpAlibiDeviceDescription().blockingGet().device;
            assertEquals("Bell Co", other.manufacturer);
            assertEquals("DB-11", other.modelNumber);

            // The IP camera is added by its MAC (as the sniffer saw it), the doorbell by its interfaces.
            JsonObject byMac = json(new AddCameraBody("Porch", 7, 42L, true,
                    AddCameraBody.newMacHardwareId("02-00-00-12-34-56")));
            assertEquals("Porch", byMac.get("name").getAsString());
            assertEquals(7, byMac.get("deviceTypeId").getAsInt());
            assertEquals(42L, byMac.get("zoneId").getAsLong());
            assertTrue(byMac.get("isPnP").getAsBoolean());
            // The MAC was given with dashes and is serialised with colons in a nested object under
            // mac, so 02-00-00-12-34-56 becomes {"mac":"02:00:00:12:34:56"}.
            assertEquals("{\"mac\":\"02:00:00:12:34:56\"}", byMac.get("hardwareId").toString());

            // getNetworkInterfaces returns an Rx stream, so it is tested through a TestObserver
            // and awaited; its first value is the interface list that the body is built from.
            TestObserver<List<DoorbellNetworkInterface>> interfaces =
                    new CameraServiceRetroImpl(doorbell.httpBaseUrl(), "admin", "admin").getNetworkInterfaces().test();
            awaitTerminal(interfaces);
            JsonObject byInterfaces = json(new AddCameraBody("Front door", 42L,
                    AddCameraBody.newNetworkFingerprintHardwareId(interfaces.values().get(0))));
            // The three-argument constructor leaves deviceTypeId at 0 and isPnP false, unlike the
            // MAC case, which sets 7 and true.
            assertEquals(0, byInterfaces.get("deviceTypeId").getAsInt());
            assertFalse(byInterfaces.get("isPnP").getAsBoolean());
            JsonObject hardwareId = byInterfaces.getAsJsonObject("hardwareId");
            // There is one entry per interface name. The stub's MAC was set in lowercase, yet eth2
            // is expected as 02:AA:BB:CC:DD:EE and eth0 as 06:AA:BB:CC:DD:EE.
            assertEquals(2, hardwareId.size());
            assertEquals("06:AA:BB:CC:DD:EE", hardwareId.get("eth0").getAsString());
            assertEquals("02:AA:BB:CC:DD:EE", hardwareId.get("eth2").getAsString());
        } finally {
            ipCamera.stop();
            doorbell.stop();
        }
    }

    @Test
    public void cameraThatDoesNotAnswerIsReportedOffline() throws Exception {
        // The sniffer asks port 80, where nothing listens on this host.
        AtomicReference<MobileSdkError> error = new AtomicReference<>();
        // Either callback counts the latch down, so a device found by mistake also ends the wait,
        // and the null-error check then fails.
        CountDownLatch done = new CountDownLatch(1);
        CameraSniffer sniffer = new CameraSniffer(RuntimeEnvironment.getApplication(), new CameraSnifferListener() {
            @Override
            public void onError(MobileSdkError e) {
                error.set(e);
                done.countDown();
            }

            @Override
            public void onFoundManually(Device device) {
                done.countDown();
            }
        }, "http://127.0.0.1/");

        // The manual search runs asynchronously; the test waits on the latch for up to 15 s.
        sniffer.searchDeviceManuallyAt("127.0.0.1");

        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertNotNull(error.get());
        assertEquals(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR, error.get().getCode());
        assertEquals("No camera answers at 127.0.0.1", error.get().getDetailMessage());
    }

    /**
     * Builds a CameraServiceApi bound to the stub's base URL with the XML content type, which the
     * description calls need in order to parse their answers.
     */
    private static CameraServiceApi api(CameraStub camera) {
        return RetrofitFactory.getRetrofit(camera.httpBaseUrl(), null, RetrofitFactory.APPLICATION_XML, 10)
                .create(CameraServiceApi.class);
    }

    private static JsonObject json(AddCameraBody body) {
        // Gson reflects on the body's fields, so these assertions fix the JSON names, such as
        // deviceTypeId and hardwareId.
        return new Gson().toJsonTree(body).getAsJsonObject();
    }

    /** Waits at most 15 s, running the main looper meanwhile (callbacks may be posted there). */
    private static void awaitTerminal(TestObserver<?> observer) throws InterruptedException {
        // Each round waits 50 ms for the observer to finish and then idles the main looper. After
        // 15 s the loop gives up, and the asserts below fail on an observer that has not finished.
        long end = System.currentTimeMillis() + 15_000;
        while (!observer.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        observer.assertComplete();
    }
}
