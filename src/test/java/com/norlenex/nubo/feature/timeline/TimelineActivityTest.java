package com.norlenex.nubo.feature.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.brabevo.timeline.TimelineView;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

import java.util.Arrays;
import java.util.Collections;

import auth.AuthHeaders;
import camerastub.CameraStub;
import cloudstub.CloudState;

/** The timeline of camera 101, opened at an event as the feed opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    private static final long EVENT_5001 = 1797359400000L;

    private LaunchedApp app;

    @Before
    public void signInWithTheEventsFetched() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().account.rights.addAll(Arrays.asList("viewEvents", "viewRecordings")));
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        M2Application.getEventStore().fetchEvents(Collections.singletonList(101L));
        app.await("the events", () -> M2Application.getEventStore().isLoadedForCameras(Collections.singletonList(101L)));
    }

    @After
    public void stop() {
        M2Application.getEventStore().clear();
        app.stop();
    }

    @Test
    public void openedAtAnEventTheTimelineLoadsTheCamerasRecordingsAndAsksForThePlaybackThere() {
        Intent intent = TimelineActivity.createEventIntent(app.app, 101, EVENT_5001);
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, intent).setup();
        TimelineActivity timeline = controller.get();
        View overlay = timeline.findViewById(R.id.loading_overlay);
        app.await("the recordings and events on the timeline", () -> overlay.getVisibility() == View.GONE);
        assertTrue(requested("GET /rest/v2.2/cameras/101/recordings"));
        TimelineView player = timeline.findViewById(R.id.timeline_player);
        assertEquals(EVENT_5001, player.getCurrentTime());

        // the video surface comes up: the streamer asks the cloud where recording 7003 (at the event) plays
        TextureView video = (TextureView) player.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        app.await("the recording's stream", () -> requested("GET /rest/v2.2/cameras/101/recordings/7003/stream"));
        controller.pause();
    }

    @Test
    public void pickingATimePlaysTheRecordingFromTheCamera() throws Exception {
        CameraStub camera = CameraStub.start();
        try {
            camera.accessToken = AuthHeaders.getToken();
            CloudState.Recording recording = app.cloud.state().recordings.get(2);   // 7003 of camera 101, around event 5001
            recording.streamUrl = camera.addRecording("recordings/7003", recording.startTime, 3000);
            addPassThroughVideoDecoder();
            TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                    TimelineActivity.createEventIntent(app.app, 101, EVENT_5001)).setup().get();
            View overlay = timeline.findViewById(R.id.loading_overlay);
            app.await("the recordings and events on the timeline", () -> overlay.getVisibility() == View.GONE);
            TimelineView player = timeline.findViewById(R.id.timeline_player);
            TextureView video = (TextureView) player.getChildAt(0);
            SurfaceTexture texture = new SurfaceTexture(0);
            video.setSurfaceTexture(texture);
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);

            // the user picks the recording's first second; the timeline then follows the playback
            player.setPosition(recording.startTime + 1000);
            app.await("the playback moving the timeline on", () -> player.getCurrentTime() >= recording.startTime + 2000);
            assertTrue(camera.received("PLAY").stream().anyMatch(r -> r.target.contains("recordings/7003")));
            video.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        } finally {
            camera.stop();
            ShadowMediaCodec.clearCodecs();
        }
    }

    /** Robolectric's MediaCodec with an H.264 decoder that hands each unit on as it came. */
    private static void addPassThroughVideoDecoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in.limit(Math.min(in.limit(), in.position() + out.remaining())));
                    }
                }));
    }

    @Test
    public void anUnknownCameraClosesTheScreen() {
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                TimelineActivity.createEventIntent(app.app, 999, EVENT_5001)).create().get();
        assertTrue(timeline.isFinishing());
    }

    private boolean requested(String request) {
        synchronized (app.cloud.state()) {
            return app.cloud.state().requests.contains(request);
        }
    }
}
