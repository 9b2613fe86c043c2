/*
 * Checks that an AudioLevelSocketHandler started for a camera delivers the seeded audio levels to
 * its level callback, and reports failures through its error callback. One CloudStub serves the
 * whole class. Before each test the app's server setting is pointed at the stub, the seeded
 * account logs in, and camera 101 gets twelve levels. Each test starts a handler through start()
 * and polls with await(), which runs the main looper, until the expected levels or errors have
 * arrived.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import auth.AuthHeaders;
import auth.LoginStatus;
import cloudstub.CloudStub;

/** The live audio-level stream of a camera from the cloud, signed in as the seeded user. */
@RunWith(RobolectricTestRunner.class)
public class AudioLevelSocketHandlerTest {

    // One stand-in for the class: the handler fixes its URL (and so the port) when it loads.
    private static CloudStub cloud;

    /**
     * Copy-on-write lists, because the handler's callbacks may add to them on another thread while
     * await() reads them on the test thread.
     */
    private final List<Integer> levels = new CopyOnWriteArrayList<>();
    private final List<Exception> errors = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startTheStandIn() throws Exception {
        cloud = CloudStub.start();
    }

    @AfterClass
    public static void stopTheStandIn() {
        cloud.stop();
    }

    @Before
    public void signIn() {
        // The host and port of the stub; the remaining arguments are left empty or false.
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        AtomicReference<LoginStatus> result = new AtomicReference<>();
        // Login answers through a callback, so the result is caught in an AtomicReference and
        // polled until it is set.
        M2Application.authManager().login(cloud.state().account.email, cloud.state().account.password, result::set);
        await(() -> result.get() != null);
        assertEquals(LoginStatus.LoginSuccess, result.get());
        // The stub serves requests on its own threads, so its state is changed only under its
        // lock.
        synchronized (cloud.state()) {
            // Twelve levels, 1 to 12, which the tests below expect to arrive only as 5 and 10.
            cloud.state().camera(101).device.audioLevels = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        }
    }

    @After
    public void signOut() {
        // Clears the static token so that no login carries over to the next test.
        AuthHeaders.setToken(null);
    }

    @Test
    public void everyFifthLineIsALevelAndACutBatchIsDropped() {
        AudioLevelSocketHandler handler = start(101);
        // Waits until exactly 5 and 10 have arrived and the handler's connection field has gone
        // back to null; 11 and 12 never arrive.
        await(() -> handler.connection == null && levels.size() == 2);

        assertEquals(Arrays.asList(5, 10), levels);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aRejectedTokenIsRefreshedAndTheStreamStartsAgain() {
        // Replaces the token from the login just done. The test expects the same two levels and no
        // error, so the handler must get past the rejected token by itself.
        AuthHeaders.setToken("revoked");
        start(101);
        await(() -> levels.size() == 2);

        assertEquals(Arrays.asList(5, 10), levels);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void anotherErrorAnswerIsReportedAsADisconnect() {
        // Camera 999 has no seeded entry, so the stub's answer is an error; it must reach the
        // error callback with DISCONNECTED_MESSAGE and deliver no level.
        start(999);
        await(() -> !errors.isEmpty());

        assertEquals(AudioLevelSocketHandler.DISCONNECTED_MESSAGE, errors.get(0).getMessage());
        assertTrue(levels.isEmpty());
    }

    private AudioLevelSocketHandler start(int cameraId) {
        // Each level object is reduced to its level field.
        AudioLevelSocketHandler handler = new AudioLevelSocketHandler(cameraId, level -> levels.add(level.level), errors::add);
        handler.start();
        return handler;
    }

    private static void await(BooleanSupplier condition) {
        LaunchedApp.waitFor("the condition", 10000, condition);
    }
}
