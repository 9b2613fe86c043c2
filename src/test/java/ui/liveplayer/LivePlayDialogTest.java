/*
 * Opens the live view dialog through HomeActivity against a CloudStub and a CameraStub and checks
 * playing, pausing, retrying and which controls show. Setup points camera 101's stream URL at the
 * camera's HTTP tunnel URL for cam/101 and registers a MediaCodec decoder for H.264 that copies
 * input to output. The cloud records each request as a line, and the tests count GET .../stream
 * lines to tell how often the player looked up the stream. Teardown dismisses the dialog, closes
 * HomeStart, clears the codecs and the token, then stops both servers.
 */
package ui.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlenex.nubo.HomeStart;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

import auth.AuthHeaders;
import camerastub.CameraStub;
import cloudstub.CloudStub;

/** The live view of the seeded Front door (101), opened from its dashboard row, played from the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayDialogTest {

    private CloudStub cloud;
    private CameraStub camera;
    private HomeStart start;
    private LivePlayDialog dialog;

    @Before
    public void startTheStandIns() throws Exception {
        cloud = CloudStub.start();
        camera = CameraStub.start();
        // rtspUrl(path) gives the HTTP-tunnel form on the camera's plain port.
        cloud.state().camera(101).device.streamUrl = camera.rtspUrl("cam/101");
        cloud.state().camera(101).device.audioStreamingMethod = "HalfDuplex";
        // Robolectric's MediaCodec as the H.264 decoder of the camera's stream: it passes the data on
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies the whole input buffer to the output; each buffer holds 64 KiB as
                        // CodecConfig sets.
                        out.put(in);
                    }
                }));
        // Built after the codec and stream URL are set up.
        start = new HomeStart(cloud);
    }

    @After
    public void stopTheStandIns() {
        if (dialog != null) {
            dialog.onSaveInstanceState();
            dialog.dismiss();
        }
        start.close();
        // Drains the main looper so tasks posted by dismiss and close run before codecs, token and
        // servers go away.
        ShadowLooper.idleMainLooper();
        ShadowMediaCodec.clearCodecs();
        // Clears the static token from sign-in, which openLiveView copied to the camera.
        AuthHeaders.setToken(null);
        camera.stop();
        cloud.stop();
    }

    @Test
    public void theStreamPlaysPausesAndResumes() throws Exception {
        openLiveView();

        // waitFor polls until the dialog plays with the stop button shown; the DESCRIBE check then
        // shows the request reached cam/101.
        HomeStart.waitFor("playing", () -> dialog.isPlaying() && visible(R.id.stop_button));
        assertTrue(camera.received("DESCRIBE").stream().anyMatch(r -> r.target.startsWith("/cam/101")));
        assertEquals("Front door", ((TextView) dialog.findViewById(R.id.camera_name)).getText().toString());

        dialog.findViewById(R.id.stop_button).performClick();
        HomeStart.waitFor("paused", () -> !dialog.isPlaying() && visible(R.id.play_button));

        dialog.findViewById(R.id.play_button).performClick();
        HomeStart.waitFor("playing again", () -> dialog.isPlaying() && visible(R.id.stop_button));
        // Resuming looks up the stream again: two GET .../stream requests, one per start.
        assertEquals(2, streamLookups());
        assertEquals("unpaid: no talking", View.GONE, dialog.findViewById(R.id.talk_button).getVisibility());
        assertEquals("no PTZ camera", View.GONE, dialog.findViewById(R.id.ptz_controls).getVisibility());
    }

    @Test
    public void withAPaidPlanAndAPtzCameraTalkAndPtzAreOffered() throws Exception {
        // Plan, PTZ abilities and the controlCamera right are all set before opening, so the
        // dialog sees them from the start.
        cloud.state().setPlan("Premium", 4, 30);
        JsonObject ptz = new JsonObject();
        ptz.addProperty("panTilt", true);
        ptz.addProperty("zoom", true);
        cloud.state().camera(101).device.ptz = ptz;
        cloud.state().account.rights.add("controlCamera");

        openLiveView();

        HomeStart.waitFor("talk and PTZ shown", () -> visible(R.id.talk_button) && visible(R.id.ptz_controls));
    }

    @Test
    public void aStreamErrorIsRetriedOnceThenShown() throws Exception {
        // The stream URL is removed after the dialog shows but before its surface exists, so the
        // lookup that follows gets no URL.
        openLiveView("Front door", () -> cloud.state().camera(101).device.streamUrl = null);

        HomeStart.waitFor("error shown", () -> visible(R.id.play_button) && errorShown());
        // Half a second of real time, then an idle, so a second retry would have been counted
        // before the check.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The first lookup plus one retry, and no more.
        assertEquals("one automatic retry", 2, streamLookups());
        assertEquals(false, dialog.isPlaying());
    }

    /**
     * With native graphics the Surface over the test's SurfaceTexture is not valid here, so drawing
     * 102's JPEG pictures fails once its stream is open: the player reports an error state and an error.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStreamThatFailsOnceOpenIsRetriedOnceThenTheErrorStays() throws Exception {
        // Both fields of camera 102 change under the state's lock.
        synchronized (cloud.state()) {
            cloud.state().camera(102).connectionState = "connected";
            cloud.state().camera(102).device.streamUrl = camera.rtspUrl("cam/102");
        }
        // cam/102 serves JPEG pictures, the ones that fail to draw with native graphics.
        camera.mjpegPaths.add("cam/102");

        openLiveView("Garden");

        HomeStart.waitFor("error shown", () -> visible(R.id.play_button) && errorShown());
        // For two seconds the looper is idled every 20 ms, so any retry posted later runs before
        // the count.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // streamLookups(102) counts only the Garden camera's requests.
        assertEquals("one automatic retry", 2, streamLookups(102));
        assertTrue("the error stays", visible(R.id.play_button) && errorShown());
    }

    private void openLiveView() throws Exception {
        openLiveView("Front door");
    }

    private void openLiveView(String cameraName) throws Exception {
        openLiveView(cameraName, () -> { });
    }

    /** The row's full-screen button opens the dialog; its video surface then becomes available, as the window would make it. */
    private void openLiveView(String cameraName, Runnable beforeTheSurface) throws Exception {
        HomeActivity home = start.openHome();
        // The camera's tunnel then accepts only the signed-in user's token.
        camera.accessToken = AuthHeaders.getToken();    // the camera takes the user's own token
        HomeStart.waitFor("camera row", () -> HomeStart.cameraRow(home, cameraName) != null);
        HomeStart.cameraRow(home, cameraName).findViewById(R.id.full_screen_view).performClick();
        HomeStart.waitFor("live view", () -> ShadowDialog.getLatestDialog() instanceof LivePlayDialog
                && ShadowDialog.getLatestDialog().isShowing());
        dialog = (LivePlayDialog) ShadowDialog.getLatestDialog();
        // Runs the hook after the dialog shows but before its surface exists.
        beforeTheSurface.run();
        VideoTextureView video = dialog.findViewById(R.id.video_view);
        // Robolectric makes no surface by itself, so the listener is called by hand with a 640 by
        // 360 texture.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 640, 360);
    }

    private boolean visible(int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean errorShown() {
        TextView messages = dialog.findViewById(R.id.message_container);
        // The error counts only when the message view is visible and shows exactly
        // VideoNotAvailableError.
        return messages.getVisibility() == View.VISIBLE
                && dialog.getContext().getString(R.string.VideoNotAvailableError).equals(messages.getText().toString());
    }

    private long streamLookups() {
        return streamLookups(101);
    }

    private long streamLookups(long cameraId) {
        // Counts exact request lines as the cloud records them: method and this camera's stream
        // path.
        return cloud.state().requests.stream().filter(("GET /rest/v2.2/cameras/" + cameraId + "/stream")::equals).count();
    }
}
