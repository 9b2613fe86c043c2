package com.brabevo.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.thumbnail.EventThumbnail;
import app.thumbnail.ThumbnailLoader;
import app.timeline.TimelineItem;
import app.timeline2.TimelineModel;
import io.reactivex.Flowable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import oh.TimelinePlayerTrigger;

/**
 * The timeline player: the video texture of the recording at the selected time, and the selected
 * time itself. Choosing a time plays the recording that covers it through the trigger listener;
 * the player's progress moves the time along while it is locked to playback.
 */
public class TimelineView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static String todayText = "Today";
    private static String yesterdayText = "Yesterday";

    private final TextureView textureView;
    private TimelineModel model;
    private TimelineItem selectedRecording;
    private long currentTime = System.currentTimeMillis();
    private Long pendingPosition;
    private boolean locked;
    private boolean playing;
    private boolean controlsShown;
    private boolean smartEventsEnabled;
    private long visibleSpanMs;
    private String timeZone;
    private Map<String, Integer> priorityTypes = Collections.emptyMap();
    private ThumbnailLoader imageProvider;
    private Flowable<EventThumbnail> imageResponses;
    private TimelinePlayerTrigger trigger;
    private Consumer<Boolean> fullScreenListener;
    private Function1<Long, Unit> menuClickListener;
    private Function2<Long, MotionEvent, Unit> snapshotLongClickListener;
    private Function1<Boolean, Unit> calendarOpenedListener;
    private Function0<Unit> prevFrameListener;
    private Function0<Unit> nextFrameListener;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayText = context.getString(R.string.timeline_today);
        yesterdayText = context.getString(R.string.timeline_yesterday);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The label of today's entry in the day list. */
    public static String todayText() {
        return todayText;
    }

    public static String yesterdayText() {
        return yesterdayText;
    }

    public void setData(TimelineModel model) {
        this.model = model;
        if (pendingPosition != null) {
            setPosition(pendingPosition);
        }
    }

    /** Moves the timeline to {@code timestamp} (epoch ms) and plays the recording there, if any. */
    public void setPosition(long timestamp) {
        currentTime = timestamp;
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (model == null || texture == null || trigger == null) {
            pendingPosition = timestamp;
            return;
        }
        pendingPosition = null;
        TimelineItem recording = findRecording(timestamp);
        if (recording == null) {
            selectedRecording = null;
            trigger.releasePlayerAndDisable();
            return;
        }
        trigger.updateSelectedItem(recording);
        locked = true;
        if (selectedRecording != null && selectedRecording.getId() == recording.getId()) {
            trigger.seekPlayer3(timestamp);
        } else {
            selectedRecording = recording;
            trigger.startPlayer3(texture, recording.getId(), recording.getStartTime(), timestamp);
        }
    }

    /** The player reached {@code timestamp}; the timeline follows while it is locked to playback. */
    public void setPlaybackPosition(long timestamp) {
        if (locked) {
            currentTime = timestamp;
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /** The video frame on screen, or null before the first one. */
    public Bitmap getSnapshot() {
        return textureView.getBitmap();
    }

    public void showControls() {
        controlsShown = true;
    }

    public void hideControls() {
        controlsShown = false;
    }


    public void showBuffering() {
        playing = false;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }


    /** The recording played to its end: playback goes on with the next recording, if there is one. */
    public void markEnded() {
        playing = false;
        TimelineItem ended = selectedRecording;
        selectedRecording = null;
        if (ended == null || model == null) {
            return;
        }
        TimelineItem next = null;
        for (TimelineItem recording : model.getRecordings()) {
            if (recording.getStartTime() >= ended.getEndTime()
                    && (next == null || recording.getStartTime() < next.getStartTime())) {
                next = recording;
            }
        }
        if (next != null) {
            setPosition(next.getStartTime());
        }
    }

    /** Forgets a position that was waiting for data or the video surface. */
    public void resetSeek() {
        pendingPosition = null;
    }

    /** The player is gone (screen paused): the next position starts a recording afresh. */
    public void detach() {
        selectedRecording = null;
        playing = false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }


    /** Event types with their rank (lower first), for which events the timeline marks most. */
    public void setPriorityTypes(Map<String, Integer> priorityTypes) {
        this.priorityTypes = priorityTypes;
    }

    public void setImageProvider(ThumbnailLoader imageProvider) {
        this.imageProvider = imageProvider;
    }

    public void setTimelinePlayerTriggerListener(TimelinePlayerTrigger trigger) {
        this.trigger = trigger;
    }

    public void setOnFullScreenListener(Consumer<Boolean> listener) {
        this.fullScreenListener = listener;
    }

    public void setImageResponseFlowable(Flowable<EventThumbnail> flowable) {
        this.imageResponses = flowable;
    }

    public void setMenuClickListener(Function1<Long, Unit> listener) {
        this.menuClickListener = listener;
    }

    public void setSnapshotLongClickListener(Function2<Long, MotionEvent, Unit> listener) {
        this.snapshotLongClickListener = listener;
    }

    public void setOnCalendarOpenedListener(Function1<Boolean, Unit> listener) {
        this.calendarOpenedListener = listener;
    }

    public void setOnPrevFrameListener(Function0<Unit> listener) {
        this.prevFrameListener = listener;
    }

    public void setOnNextFrameListener(Function0<Unit> listener) {
        this.nextFrameListener = listener;
    }

    public void setSmartEventsEnabled(Boolean enabled) {
        this.smartEventsEnabled = enabled;
    }

    /** How much time (ms) the timeline shows at once. */
    public void setZoomProperties(Long visibleSpanMs) {
        this.visibleSpanMs = visibleSpanMs;
    }


    private TimelineItem findRecording(long timestamp) {
        List<TimelineItem> recordings = model.getRecordings();
        for (TimelineItem recording : recordings) {
            if (recording.getStartTime() <= timestamp && timestamp < recording.getEndTime()) {
                return recording;
            }
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (pendingPosition != null) {
            setPosition(pendingPosition);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        selectedRecording = null;
        if (trigger != null) {
            trigger.releasePlayerAndDisable();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
