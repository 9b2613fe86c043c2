/*
 * Plays a recorded clip from a CameraStub through MediaClient and checks play, pause, resume, seek
 * and end of stream from what the shared Listener records. The EndOfStreamMediaCodec shadow makes
 * the decoder refuse input after an end-of-stream buffer until it is flushed. The H.264 decoder
 * from LiveMediaClientTest records what it is fed. One client is built per test; @After releases
 * it and clears the registered codecs.
 */
package com.zenvalin.mobile_sdk.media_client;

import static com.zenvalin.mobile_sdk.media_client.LiveMediaClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zenvalin.mobile_sdk.media_client.LiveMediaClientTest.Listener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.streamer.StreamerItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import camerastub.CameraStub;

/** Recording playback through MediaClientBuilder...recording(), against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndOfStreamMediaCodec.class)
public class PlaybackMediaClientTest {
    /**
     * Start of the recording in epoch milliseconds; every picture timestamp below is START plus an
     * offset.
     */
    private static final long START = 1_700_000_000_000L;
    private static final long LENGTH = 3_000;
    /**
     * With one picture every 100 ms over 3000 ms, the pictures sit at START+0 through START+2900,
     * so the last one is 100 ms before the end.
     */
    private static final long LAST_PICTURE = START + LENGTH - 100;   // one picture every 100 ms

    private CameraStub camera;
    private MediaClient client;
    private final Map<Surface, List<byte[]>> decoded = new ConcurrentHashMap<>();

    @Before
    public void startTheCamera() throws Exception {
        camera = CameraStub.start();
        camera.accessToken = "rec-token";
        LiveMediaClientTest.addH264Decoder(decoded);
    }

    @After
    public void stopTheCamera() {
        if (client != null) client.release();
        ShadowMediaCodec.clearCodecs();
        camera.stop();
    }

    @Test
    public void aRecordingPlaysPausesResumesSeeksAndEndsWithTheCamerasBye() throws Exception {
        // The stub serves a 3000 ms recording from START under this path and returns the URL to
        // stream.
        String url = camera.addRecording("recordings/7", START, LENGTH);
        Listener listener = new Listener();
        client = new MediaClientBuilder(new Surface(new SurfaceTexture(1)))
                .context(RuntimeEnvironment.getApplication())
                .accessToken("rec-token")
                .rtsp(StreamerItems.recording(url, START, START + LENGTH))
                .recording()
                .streamListener(listener)
                .build();

        client.play();

        // The camera's RTCP BYE ends the stream: the whole clip is in the buffer.
        waitFor("the end of the stream", () -> hasInterval(listener, START, LAST_PICTURE));
        // The buffer ends at the last picture's timestamp and not at START + LENGTH.
        assertEquals(LAST_PICTURE, client.getBufferEndTimestampMs());
        waitFor("pictures shown", () -> !listener.shown.isEmpty());
        // Playback begins with the picture at START, offset 0.
        assertEquals(START, (long) listener.shown.get(0));

        client.pause();
        waitFor("paused", () -> last(listener.states) == PlaybackState.Paused);
        // Lets a frame already in flight at pause time arrive before the count is taken.
        Thread.sleep(200);
        int shownWhenPaused = listener.shown.size();
        Thread.sleep(500);
        assertEquals("nothing shown while paused", shownWhenPaused, listener.shown.size());

        client.resume();
        waitFor("pictures again once resumed", () -> listener.shown.size() > shownWhenPaused);
        // After resuming, the position is still under 1.5 s into the clip, so the jump below
        // really moves forward.
        assertTrue("still before the seek target", client.getCurrentTimestamp() < START + 1_500);

        // The argument is an offset from the start of the clip, so 2_000 maps to START + 2000.
        client.jumpTo(2_000);
        waitFor("the picture at 2 s", () -> listener.shown.contains(START + 2_000));
        // No picture from START+1500 up to, but not including, START+2000 may have been shown;
        // pictures before that range or at the target and after it are allowed.
        for (long shown : listener.shown) {
            assertTrue("skipped, not shown: " + shown, shown < START + 1_500 || shown >= START + 2_000);
        }

        waitFor("the last picture", () -> listener.shown.contains(LAST_PICTURE));
        // After the last picture the player turns Off, and the current timestamp stays at
        // LAST_PICTURE.
        waitFor("the player stops at the end", () -> last(listener.states) == PlaybackState.Off);
        assertEquals(LAST_PICTURE, client.getCurrentTimestamp());
        assertTrue("no error: " + listener.errors, listener.errors.isEmpty());
    }

    private static boolean hasInterval(Listener listener, long start, long end) {
        for (long[] interval : listener.intervals) {
            // Only an exact pair of start and end matches.
            if (interval[0] == start && interval[1] == end) return true;
        }
        return false;
    }

    private static <T> T last(List<T> list) {
        // Copies first so that an append from the client thread cannot change the size between the
        // empty check and get. An empty list gives null, which never equals a state.
        List<T> copy = new ArrayList<>(list);
        return copy.isEmpty() ? null : copy.get(copy.size() - 1);
    }
}
