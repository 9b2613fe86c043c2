/*
 * Drives the doorbell's Wi-Fi setup through CameraServiceRetroImpl against a CameraStub that is
 * started fresh for each test. The first test reads the Wi-Fi config text, scans networks, and
 * joins a WPA2 network and then an open one. It checks both the join the stub recorded and the
 * config read back afterwards. The other test uses a wrong digest password and expects both calls
 * to fail. The await helpers turn each Rx result into a value or a completion, waiting at most 15
 * s.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import camerastub.CameraStub;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Doorbell Wi-Fi setup over its digest-protected CGI, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceRetroImplTest {
    private CameraStub camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStub.start();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void readsConfigAndNetworksThenJoinsSecuredAndOpenNetworks() {
        // Added after the stub's own networks, so it is expected last, at index 2 of the three
        // scanned.
        camera.visibleWifi.add(new CameraStub.Wifi("Cafe", "Off", 50, null));
        CameraServiceRetroImpl doorbell = new CameraServiceRetroImpl(camera.httpBaseUrl(), "admin", "admin");

        // The config comes back as key=value text, checked with contains; before any join, eth2 is
        // Disconnected.
        assertTrue(await(doorbell.getConnectedWifi()).contains("table.WLan.eth2.LinkStatus=Disconnected"));
        List<DoorbellVisibleWifi> networks = await(doorbell.scanAvailableNetworks());
        assertEquals(3, networks.size());
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals("WPA2-PSK", networks.get(0).getEncryption());
        assertEquals(80, networks.get(0).getLinkQuality());
        assertEquals("Cafe", networks.get(2).getSsid());

        // A secured join passes the encryption and the password through to the stub, which records
        // them.
        await(doorbell.setNetworkInterfaces(new WifiNetwork("Home", "WPA2-PSK", 80, "secret123")));
        assertEquals("WPA2-PSK", camera.joinedEncryption);
        assertEquals("secret123", camera.joinedPassword);
        String config = await(doorbell.getConnectedWifi());
        // The message argument prints the whole config if the check fails.
        assertTrue(config, config.contains("table.WLan.eth2.SSID=Home") && config.contains("LinkStatus=Connected"));

        await(doorbell.setNetworkInterfaces(new WifiNetwork("Cafe", "Off", 50, null)));
        assertEquals("Cafe", camera.joinedSsid);
        // The open network has a null password, and the stub records none.
        assertNull(camera.joinedPassword);
        assertTrue(await(doorbell.getConnectedWifi()).contains("LinkStatus=Connected"));
    }

    @Test
    public void wrongDigestPasswordGivesNoInterfaces() {
        CameraServiceRetroImpl doorbell = new CameraServiceRetroImpl(camera.httpBaseUrl(), "admin", "wrong");

        TestObserver<?> observer = doorbell.getNetworkInterfaces().test();
        awaitTerminal(observer);
        // With the wrong password the digest exchange fails, and the call ends with
        // IllegalStateException "Response is null" instead of emitting a list.
        observer.assertError(e -> e instanceof IllegalStateException && "Response is null".equals(e.getMessage()));

        // the doorbell refuses the Wi-Fi settings: setup fails instead of going on
        TestObserver<?> join = doorbell.setNetworkInterfaces(new WifiNetwork("Home", "WPA2-PSK", 80, "secret123")).test();
        awaitTerminal(join);
        // The observer has terminated but not completed, so it ended in an error, and the stub
        // never saw a join.
        join.assertNotComplete();
        assertNull(camera.joinedSsid);
    }

    private static <T> T await(Single<T> single) {
        TestObserver<T> observer = single.test();
        awaitTerminal(observer);
        observer.assertNoErrors();
        // assertNoErrors runs first, so an error is reported as an error rather than as an empty
        // values list.
        return observer.values().get(0);
    }

    private static void await(Completable completable) {
        TestObserver<Void> observer = completable.test();
        awaitTerminal(observer);
        observer.assertComplete();
    }

    /** Waits at most 15 s, running the main looper meanwhile (callbacks may be posted there). */
    private static void awaitTerminal(TestObserver<?> observer) {
        long end = System.currentTimeMillis() + 15_000;
        try {
            while (!observer.await(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // Rethrown as an assertion failure so that the helpers need no throws clause.
            throw new AssertionError(e);
        }
        // Fails if neither a value nor an error arrived within the 15 s.
        observer.assertTerminated();
    }
}
