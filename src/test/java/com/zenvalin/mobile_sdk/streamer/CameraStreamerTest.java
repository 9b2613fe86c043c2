/*
 * Runs CameraStreamer under Robolectric against CloudStub and CameraStub, the way the app's
 * screens drive it. Setup starts the cloud stub, points the app's server configuration at its
 * port, logs in with a password and saves the token, then starts a camera stub that accepts that
 * token. Each test writes a camera or recording into the cloud state and calls play, which builds
 * a streamer whose listener appends callbacks to lists. It then waits with runUntil, which
 * advances the main looper until a condition holds or 10 s pass. Teardown releases the streamer,
 * drains the looper, clears shadow codecs and the token, then stops both stubs.
 */
package com.zenvalin.mobile_sdk.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer.CameraStreamerAudioStreamingState;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer.CameraStreamerPlaybackState;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer.CameraStreamerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import auth.AuthHeaders;
import auth.AuthProvider;
import camerastub.CameraStub;
import cloudstub.CloudState;
import cloudstub.CloudStub;

/**
 * CameraStreamer as the live-view dialog and the timeline drive it: the logged-in user's token,
 * the server setting's REST base, a camera's live view or recording looked up on the cloud
 * stand-in and played from the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStreamerTest {
    private CloudStub cloud;
    private CameraStub camera;
    private CameraStreamer streamer;
    /**
     * Copy-on-write lists let listener callbacks append while runUntil and the failure messages
     * iterate them, without a ConcurrentModificationException.
     */
    private final List<CameraStreamerStatus> statuses = new CopyOnWriteArrayList<>();
    private final List<CameraStreamerPlaybackState> states = new CopyOnWriteArrayList<>();
    private final List<Long> durations = new CopyOnWriteArrayList<>();
    private final List<CameraStreamerAudioStreamingState> talkStates = new CopyOnWriteArrayList<>();

    @Before
    public void logInAndStartTheStandIns() throws Exception {
        cloud = CloudStub.start();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        // The token must be saved before the camera is told to accept it below.
        M2Application.authManager().saveToken(CloudLogin.passwordLogin(cloud), false);
        camera = CameraStub.start();
        camera.accessToken = AuthHeaders.getToken();    // the camera takes the user's own token
    }

    @After
    public void stopEverything() {
        // streamer is null when a test failed before play. Release comes before the stubs stop,
        // and idling the main looper runs whatever release posted there.
        if (streamer != null) streamer.release();
        ShadowLooper.idleMainLooper();
        // Clearing codecs and the token keeps one test's decoders and login from reaching the
        // next.
        ShadowMediaCodec.clearCodecs();
        AuthHeaders.setToken(null);
        camera.stop();
        cloud.stop();
    }

    @Test
    public void theLiveViewIsLookedUpOnTheCloudAndPlaysFromTheCamera() throws Exception {
        CloudState.Device device = cloud.state().camera(101).device;
        // The cloud's device record is where the streamer finds the RTSP URL; the DESCRIBE target
        // checked below confirms it.
        device.streamUrl = camera.rtspUrl("cam/101");
        device.talkUrl = camera.talkUrl();
        // This string maps to the enum value checked after playback starts.
        device.audioStreamingMethod = "HalfDuplex";
        camera.mjpegPaths.add("cam/101");   // JPEG pictures: drawn onto the Surface without a MediaCodec

        play(StreamerItem.createItem(101));

        runUntil("the live view plays", () -> states.contains(CameraStreamerPlaybackState.Playing));
        // By the time Playing is reported, the status is already ReadyToPlay.
        assertEquals(CameraStreamerStatus.ReadyToPlay, streamer.getStatus());
        assertEquals(StreamerItemAudioStreamingMethod.HalfDuplex, streamer.getStreamerItem().getAudioStreamingMethod());
        assertTrue("DESCRIBE of the cloud's stream path",
                camera.received("DESCRIBE").stream().anyMatch(r -> r.target.startsWith("/cam/101")));
    }

    @Test
    public void aRecordingWithChunksIsPlayedFromItsMp4Files() throws Exception {
        CloudState.Recording recording = cloud.state().recordings.get(0);   // 7001 of camera 101, 3 minutes
        // The two chunks sit CHUNK_MS apart, keyed by their start times, and each URL points at
        // the camera stub.
        camera.addRecording("recordings/7001", recording.startTime, 2000);
        recording.chunks.put(recording.startTime, camera.chunkUrl("recordings/7001", 0));
        recording.chunks.put(recording.startTime + CameraStub.CHUNK_MS, camera.chunkUrl("recordings/7001", 1));

        play(StreamerItem.createItem(101, 7001));

        runUntil("the recording plays", () -> states.contains(CameraStreamerPlaybackState.Playing));
        // 180 is the 3-minute recording in seconds. Only the first reported duration is checked,
        // and an empty list would throw here.
        assertEquals("its length in seconds", List.of(180L), durations.subList(0, 1));
        assertTrue("the first chunk came from the camera",
                camera.received("GET").stream().anyMatch(r -> r.target.equals("/chunks/recordings/7001/0.mp4")));
    }

    @Test
    public void anOfflineCameraOrAnotherCamerasRecordingFailsWithoutReachingTheCamera() throws Exception {
        cloud.state().camera(101).device.streamUrl = camera.rtspUrl("cam/101");
        // The disconnected state alone makes the live view fail, even though the stream URL is
        // valid.
        cloud.state().camera(101).connectionState = "disconnected";
        play(StreamerItem.createItem(101));
        runUntil("the offline camera fails", () -> statuses.contains(CameraStreamerStatus.Failed));
        // Releasing and clearing before the second play ensures the next Failed belongs to the
        // recording. play replaces streamer, and teardown releases the new one.
        streamer.release();
        statuses.clear();

        play(StreamerItem.createItem(101, 7004));   // a recording of camera 102
        runUntil("the foreign recording fails", () -> statuses.contains(CameraStreamerStatus.Failed));

        assertFalse(statuses.contains(CameraStreamerStatus.ReadyToPlay));
        // Both failures are decided from the cloud's answers, so the camera recorded no request at
        // all.
        assertTrue("nothing asked of the camera: " + camera.received, camera.received.isEmpty());
    }

    @Test
    public void afterATalkThatFailsTheCameraIsHeardAgainAndTheUserCanTalkAgain() throws Exception {
        CameraStub unreachable = CameraStub.start();
        // Starting and then stopping a stub yields a talk URL on which nothing listens.
        unreachable.stop();
        CloudState.Device device = cloud.state().camera(101).device;
        device.streamUrl = camera.rtspUrl("cam/101");
        device.talkUrl = unreachable.talkUrl();   // nothing answers there
        device.audioStreamingMethod = "HalfDuplex";
        camera.mjpegPaths.add("cam/101");
        AtomicLong sound = new AtomicLong();
        // The listener counts bytes written to shadow AudioTracks, which measures camera audio
        // being played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
        play(StreamerItem.createItem(101));
        runUntil("the camera is heard", () -> sound.get() > 0);

        streamer.startAudioStreaming();
        runUntil("the talk fails", () -> talkStates.contains(CameraStreamerAudioStreamingState.Failed));
        // Audio must grow past the count at failure, which shows playback resumes after the failed
        // talk rather than only having played before it.
        long atFailure = sound.get();
        runUntil("the camera is heard again after the failed talk", () -> sound.get() > atFailure);

        talkStates.clear();
        streamer.startAudioStreaming();
        // There is no runUntil here, so Starting must be reported within startAudioStreaming
        // itself.
        assertTrue("a new try starts: " + talkStates, talkStates.contains(CameraStreamerAudioStreamingState.Starting));
    }

    /** What LivePlayDialog.connectStreamer and TimelineActivity.startPlayback do. */
    private void play(StreamerItem item) {
        streamer = new CameraStreamer(M2Application.getAppContext(), new Surface(new SurfaceTexture(1)));
        // The REST base is the server URL plus /rest/v2.2/.
        streamer.setProvider(new AuthProvider(), M2Application.getServerUrl() + "/rest/v2.2/");
        streamer.setCameraStreamerListener(new CameraStreamerListener() {
            @Override
            public void onAudioStreamingStateChanged(CameraStreamerAudioStreamingState state) {
                talkStates.add(state);
            }

            @Override
            public void onCurrentItemDurationChanged(long duration) {
                durations.add(duration);
            }

            // Item status and snapshots are not asserted, so those callbacks are left empty.
            @Override
            public void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status) {
            }

            @Override
            public void onPlaybackStateChanged(CameraStreamerPlaybackState state) {
                states.add(state);
            }

            @Override
            public void onSnapshotTaken(byte[] snapshot, long timeStamp) {
            }

            @Override
            public void onStatusChanged(CameraStreamerStatus status) {
                statuses.add(status);
            }
        });
        // Provider and listener are set before the item, so callbacks caused by loading it reach
        // the lists.
        streamer.setStreamerItem(item);
        streamer.setRate(1f);
    }

    /** Runs the main looper (where the MP4 player lives), 20 ms of its clock at a time, for at most 10 s. */
    private void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while the looper clock moves only when it is idled.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // The condition is checked before each round, so a condition that is already true returns
        // without idling.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("Timed out waiting for " + what + "; statuses " + statuses + ", states " + states);
            }
            // Each round moves the looper clock 20 ms and runs what is due, then sleeps 5 ms of
            // real time so work on other threads can progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
