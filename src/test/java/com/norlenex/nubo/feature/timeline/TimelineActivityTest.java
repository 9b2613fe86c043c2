/*
 * Drives TimelineActivity for camera 101, opened at a fixed event under Robolectric against the
 * CloudStub; two tests add a CameraStub that serves recording 7003. Setup signs in, waits for the
 * user's rights and fetches camera 101's events. openAtTheEventWithTheVideo builds the activity,
 * waits for the loading overlay to go and gives the player's TextureView a SurfaceTexture, after
 * which the player requests a recording's stream. The tests then pick a time, drag the recording
 * axis, tap a calendar day, use the speed menu and snapshot, or long-press an event, and check
 * cloud requests, player time, views and saved media.
 */
package com.norlenex.nubo.feature.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.brabevo.timeline.TimelineView;
import com.brabevo.timeline.calendar.MonthPageView;
import com.cm.timeline.timeline.RecordingPickerView;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.widgets.TimelineButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import auth.AuthHeaders;
import camerastub.CameraStub;
import cloudstub.CloudState;

/** The timeline of camera 101, opened at an event as the feed opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    /**
     * The event's timestamp in milliseconds, used as it is by every test.
     */
    private static final long EVENT_5001 = 1797359400000L;

    private LaunchedApp app;

    @Before
    public void signInWithTheEventsFetched() throws Exception {
        app = LaunchedApp.launch();
        app.await("the user's rights", () -> M2Application.getUserRightsManager().getConfig() != null);
        // Events are fetched and awaited before any test builds the timeline.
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
        // The overlay going means the recordings and events are on the timeline.
        app.await("the recordings and events on the timeline", () -> overlay.getVisibility() == View.GONE);
        assertTrue(requested("GET /rest/v2.2/cameras/101/recordings"));
        TimelineView player = timeline.findViewById(R.id.timeline_player);
        // The player opens exactly at the event's time.
        assertEquals(EVENT_5001, player.getCurrentTime());

        // the video surface comes up: the streamer asks the cloud where recording 7003 (at the event) plays
        TextureView video = (TextureView) player.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        // The texture is set on the view before the listener is called, so later getSurfaceTexture
        // calls return it.
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        app.await("the recording's stream", () -> requested("GET /rest/v2.2/cameras/101/recordings/7003/stream"));
        controller.pause();
    }

    @Test
    public void pickingATimePlaysTheRecordingFromTheCamera() throws Exception {
        CameraStub camera = CameraStub.start();
        try {
            // Served before the timeline opens, so the recording's stream URL already points at
            // the camera stub.
            CloudState.Recording recording = serveRecording7003(camera);
            TimelineActivity timeline = openAtTheEventWithTheVideo();
            TimelineView player = timeline.findViewById(R.id.timeline_player);
            TextureView video = (TextureView) player.getChildAt(0);

            // the user picks the recording's first second; the timeline then follows the playback
            player.setPosition(recording.startTime + 1000);
            // A time at least two seconds past the start means playback moved on by at least a
            // second from the picked point; otherwise await fails.
            app.await("the playback moving the timeline on", () -> player.getCurrentTime() >= recording.startTime + 2000);
            // The camera must have received a PLAY request for recording 7003.
            assertTrue(camera.received("PLAY").stream().anyMatch(r -> r.target.contains("recordings/7003")));
            // Destroys the surface so the video stops before the camera stub is stopped in
            // finally.
            video.getSurfaceTextureListener().onSurfaceTextureDestroyed(video.getSurfaceTexture());
        } finally {
            camera.stop();
            // Removes the decoder that serveRecording7003 added, so it does not carry into other
            // tests.
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void draggingTheAxisToAnotherRecordingPlaysIt() {
        TimelineActivity timeline = openAtTheEventWithTheVideo();
        TimelineView player = timeline.findViewById(R.id.timeline_player);
        TextureView video = (TextureView) player.getChildAt(0);
        // The first stream request is awaited before zooming, so the drag starts from a settled
        // player.
        app.await("the recording's stream", () -> requested("GET /rest/v2.2/cameras/101/recordings/7003/stream"));

        // opened at 15 minutes a screen; out, out and in again make it the hour a screen the drag below counts on
        timeline.findViewById(R.id.zoom_out_button).performClick();
        timeline.findViewById(R.id.zoom_out_button).performClick();
        timeline.findViewById(R.id.zoom_in_button).performClick();
        // Advances the main looper by a second of time so the zoom settles before the axis is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecordingPickerView axis = timeline.findViewById(R.id.recording_picker);
        // Axis and player must agree within a minute before the drag.
        assertTrue("the axis at the player's time", Math.abs(axis.getCurrentTimestamp() - player.getCurrentTime()) < 60_000);

        // the finger drags the axis up by the screens between the event and recording 7002, rests there (no fling) and lifts
        long target = app.cloud.state().recordings.get(1).startTime + 90_000;
        // Pixels to drag are the time gap times the axis height over one hour, because one axis
        // height spans an hour after the zoom; for a 1000 px axis and a target 30 minutes before
        // the current time, distance is 500 px.
        float distance = (axis.getCurrentTimestamp() - target) * axis.getHeight() / (float) TimeUnit.HOURS.toMillis(1);
        long down = SystemClock.uptimeMillis();
        float x = axis.getWidth() / 2f;
        // The finger starts at the bottom edge, so the upward drag fits on the axis.
        float y = axis.getHeight() - 1f;
        axis.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves 100 ms apart: the first 25 cover the distance evenly, the last five stay
        // put, so the finger is at rest when it lifts and no fling follows.
        for (int step = 1; step <= 30; step++) {
            axis.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * step, MotionEvent.ACTION_MOVE, x, y - distance * Math.min(step, 25) / 25, 0));
        }
        // Lifts at the end position, 3100 ms after the finger went down.
        axis.dispatchTouchEvent(MotionEvent.obtain(down, down + 3100, MotionEvent.ACTION_UP, x, y - distance, 0));
        // The player must land within a minute of the time dragged to.
        assertTrue("the player at the time dragged to", Math.abs(player.getCurrentTime() - target) < 60_000);
        app.await("the stream of recording 7002", () -> requested("GET /rest/v2.2/cameras/101/recordings/7002/stream"));
        video.getSurfaceTextureListener().onSurfaceTextureDestroyed(video.getSurfaceTexture());
    }

    @Test
    public void pickingAnotherDayInTheCalendarPlaysThatDaysFirstRecording() {
        TimelineActivity timeline = openAtTheEventWithTheVideo();
        TimelineView player = timeline.findViewById(R.id.timeline_player);
        TextureView video = (TextureView) player.getChildAt(0);

        // the calendar opens at the event's day (15 December); the user taps 14 December, the day of recordings 7001 and 7002
        View calendarButton = timeline.findViewById(R.id.calendar_button);
        calendarButton.performClick();
        ViewPager months = timeline.findViewById(R.id.pager_calendar_picker);
        // Waits until the calendar shows and its December page is laid out with a width, which
        // tapDay needs.
        app.await("the calendar's December", () -> months.isShown() && december(months) != null && december(months).getWidth() > 0);
        // the months shown fill the calendar's width, even where the range has fewer months than a page holds
        int shown = 0;
        for (int i = 0; i < months.getChildCount(); i++) {
            View page = months.getChildAt(i);
            // Each page counts the part of it inside the visible window from scrollX to scrollX
            // plus width, never below zero; a page spanning 900 to 1500 px with scrollX 0 and
            // width 1080 adds 180.
            shown += Math.max(0, Math.min(page.getRight(), months.getScrollX() + months.getWidth()) - Math.max(page.getLeft(), months.getScrollX()));
        }
        assertEquals(months.getWidth(), shown);
        tapDay(december(months), 14);
        app.await("the stream of the day's first recording", () -> requested("GET /rest/v2.2/cameras/101/recordings/7001/stream"));
        // Checked as an exact time, unlike the drag test's one-minute margin.
        assertEquals(1797232740000L, player.getCurrentTime());
        // Picking a day closes the calendar and clears the button's selected state.
        assertFalse(months.isShown());
        assertFalse(calendarButton.isSelected());
        video.getSurfaceTextureListener().onSurfaceTextureDestroyed(video.getSurfaceTexture());
    }

    @Test
    public void whilePlayingTheSpeedMenuSetsTwoTimesAndTheSnapshotButtonSavesThePictureOnceStorageIsAllowed() throws Exception {
        CameraStub camera = CameraStub.start();
        try {
            CloudState.Recording recording = serveRecording7003(camera);
            TimelineActivity timeline = openAtTheEventWithTheVideo();
            TimelineView player = timeline.findViewById(R.id.timeline_player);
            // Playback from a second into the recording is what enables the speed and snapshot
            // controls.
            player.setPosition(recording.startTime + 1000);
            TimelineButton speed = timeline.findViewById(R.id.speed_button);
            View snapshot = timeline.findViewById(R.id.snapshot_button);
            app.await("the playing recording's controls", () -> speed.isEnabled() && snapshot.isEnabled());

            // the speed button opens the speed menu; 2x closes it and labels the speed buttons
            speed.performClick();
            View menu = timeline.findViewById(R.id.speed_menu);
            assertEquals(View.VISIBLE, menu.getVisibility());
            timeline.findViewById(R.id.speed_2).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            assertEquals("2x", speed.iconTextView.getText().toString());
            assertEquals("2x", ((TimelineButton) timeline.findViewById(R.id.fullscreen_speed_button)).iconTextView.getText().toString());

            // without the storage permission the snapshot button asks for it and saves nothing
            ShadowContentResolver media = shadowOf(app.app.getContentResolver());
            snapshot.performClick();
            // Without the permission a dialog shows and nothing is inserted.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(media.getInsertStatements().isEmpty());
            ShadowDialog.getLatestDialog().dismiss();

            // allowed, it writes the picture as a JPEG into Pictures, named after the camera and the time
            shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Sets the insert id so the new row's URI is the one registered below, and the JPEG
            // bytes written there land in written.
            media.setNextDatabaseIdForInserts(0);
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
            snapshot.performClick();
            // The first insert is the snapshot's row.
            ContentValues saved = media.getInsertStatements().get(0).getContentValues();
            assertEquals(Environment.DIRECTORY_PICTURES, saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
            String name = saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
            // Only the prefix and the .jpg ending are checked, not the full time in the name.
            assertTrue(name, name.startsWith("Front door 2026-12-") && name.endsWith(".jpg"));
            // the JPEG's start; its pixels are blank: Robolectric's TextureView has no layer the decoded frames reach
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(written.toByteArray(), 2));
            TextureView video = (TextureView) player.getChildAt(0);
            video.getSurfaceTextureListener().onSurfaceTextureDestroyed(video.getSurfaceTexture());
        } finally {
            camera.stop();
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void longPressingAnEventOnTheAxisPeeksAtItsSnapshot() {
        TimelineActivity timeline = openAtTheEventWithTheVideo();
        RecordingPickerView axis = timeline.findViewById(R.id.recording_picker);
        // Robolectric draws no frames: one drawn here places the axis's event boxes (96 dp wide from 76 dp) for the touch
        axis.draw(new Canvas(Bitmap.createBitmap(axis.getWidth(), axis.getHeight(), Bitmap.Config.ARGB_8888)));
        // 124 dp in pixels: the middle of the event boxes, which run from 76 to 172 dp; at density
        // 2 this is 248 px.
        float x = 124 * axis.getResources().getDisplayMetrics().density;
        // The event's own row on the axis.
        float y = axis.timestampToY(EVENT_5001);
        long down = SystemClock.uptimeMillis();
        axis.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances exactly the long-press timeout with no ACTION_UP, so the press becomes a long
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));

        // Looked up from the content root, so it is found wherever under it the peek was added.
        ImageView peek = timeline.findViewById(android.R.id.content).findViewById(R.id.image_camera_peek);
        assertTrue("the peek over the screen", peek != null && peek.isShown());
        // The picture arrives after the peek shows, so it is awaited separately.
        app.await("event 5001's snapshot in the peek", () -> peek.getDrawable() != null);
    }

    private static MonthPageView december(ViewPager months) {
        for (int i = 0; i < months.getChildCount(); i++) {
            MonthPageView page = months.getChildAt(i).findViewById(R.id.month_view);
            // Returns the page whose label matches; null until that page has been created.
            if ("December 2026".equals(page.getMonthYearLabel())) return page;
        }
        return null;
    }

    /** A finger down and up on the day's cell: seven columns from the locale's first week day, rows below the month and week-day headings. */
    private static void tapDay(MonthPageView page, int day) {
        Calendar first = Calendar.getInstance();
        first.set(2026, Calendar.DECEMBER, 1);
        // Cell index is the month's first day's offset from the locale's first week day, plus day
        // minus one; with the 1st on a Tuesday and weeks starting Sunday the offset is 2, so day
        // 14 is cell 15, column 1 of row 2.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
        Resources res = page.getResources();
        // Columns split the width inside the padding into seven.
        float columnWidth = (page.getWidth() - page.getPaddingLeft() - page.getPaddingRight()) / 7f;
        // x is the centre of the cell's column.
        float x = page.getPaddingLeft() + (cell % 7 + 0.5f) * columnWidth;
        // y skips the month and week-day headings, then takes the centre of the cell's row.
        float y = page.getPaddingTop() + res.getDimension(R.dimen.date_picker_month_height) + res.getDimension(R.dimen.date_picker_day_of_week_height)
                + (cell / 7 + 0.5f) * res.getDimension(R.dimen.date_picker_day_height);
        // Down and up at the same instant give a tap rather than a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Recording 7003 of camera 101 (around event 5001), 3 s served by the camera stand-in, and a decoder for it. */
    private CloudState.Recording serveRecording7003(CameraStub camera) {
        // The camera stub gets the app's current access token.
        camera.accessToken = AuthHeaders.getToken();
        // Index 2 of the seeded recordings is recording 7003.
        CloudState.Recording recording = app.cloud.state().recordings.get(2);
        // The recording's stream URL becomes the camera stub's, serving 3000 ms from the
        // recording's start.
        recording.streamUrl = camera.addRecording("recordings/7003", recording.startTime, 3000);
        addPassThroughVideoDecoder();
        return recording;
    }

    /** The timeline opened at event 5001 as the feed opens it, its recordings and events loaded and its video surface up. */
    private TimelineActivity openAtTheEventWithTheVideo() {
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class,
                TimelineActivity.createEventIntent(app.app, 101, EVENT_5001)).setup().get();
        View overlay = timeline.findViewById(R.id.loading_overlay);
        app.await("the recordings and events on the timeline", () -> overlay.getVisibility() == View.GONE);
        TextureView video = (TextureView) ((TimelineView) timeline.findViewById(R.id.timeline_player)).getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        return timeline;
    }

    /** Robolectric's MediaCodec with an H.264 decoder that hands each unit on as it came. */
    private static void addPassThroughVideoDecoder() {
        // Registered for H.264 with 64 KiB input and output buffers.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                64 * 1024, 64 * 1024, new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Marks the output as surface-rendered when the player configures the
                        // codec.
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies as much input as fits: the limit drops to position plus free
                        // output space but never past the original limit, so 100 KiB of input into
                        // 64 KiB of free output copies 64 KiB.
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
        // Read under the state object's lock, as the other tests do, since the cloud stub records
        // requests as it serves them.
        synchronized (app.cloud.state()) {
            return app.cloud.state().requests.contains(request);
        }
    }
}
