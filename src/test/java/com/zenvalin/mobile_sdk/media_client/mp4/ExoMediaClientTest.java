package com.zenvalin.mobile_sdk.media_client.mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.MediaClientBuilder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.streamer.StreamerItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import camerastub.CameraStub;

/** Recording playback from MP4 chunks through MediaClientBuilder...mp4() (ExoMediaClient), chunks served by the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExoMediaClientTest {
    /**
     * Absolute epoch milliseconds. The chunk map keys and the chunked range use it, while jumpTo
     * and getCurrentTimestamp take offsets from it: jumpTo(1500) must land between 1500 and 2000
     * in a recording of 2000 ms.
     */
    private static final long START = 1_700_000_000_000L;

    private CameraStub camera;
    private MediaClient client;
    /**
     * The listener appends to this list, and the tests read it, clear it and print it. A
     * copy-on-write list lets contains and toString iterate while an append happens.
     */
    private final List<PlaybackState> states = new CopyOnWriteArrayList<>();

    @Before
    public void startTheCamera() throws Exception {
        camera = CameraStub.start();
    }

    @After
    public void stopTheCamera() {
        // Only a test that opened a client has one to release. Idling the main looper afterwards
        // runs whatever the release posted there before the camera goes away.
        if (client != null) {
            client.release();
            ShadowLooper.idleMainLooper();
        }
        // Without these two clears, the stub decoder and ExoPlayer's cached view of it would carry
        // over into the next test.
        ShadowMediaCodec.clearCodecs();
        MediaCodecUtil.clearDecoderInfoCache();     // ExoPlayer keeps what it found in a static cache
        camera.stop();
    }

    @Test
    public void aRecordingPlaysFromItsChunksSeeksIntoTheSecondAndEnds() throws Exception {
        // Two chunks, index 0 at START and index 1 at START + CHUNK_MS, cover the 2000 ms
        // recording.
        camera.addRecording("recordings/7", START, 2000);
        AtomicInteger decoded = addAvcDecoder();
        open(Map.of(START, camera.chunkUrl("recordings/7", 0),
                START + CameraStub.CHUNK_MS, camera.chunkUrl("recordings/7", 1)));
        // asked before the main thread has made the player
        assertEquals(0, client.getCurrentTimestamp());
        // The client must answer 0 for both positions rather than fail before the player exists.
        assertEquals(0, client.getBufferEndTimestampMs());

        client.play();
        runUntil("the first chunk plays", () -> states.contains(PlaybackState.Playing));
        // 1500 ms is an offset into the second chunk, so a correct seek needs chunk 1 to be
        // fetched.
        client.jumpTo(1500);
        runUntil("the seek lands in the second chunk", () -> client.getCurrentTimestamp() >= 1500);
        assertTrue("position " + client.getCurrentTimestamp(), client.getCurrentTimestamp() < 2000);
        runUntil("the recording ends", () -> states.contains(PlaybackState.Ended));

        // The recording must reach Ended with no Error along the way, and the stub decoder must
        // have received at least one non-empty input.
        assertFalse(states.contains(PlaybackState.Error));
        assertTrue("pictures reached the video decoder", decoded.get() > 0);
        // The chunk with index 1 of recordings/7 is requested at this path, which shows that the
        // seek made the client fetch the second chunk.
        assertTrue("the second chunk was fetched from the camera",
                camera.received("GET").stream().anyMatch(r -> r.target.equals("/chunks/recordings/7/1.mp4")));
    }

    @Test
    public void whilePausedFramesStepByTheVideosFrameRate() throws Exception {
        camera.addRecording("recordings/7", START, 2000);
        addAvcDecoder();
        open(Map.of(START, camera.chunkUrl("recordings/7", 0),
                START + CameraStub.CHUNK_MS, camera.chunkUrl("recordings/7", 1)));
        client.play();
        runUntil("the first chunk plays", () -> states.contains(PlaybackState.Playing));

        client.pause();
        // Each clear before a seek or step leaves only the states caused by that action, so
        // shownPausedAt cannot match on a Buffering or Paused left over from earlier.
        states.clear();
        client.jumpTo(500);
        runUntil("paused at 500 ms", () -> shownPausedAt(500));
        states.clear();
        client.stepBy(3);       // 10 pictures a second: 100 ms each
        runUntil("three frames on", () -> shownPausedAt(800));
        states.clear();
        client.stepBy(-1);
        runUntil("one frame back", () -> shownPausedAt(700));
    }

    @Test
    public void aChunkTheCameraDoesNotHaveEndsPlaybackInError() throws Exception {
        // Chunk index 5 of a 1000 ms recording does not exist on the camera. No decoder is added,
        // because playback has to fail on the fetch before it plays.
        camera.addRecording("recordings/7", START, 1000);
        open(Map.of(START, camera.chunkUrl("recordings/7", 5)));

        client.play();
        runUntil("the player reports the missing chunk", () -> states.contains(PlaybackState.Error));

        assertFalse(states.contains(PlaybackState.Playing));
    }

    /** The player sought (Buffering) and is ready again, paused (its picture, hence its frame rate, known) at offsetMs. */
    private boolean shownPausedAt(long offsetMs) {
        // Three checks must all hold: the position matches exactly, a Buffering was seen since the
        // last clear, and the latest state is Paused.
        return client.getCurrentTimestamp() == offsetMs && states.contains(PlaybackState.Buffering)
                && states.get(states.size() - 1) == PlaybackState.Paused;
    }

    /** An H.264 decoder in the device's codec list (Robolectric's has none), counting the pictures it is given. */
    private static AtomicInteger addAvcDecoder() {
        // A single Baseline profile entry at level 3.1, advertised for 1920x1080 with flexible YUV
        // 4:2:0 output, is enough for ExoPlayer to choose this decoder for the AVC test streams.
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("stub.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        MediaCodecUtil.clearDecoderInfoCache();     // else ExoPlayer answers from what an earlier test found
        AtomicInteger count = new AtomicInteger();
        // The stub has 64 KiB input and output buffers. It copies each input unchanged to its
        // output, and it counts only non-empty inputs, so the counter reports how many pictures
        // reached the decoder.
        ShadowMediaCodec.addDecoder("stub.avc.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> {
                    if (in.remaining() > 0) count.incrementAndGet();
                    out.put(in);
                }));
        return count;
    }

    private void open(Map<Long, String> chunks) throws Exception {
        // A Surface on a SurfaceTexture gives the builder a Surface object under Robolectric. The
        // chunked item spans START to START + 2000, and the TreeMap orders the chunks by start
        // time.
        client = new MediaClientBuilder(new Surface(new SurfaceTexture(1)))
                .context(RuntimeEnvironment.getApplication())
                .accessToken("token")
                .mp4(StreamerItems.chunked(START, START + 2000, new TreeMap<>(chunks)))
                .streamListener(new MediaClient.StreamListener() {
                    @Override
                    public void onError(MobileSdkError error) {
                    }

                    @Override
                    public void onPlaybackStateChange(PlaybackState state) {
                        // This is the only callback the tests check. Every state change is
                        // recorded in arrival order, so states.get(size - 1) is the latest one.
                        states.add(state);
                    }

                    @Override
                    public void onIntervalReady(long startTimeMs, long endTimeMs) {
                    }

                    @Override
                    public void onFrameReceived(long timestampMs) {
                    }

                    @Override
                    public void onBufferTimeChanged(long timestampMs) {
                    }

                    @Override
                    public void onVideoFrameReceived(byte[] data, long timestampMs, int offset, int length, int width, int height) {
                    }
                })
                .build();
    }

    /** Runs the main looper (where the player lives), 20 ms of its clock at a time, for at most 10 s. */
    private void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured in wall-clock time. The loop advances the main looper's clock
        // by 20 ms per pass, and the 5 ms sleep gives work on other threads time to move forward
        // between passes.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("Timed out waiting for " + what + "; states " + states);
            Thread.sleep(5);
        }
    }
}
