package com.brabevo.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import app.thumbnail.EventThumbnail;
import app.thumbnail.ThumbnailLoader;
import app.timeline.TimelineItem;
import app.timeline2.EventItem;
import app.timeline2.TimelineModel;
import app.util.CalendarExtensionsKt;
import com.brabevo.timeline.calendar.TimelineCalendarView;
import com.cm.timeline.timeline.RecordingPickerView;
import drawing.ScrollListener;
import io.reactivex.Flowable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import oh.TimelinePlayerTrigger;
import zoom.DefaultZoomStep;

/**
 * The timeline player: the video texture of the recording at the selected time, and below it the
 * time axis (recordings and events) that picks the time. Choosing a time plays the recording that
 * covers it through the trigger listener; the player's progress moves the time along while it is
 * locked to playback.
 */
public class TimelineView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static String todayText = "Today";
    private static String yesterdayText = "Yesterday";
    private static int selectedColor;

    private final TextureView textureView;
    private final TimelineCalendarView calendarView;
    private String timeZone;
    private TimelineModel model;
    private TimelineItem selectedRecording;
    private long currentTime = System.currentTimeMillis();
    private Long pendingPosition;
    private boolean locked;
    private boolean playing;
    private boolean controlsShown;
    private final RecordingPickerView picker;
    private TimelinePlayerTrigger trigger;
    private Consumer<Boolean> fullScreenListener;
    private Function1<Boolean, Unit> calendarOpenedListener;
    private Function0<Unit> prevFrameListener;
    private Function0<Unit> nextFrameListener;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayText = context.getString(R.string.timeline_today);
        yesterdayText = context.getString(R.string.timeline_yesterday);
        selectedColor = ContextCompat.getColor(context, R.color.light);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        picker = new RecordingPickerView(context, attrs);
        picker.setId(R.id.recording_picker);
        picker.setScrollListener(new ScrollListener() {
            @Override public void onScrollStart() {
            }

            @Override public void onScrollPositionChanged() {
            }

            /** The user holds the axis: playback no longer moves it. */
            @Override public void onScrollTouched() {
                locked = false;
            }

            /** The user's scroll came to rest: the time there plays (the axis is already there). */
            @Override public void onScrollEnd() {
                play(picker.getCurrentTimestamp());
            }
        });
        // a tap on an event's snapshot plays the event
        picker.setSnapshotClickListener(id -> {
            for (EventItem event : model.getEvents()) {
                if (event.getId() == id) {
                    setPosition(event.getTimestamp());
                }
            }
            return Unit.INSTANCE;
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calendarView = new TimelineCalendarView(context);
        calendarView.setVisibility(GONE);
        calendarView.setOnDayPickedListener(this::onDayPicked);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The video on top (16:9, at most half the height), the time axis below it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoHeight = Math.min(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.getSize(heightMeasureSpec) / 2);
        textureView.getLayoutParams().height = videoHeight;
        ((LayoutParams) picker.getLayoutParams()).topMargin = videoHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The axis takes its measure on its first layout: its range and the time are set again to fit it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (model != null) {
            picker.setData(model);
        }
        picker.scrollToTimestamp(currentTime);
    }

    /** The label of today's entry in the day list. */
    public static String todayText() {
        return todayText;
    }

    public static String yesterdayText() {
        return yesterdayText;
    }

    /** The colour that marks the picked day in the calendar. */
    public static int selectedColor() {
        return selectedColor;
    }

    public void setData(TimelineModel model) {
        this.model = model;
        picker.setData(model);
        // The calendar offers the days on which recordings start, in the camera's zone.
        Set<Calendar> recordingDays = new HashSet<>();
        for (TimelineItem recording : model.getRecordings()) {
            recordingDays.add(CalendarExtensionsKt.startOfDay(Calendar.getInstance(TimeZone.getTimeZone(timeZone)), recording.getStartTime()));
        }
        if (!recordingDays.isEmpty()) {
            calendarView.setSelectableDays(recordingDays, false);
        }
        if (pendingPosition != null) {
            setPosition(pendingPosition);
        }
    }

    /** Moves the timeline to {@code timestamp} (epoch ms) and plays the recording there, if any. */
    public void setPosition(long timestamp) {
        picker.scrollToTimestamp(timestamp);
        play(timestamp);
    }

    /** Plays the recording at {@code timestamp}, if any (later, if the data or the video surface is missing). */
    private void play(long timestamp) {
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
            trigger.seekPlayer(timestamp);
        } else {
            selectedRecording = recording;
            trigger.startPlayer(texture, recording.getId(), recording.getStartTime(), timestamp);
        }
    }

    /** The player reached {@code timestamp}; the timeline follows while it is locked to playback. */
    public void setPlaybackPosition(long timestamp) {
        if (locked) {
            currentTime = timestamp;
            picker.scrollToTimestamp(timestamp);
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
        picker.setTimeZone(timeZone);
    }


    /** Event types with their rank (lower first), for which events the timeline marks most. */
    public void setPriorityTypes(Map<String, Integer> priorityTypes) {
        picker.setPriorityTypes(priorityTypes);
    }

    public void setImageProvider(ThumbnailLoader imageProvider) {
        picker.setImageProvider(imageProvider);
    }

    public void setTimelinePlayerTriggerListener(TimelinePlayerTrigger trigger) {
        this.trigger = trigger;
    }

    public void setOnFullScreenListener(Consumer<Boolean> listener) {
        this.fullScreenListener = listener;
    }

    public void setImageResponseFlowable(Flowable<EventThumbnail> flowable) {
        picker.setImageResponseFlowable(flowable);
    }

    public void setMenuClickListener(Function1<Long, Unit> listener) {
        picker.setMenuClickListener(listener);
    }

    public void setSnapshotLongClickListener(Function2<Long, MotionEvent, Unit> listener) {
        picker.setSnapshotLongClickListener(listener);
    }

    public void setOnCalendarOpenedListener(Function1<Boolean, Unit> listener) {
        this.calendarOpenedListener = listener;
    }

    /** Shows the calendar over the timeline, at the current day. */
    public void openCalendar() {
        calendarView.setPickedDateMs(currentTime);
        calendarView.setVisibility(VISIBLE);
    }

    public void closeCalendar() {
        calendarView.setVisibility(GONE);
    }

    /** A day picked in the calendar: it closes, and the timeline moves to the day's first recording (or the day's start). */
    private void onDayPicked(Calendar day) {
        Calendar dayStart = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        dayStart.clear();
        dayStart.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        long start = dayStart.getTimeInMillis();
        dayStart.add(Calendar.DATE, 1);
        long end = dayStart.getTimeInMillis();
        long position = end;
        for (TimelineItem recording : model.getRecordings()) {
            if (recording.getStartTime() >= start && recording.getStartTime() < position) {
                position = recording.getStartTime();
            }
        }
        closeCalendar();
        setPosition(position < end ? position : start);
        if (calendarOpenedListener != null) {
            calendarOpenedListener.invoke(false);
        }
    }

    public void setOnPrevFrameListener(Function0<Unit> listener) {
        this.prevFrameListener = listener;
    }

    public void setOnNextFrameListener(Function0<Unit> listener) {
        this.nextFrameListener = listener;
    }

    public void setSmartEventsEnabled(Boolean enabled) {
        picker.setSmartEventsEnabled(enabled);
    }

    /** How much time (ms) the timeline shows at once. */
    public void setZoomProperties(Long visibleSpanMs) {
        picker.setZoomProperties(new DefaultZoomStep(visibleSpanMs));
        picker.scrollToTimestamp(currentTime);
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
