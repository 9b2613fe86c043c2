/*
 * Runs NetworkChangeReceiver against a local CloudStub and collects the InternetConnectionEvent
 * values it posts on BusProvider.BUS. Setup points the server settings at the stub's port and
 * registers this test on the bus, so onConnectionEvent records each event; teardown unregisters
 * before stopping the stub. Each test triggers one check, through either onReceive or
 * checkConnection. It then polls with waitForEvent and reads the state code and the number of
 * pings the stub logged. The tests expect Online as state 1, Offline as 2 and ServerDown as 3.
 */
package com.norlenex.nubo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norlenex.nubo.application.M2Application;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.ServerConfiguration;
import bus.BusProvider;
import cloudstub.CloudState;
import cloudstub.CloudStub;
import events.InternetConnectionEvent;

/** The connectivity monitor: on a network change it pings the cloud and publishes Online, Offline or ServerDown. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * This is the request line as the stub records it; count compares whole entries, so the method
     * and the path must both match exactly.
     */
    private static final String PING = "GET /rest/v2.0/ping";

    private CloudStub cloud;
    private Application app;
    /**
     * Copy-on-write because events may be added from another thread while the test thread polls
     * and reads the list.
     */
    private final List<InternetConnectionEvent> posted = new CopyOnWriteArrayList<>();

    @Before
    public void pointTheServerSettingAtTheStandIn() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        // EventBus requires a @Subscribe method on any registered object, and onConnectionEvent
        // supplies it.
        BusProvider.BUS.register(this);
    }

    @After
    public void stopTheStandIn() {
        // Unregistering first keeps this instance from collecting events that are posted after the
        // test ends.
        BusProvider.BUS.unregister(this);
        cloud.stop();
    }

    @Subscribe
    public void onConnectionEvent(InternetConnectionEvent event) {
        posted.add(event);
    }

    @Test
    public void aNetworkChangeWithTheServerAnsweringPublishesOnline() throws Exception {
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitForEvent(5000));
        assertEquals(InternetConnectionEvent.Online, posted.get(0));
        assertEquals(1, NetworkChangeReceiver.getLastState());
        // Once the check is done, the connection-state stream gives the same 1 as its first value.
        assertEquals(Integer.valueOf(1), NetworkChangeReceiver.connectionStates().blockingFirst());
    }

    @Test
    public void aServerThatKeepsFailingAfterTheRetriesIsReportedDown() throws Exception {
        // Every ping now fails, so the receiver retries before giving up, which is why the wait
        // below is 15 s.
        cloud.state().setOutage(CloudState.Outage.UNAVAILABLE);

        NetworkChangeReceiver.checkConnection();

        assertTrue(waitForEvent(15000));
        assertEquals(InternetConnectionEvent.ServerDown, posted.get(0));
        assertEquals(3, NetworkChangeReceiver.getLastState());
        // Six pings are expected: the first one plus five retries, all logged before ServerDown
        // was posted.
        assertEquals("a ping and 5 retries", 6, count(PING));
    }

    @Test
    public void withoutANetworkThePhoneIsOfflineAndNothingIsPinged() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the receiver decides Offline by itself without asking the cloud.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        NetworkChangeReceiver.checkConnection();

        assertTrue(waitForEvent(1000));
        assertEquals(InternetConnectionEvent.Offline, posted.get(0));
        assertEquals(2, NetworkChangeReceiver.getLastState());
        assertEquals(0, count(PING));
    }

    @Test
    public void aReceiverWithAListenerOnlyTellsTheListener() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        // With a listener, the receiver only reports the change: the listener runs once, no ping
        // is sent and nothing is posted.
        new NetworkChangeReceiver(changes::incrementAndGet)
                .onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(1, changes.get());
        // Gives any background ping time to reach the stub before the count is checked.
        Thread.sleep(500);
        assertEquals(0, count(PING));
        assertTrue(posted.isEmpty());
    }

    private int count(String request) {
        // Locks the shared state while counting, so the frequency is taken from a consistent list
        // for as long as writers lock the same object.
        synchronized (cloud.state()) {
            return java.util.Collections.frequency(cloud.state().requests, request);
        }
    }

    /**
     * Returns true as soon as one event is recorded and false after the timeout. Idling the main
     * looper on each round runs anything posted there, which may include the event post itself.
     */
    private boolean waitForEvent(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!posted.isEmpty()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
