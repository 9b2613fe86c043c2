package com.zenvalin.mobile_sdk.media_client.rtsp;

import static org.junit.Assert.assertEquals;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.util.Brand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import camerastub.CameraStub;

/** Frame by frame through a paused recording: NEXT_FRAME and PREV_FRAME against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRtspControllerTest {
    private static final long START = 1_700_000_000_000L;

    private CameraStub camera;
    private PlaybackRtspController controller;

    @Before
    public void startTheCamera() throws Exception {
        camera = CameraStub.start();
        camera.accessToken = "step-token";
    }

    @After
    public void stopTheCamera() {
        if (controller != null) controller.disconnect();
        camera.stop();
    }

    @Test
    public void stepsOnePictureForwardAndBackInAPausedRecording() throws Exception {
        String url = camera.addRecording("recordings/8", START, 10_000);
        // Connected (DESCRIBE, SETUP) as StreamControllerProvider does for an rtspHttp:// URL; not playing.
        controller = new PlaybackRtspController(
                new RtspOverHttpClientConnection(new URI(url.replace("rtspHttp://", "http://")), "step-token"),
                1920, 1080, false, true, Brand.Cameramanager, "0");
        controller.setReadFrameTimeout(5_000);

        // Frame times count from the first packet received, so the steps show as differences.
        controller.nextFrame();
        long first = nextPicture();
        controller.nextFrame();
        assertEquals("one picture (100 ms) on", first + 100, nextPicture());
        controller.nextFrame();
        assertEquals(first + 200, nextPicture());
        controller.prevFrame();
        assertEquals("one picture back", first + 100, nextPicture());
    }

    /** The timestamp of the next picture the camera sends (parameter sets are skipped). */
    private long nextPicture() throws MobileSdkError {
        while (true) {
            Frame frame = controller.getNextFrame();
            if (frame instanceof H264Frame && ((H264Frame) frame).getNalUnitType() == H264Frame.NalUnitType.IDR_SLICE) {
                return frame.getTimestamp();
            }
        }
    }
}
