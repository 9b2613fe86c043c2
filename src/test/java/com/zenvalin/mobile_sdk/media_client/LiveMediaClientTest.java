/*
 * Plays live RTSP streams from a CameraStub through MediaClient and observes the result through
 * Robolectric's media shadows. An H.264 decoder registered in ShadowMediaCodec records the units
 * it is fed for each output Surface, and an AudioTrack listener counts the bytes written as sound.
 * Setup gives the stub the access token used by open and installs client TLS before any client is
 * built. Teardown releases every client, removes the audio listener and clears the registered
 * codecs, because those shadows keep static state across tests. waitFor, Listener and
 * addH264Decoder are also used by the recording playback test.
 */
package com.zenvalin.mobile_sdk.media_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.streamer.StreamerItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import camerastub.CameraStub;

/** Live view through MediaClientBuilder...live(), against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaClientTest {
    private static final String TOKEN = "live-token";

    private CameraStub camera;
    private final List<MediaClient> clients = new ArrayList<>();
    /** What each Surface's H.264 decoder was given, by Surface. */
    private final Map<Surface, List<byte[]>> decoded = new ConcurrentHashMap<>();
    /**
     * Grows with every AudioTrack write; the mute check compares snapshots of it.
     */
    private final AtomicLong audioBytes = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener =
            (track, data, format) -> audioBytes.addAndGet(data.length);

    @Before
    public void startTheCamera() throws Exception {
        camera = CameraStub.start();
        camera.accessToken = TOKEN;
        camera.installClientTls();
        addH264Decoder(decoded);
        // The registration is static, so it must be removed in @After or it would keep counting in
        // later tests.
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void stopTheCamera() {
        for (MediaClient client : clients) client.release();
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        // Drops the H.264 decoder along with any decoder a test added, such as the AAC one.
        ShadowMediaCodec.clearCodecs();
        camera.stop();
    }

    @Test
    public void liveViewDrawsPicturesIntoTheSurfaceAndPlaysSoundUntilMuted() throws Exception {
        // SurfaceTexture(1) and SurfaceTexture(2) only serve to give distinct Surfaces; the
        // Surface object is the key under which the decoder's input is filed.
        Surface surface = new Surface(new SurfaceTexture(1));
        Listener listener = new Listener();
        MediaClient client = open(surface, camera.rtspUrl("cam/1"), listener);

        client.play();

        waitFor("the player is playing", () -> listener.states.contains(PlaybackState.Playing));
        // Passes once a unit starting with 00 00 01 and NAL type 5 has reached the decoder
        // configured for this surface.
        waitFor("a picture reaches the decoder of the surface", () -> hasIdr(decoded.get(surface)));
        assertTrue(decoded.keySet().contains(surface));
        waitFor("sound reaches the speaker", () -> audioBytes.get() > 0);

        client.muteAudio(true);
        // Writes already in flight at the moment of muting may still land, so the snapshot is
        // taken after this pause.
        Thread.sleep(300);   // what the player was writing when muted
        long muted = audioBytes.get();
        Thread.sleep(600);
        // The byte count must not change during the 600 ms while muted.
        assertEquals("no sound while muted", muted, audioBytes.get());

        client.muteAudio(false);
        waitFor("sound again once unmuted", () -> audioBytes.get() > muted);
        assertTrue("no error: " + listener.errors, listener.errors.isEmpty());
    }

    @Test
    public void twoCamerasPlayAtOnceEachIntoItsOwnSurface() throws Exception {
        Surface first = new Surface(new SurfaceTexture(1));
        Surface second = new Surface(new SurfaceTexture(2));
        Listener firstListener = new Listener();
        Listener secondListener = new Listener();
        open(first, camera.rtspUrl("cam/1"), firstListener).play();
        // The second camera is reached over the TLS transport on another path, so both transports
        // play at the same time.
        open(second, camera.rtspUrl(CameraStub.Transport.TLS, "cam/2"), secondListener).play();

        // Each client's decoder renders into its own Surface; Playing means the decoder gave out a picture.
        waitFor("both decoders set up", () -> decoded.containsKey(first) && decoded.containsKey(second));
        waitFor("both playing", () -> firstListener.states.contains(PlaybackState.Playing)
                && secondListener.states.contains(PlaybackState.Playing));
        assertTrue(firstListener.errors.isEmpty() && secondListener.errors.isEmpty());
    }

    @Test
    public void anMjpegAndAacCameraHasItsJpegPicturesDrawnAndItsAacSoundPlayed() throws Exception {
        // cam/5 is served as MJPEG video with AAC sound instead of H.264.
        camera.mjpegPaths.add("cam/5");
        camera.aacPaths.add("cam/5");
        List<byte[]> aacUnits = new CopyOnWriteArrayList<>();
        // This decoder copies each input unit into aacUnits and passes it through unchanged, so
        // the test sees the exact bytes the client fed in.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, (in, out) -> {
                    byte[] unit = new byte[in.remaining()];
                    in.get(unit);
                    aacUnits.add(unit);
                    out.put(unit);
                }));
        // With invalid data refused, a Bitmap comes only from a well-formed JPEG, so reaching
        // Playing shows that the JPEG was rebuilt correctly.
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // only a real JPEG gives a Bitmap to draw
        Listener listener = new Listener();

        open(new Surface(new SurfaceTexture(1)), camera.rtspUrl("cam/5"), listener).play();

        // Playing: the MJPEG decoder made a Bitmap of the rebuilt JPEG and posted it to the Surface.
        waitFor("a JPEG picture is drawn", () -> listener.states.contains(PlaybackState.Playing));
        waitFor("AAC frames reach the AAC decoder", () -> !aacUnits.isEmpty());
        // The first unit fed to the AAC decoder is expected to be exactly 4 bytes long.
        assertEquals("one raw AAC frame per RTP packet, without its AU header", 4, aacUnits.get(0).length);
        waitFor("sound reaches the speaker", () -> audioBytes.get() > 0);
        // The H.264 decoder was never configured, so no Surface key was ever added.
        assertTrue("no H.264 decoder in play", decoded.isEmpty());
        assertTrue("no error: " + listener.errors, listener.errors.isEmpty());
    }

    @Test
    public void aStreamTheCameraDoesNotHaveIsReportedAsNotFound() {
        // The stub answers requests for cam/9 with status 404.
        camera.failures.put("cam/9", 404);

        // build already contacts the camera, so the 404 surfaces as a MobileSdkError from open,
        // before play is ever called.
        MobileSdkError error = assertThrows(MobileSdkError.class,
                () -> open(new Surface(new SurfaceTexture(1)), camera.rtspUrl("cam/9"), new Listener()));

        assertEquals(MobileSdkError.CODE_RESOURCE_NOT_FOUND_ERROR, error.getCode());
    }

    private MediaClient open(Surface surface, String url, Listener listener) throws Exception {
        MediaClient client = new MediaClientBuilder(surface)
                .context(RuntimeEnvironment.getApplication())
                .accessToken(TOKEN)
                .rtsp(StreamerItems.live(url))
                .live()
                .streamListener(listener)
                .build();
        clients.add(client);
        return client;
    }

    /** An IDR slice as the decoder gets it: start code, then NAL type 5. */
    private static boolean hasIdr(List<byte[]> units) {
        // The list is null when no decoder has been configured for that surface yet.
        if (units == null) return false;
        for (byte[] unit : units) {
            // The unit needs at least one byte after the header. For example, 00 00 01 65 gives
            // 0x65 & 0x1F = 5, which is an IDR slice. Only the three-byte start code form is
            // matched.
            if (unit.length > 4 && unit[0] == 0 && unit[1] == 0 && unit[2] == 1 && (unit[3] & 0x1F) == 5) return true;
        }
        return false;
    }

    /** Robolectric's MediaCodec with an H.264 decoder that keeps, by output Surface, what it is given. */
    static void addH264Decoder(Map<Surface, List<byte[]>> decoded) {
        // Uses 64 KiB input and output buffers.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, new ShadowMediaCodec.CodecConfig.Codec() {
                    private Surface surface;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Kept so that process can file each unit under this Surface; a codec is
                        // configured before it takes input, so the list already exists when
                        // process runs.
                        this.surface = surface;
                        // What a real decoder reports for output to a Surface
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                        // putIfAbsent keeps the units already recorded if the same Surface is
                        // configured again.
                        decoded.putIfAbsent(surface, new CopyOnWriteArrayList<>());
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] unit = new byte[in.remaining()];
                        in.get(unit);
                        decoded.get(surface).add(unit);
                        // Copies as much as fits, so a unit longer than out.remaining() is cut at
                        // that length.
                        out.put(unit, 0, Math.min(unit.length, out.remaining()));
                    }
                }));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and, after 10 s, fails with the name of the awaited condition.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Records what a media client reports. */
    static class Listener implements MediaClient.StreamListener {
        /**
         * Copy-on-write lists, because the client calls back from its own threads while the test
         * thread reads them.
         */
        final List<PlaybackState> states = new CopyOnWriteArrayList<>();
        final List<MobileSdkError> errors = new CopyOnWriteArrayList<>();
        /**
         * Timestamps of the frames handed out through onVideoFrameReceived, in the order they
         * arrive.
         */
        final List<Long> shown = new CopyOnWriteArrayList<>();
        /**
         * Each entry is {startTimeMs, endTimeMs}, as reported by onIntervalReady.
         */
        final List<long[]> intervals = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the client's thread writes it and the test thread reads it.
         */
        volatile long bufferEnd;

        @Override
        public void onError(MobileSdkError error) {
            errors.add(error);
        }

        @Override
        public void onPlaybackStateChange(PlaybackState state) {
            states.add(state);
        }

        @Override
        public void onIntervalReady(long startTimeMs, long endTimeMs) {
            intervals.add(new long[]{startTimeMs, endTimeMs});
        }

        @Override
        public void onFrameReceived(long timestampMs) {
        }

        @Override
        public void onBufferTimeChanged(long timestampMs) {
            bufferEnd = timestampMs;
        }

        @Override
        public void onVideoFrameReceived(byte[] data, long timestampMs, int offset, int length, int width, int height) {
            shown.add(timestampMs);
        }
    }
}
