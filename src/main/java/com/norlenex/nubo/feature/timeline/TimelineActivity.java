/*
 * Runs a camera's timeline screen. A timeline player shows recordings and events from a
 * TimelineLoader and asks the activity, through a TimelinePlayerTrigger, to start, seek or stop a
 * CameraStreamer that draws a recording onto the player's surface; most of those calls are handed
 * to TaskRunner. Streamer state and status changes come in on a listener and drive the controls on
 * the UI thread, while a polling timer pushes the position to the timeline. Event thumbnails are
 * fetched with Picasso, cached by timestamp, rounded and published through a subject. onPause
 * releases the streamer and clears the subscriptions.
 */
package com.norlenex.nubo.feature.timeline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.CameraStreamerListener;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;
import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.download.DownloadEventReceiver;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.snapshot.BitmapSnapshotCache;
import app.snapshot.PicassoSnapshotCache;
import dialog.AlertDialogBuilder;
import bq.TimelineBindings;
import bq.TimelineBindingsImpl;
import cq.ZoomController;
import cq.ZoomControllerImpl;
import logging.Logger2;
import message.MessageHelper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import auth.AuthProvider;
import camera.event.download.EventDownloader;
import permission.ContextPermissionChecker;
import permission.PermissionChecker;
import permission.PermissionDialogs;
import app.peek.PeekOptions;
import app.peek.PeekViewBuilder;
import tasks.TaskRunner;
import crash.CrashReporter;
import snapshot.SnapshotSaver;
import oh.TimelineFormatter;
import oh.TimelinePlayerTrigger;
import androidx.annotation.NonNull;
import app.timeline.TimelineItem;
import app.camera.SessionResetTask;
import app.summary.DailySummaryRoute;
import app.timeline2.EventItem;
import app.timeline2.TimelineModel;
import app.thumbnail.EventThumbnail;
import app.thumbnail.ThumbnailLoader;
import app.camera2.Camera;
import app.camera2.CameraItem;
import wp.TimelineDataListener;
import wp.TimelineLoader;
import ws.BitmapTransformer;
import util.Navigator;
import ws.SmartEvents;
import xp.NameProvider;
import kotlin.Unit;
import streamer.DefaultStreamerListener;
import filters.SupportedTypes;
import app.timeline3.CameraEventMenuDialog;

import detection.DetectionCapabilities;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TimelineActivity extends PeekViewActivity implements
    TimelineDataListener {

  private static final String TAG = "TimelineActivity";
  /**
   * Time a fixed orientation request stays in force before scheduleSensorOrientation hands
   * rotation back to the sensor.
   */
  private static final int SENSOR_ORIENTATION_DELAY_MS = 2000;
  private static final long CONTROLS_HIDE_DELAY_MS = 3000;
  private static final String EXTRA_EVENT_TIMESTAMP = "event_timestamp";
  /**
   * Default for a missing CAMERA_ID extra. No camera is expected to have this id, so onCreate
   * finishes.
   */
  private static final int NO_VALUE = -1;
  /**
   * Thumbnail and preview sizes in dp. onCreate turns them into the pixel fields below.
   */
  private static final int THUMB_WIDTH_DP = 100;
  private static final int THUMB_HEIGHT_DP = 56;
  private static final int PREVIEW_WIDTH_DP = 200;
  private static final int PREVIEW_HEIGHT_DP = 112;
  /**
   * The int form divides millisecond offsets into streamer seconds. The long form scales streamer
   * seconds back to milliseconds.
   */
  private static final int ONE_SECOND_MS = 1000;
  private static final long ONE_SECOND_MS_LONG = 1000;

  /**
   * Current streamer, or null when none exists. releasePlayer detaches it atomically, and the
   * other accesses in this class hold its monitor so that a check and the action that follows are
   * not split by another thread.
   */
  private final AtomicReference<CameraStreamer> streamerRef = new AtomicReference<>();
  // Set while the streamer has no playable source (unknown or failed status)
  private final AtomicBoolean streamerNotReady = new AtomicBoolean();
  /**
   * Keyed by event id: true once a thumbnail has been delivered, false after a failed load.
   * Guarded by its own monitor because Picasso and Rx callbacks update it.
   */
  private final LongSparseArray<Boolean> loadedSnapshots = new LongSparseArray<>();
  /**
   * Picasso keeps only a weak reference to a Target, so this set holds each snapshot target
   * strongly until its callback removes it.
   */
  private final Set<Target> pendingTargets = new HashSet<>();
  /**
   * Both flags are toggled with compareAndSet. Layout changes reset them to false.
   */
  private final AtomicBoolean calendarOpen = new AtomicBoolean();
  private final AtomicBoolean isPaused = new AtomicBoolean();
  /**
   * One worker thread, so streamer releases run off the caller and in the order they were
   * requested.
   */
  private final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor();
  /**
   * Holds the Rx subscriptions; onPause clears them.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Recording the current streamer was built for. startPlayback compares against it to decide
   * whether the streamer can be reused.
   */
  private long recordingId;
  /**
   * Absolute start of the current recording in ms. Streamer positions are whole seconds from this
   * point.
   */
  private long recordingStartMs;
  /**
   * Pixel sizes. They stay at 1 until onCreate computes them from the dp constants and the screen
   * density.
   */
  private int thumbWidth = 1;
  private int thumbHeight = 1;
  private int previewWidth = 1;
  private int previewHeight = 1;
  /**
   * Absolute position in ms to jump to once timeline data arrives; -1 means no jump. It starts
   * from the intent and onPause overwrites it with the current position, so resuming returns the
   * user to where they were.
   */
  private long startTimestamp;
  /**
   * Set after the one jump to startTimestamp, so later data reloads do not move the timeline
   * again.
   */
  private boolean initialSeekDone;
  /**
   * Rate applied on every seek, resume and speed change. It also sets the playback timer's tick
   * interval.
   */
  private float playbackSpeed = 1.0f;

  private TimelineBindings binding;
  /**
   * Position-polling subscription, live only while the streamer is playing.
   */
  private Disposable playbackTimer;
  private Handler uiHandler;
  private Dialog errorDialog;

  /**
   * Wraps the player's texture for the current streamer. A new one is made with each new streamer
   * and released in releasePlayer.
   */
  private Surface videoSurface;
  /**
   * Carries rounded event thumbnails to the timeline player.
   */
  private Subject<EventThumbnail> imageResponseSubject;
  private ZoomController zoomController;
  private DownloadEventReceiver downloadReceiver;
  private Camera camera;
  private PermissionChecker storageHelper;
  private CameraStreamerListener streamerListener;

  /**
   * Snapshot bitmaps, targets and in-progress marks, keyed by event timestamp.
   */
  private BitmapSnapshotCache snapshotCache;
  private BitmapTransformer bitmapTransformer;
  private TimelineLoader timelineLoader;
  // Shows status messages over the player
  private MessageHelper playerOverlay;

  // Time the streamer was started, used to report the time until playback starts; -1 when not pending
  private long playStartTimeMs = -1;

  /**
   * onCreate reads the camera id back with a default of -1.
   */
  public static Intent createIntent(final Context context, final long cameraId) {
    final Intent intent = new Intent(context, TimelineActivity.class);
    intent.putExtra("CAMERA_ID", cameraId);
    return intent;
  }


  /**
   * Adds the event timestamp that onCreate stores in startTimestamp for the first jump.
   */
  public static Intent createEventIntent(final Context context, final long cameraId, final long eventTs) {
    final Intent intent = new Intent(context, TimelineActivity.class);
    intent.putExtra("CAMERA_ID", cameraId);
    intent.putExtra(EXTRA_EVENT_TIMESTAMP, eventTs);
    return intent;
  }

  /**
   * Declared to throw Exception so it fits as RxJava's error Consumer.
   */
  private static void logSupportCheckFailure(Throwable throwable) throws Exception {
    Logger2.error(TAG, "isVideoSummarySupported()::Failed: " + throwable.getMessage());
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Replaces the default exit animation: this screen slides out to the bottom.
    overridePendingTransition(R.anim.do_nothing, R.anim.out_to_bottom);
  }

  @Override public void onConfigurationChanged(final Configuration configuration) {
    super.onConfigurationChanged(configuration);
    // Landscape is treated as full screen: the system bars are hidden and the player controls
    // shown. Portrait reverses both.
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setImmersiveMode();
      binding.timelinePlayer().showControls();
    } else {
      clearImmersiveMode();
      binding.timelinePlayer().hideControls();
    }
    onFullScreenChanged(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  @Override public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Wraps the data-binding result so the rest of the class reaches views through named
    // accessors.
    binding = new TimelineBindingsImpl(
        DataBindingUtil.setContentView(this, R.layout.activity_timeline));
    bitmapTransformer = new BitmapTransformer(this);
    playerOverlay = new MessageHelper(binding.playerOverlayView());

    final long cameraId = getIntent().getLongExtra("CAMERA_ID", NO_VALUE);

    // -1 when the intent carries no event timestamp.
    startTimestamp = getIntent().getLongExtra(EXTRA_EVENT_TIMESTAMP, -1);
    camera = M2Application.getCameraRepository().getCamera(cameraId);
    // With no camera the screen cannot work. The return skips all setup below, so nothing else is
    // initialised.
    if (camera == null) {
      finish();
      return;
    }

    // The loader works in the camera's time zone, not the device's.
    timelineLoader = new TimelineLoader(cameraId, camera.getTimeZone(),
        M2Application.getEventStore(), M2Application.getHistoryRepository(), createNameProvider());

    uiHandler = new Handler();

    // Example: at density 2.0 the thumbnail is 200x112 px and the preview 400x224 px.
    final float density = getResources().getDisplayMetrics().density;
    thumbWidth = (int) (THUMB_WIDTH_DP * density);
    thumbHeight = (int) (THUMB_HEIGHT_DP * density);
    previewWidth = (int) (PREVIEW_WIDTH_DP * density);
    previewHeight = (int) (PREVIEW_HEIGHT_DP * density);

    // A BehaviorSubject replays its latest thumbnail to whoever subscribes next, such as the
    // player's flowable set in setupPlayer.
    imageResponseSubject = BehaviorSubject.create();
    snapshotCache = new PicassoSnapshotCache(M2Application.getPicassoProvider().getPicasso());

    // Views and listeners must exist before the zoom controller, which is handed the binding's
    // player and zoom buttons.
    initViews();
    setupZoomController();
  }

  @Override public void onPause() {
    super.onPause();
    // Teardown order: stop loading, release the streamer off the UI thread, stop the position
    // timer, then drop queued UI callbacks so none run against a paused screen.
    timelineLoader.release();
    TaskRunner.execute(this::releasePlayer);
    disposePlaybackTimer();
    // Removes every pending callback, including the delayed overlay hide and the sensor
    // orientation switch.
    uiHandler.removeCallbacksAndMessages(null);
    clearImmersiveMode();
    // Resets the player view's seek state, hides its controls and detaches it before the
    // orientation is forced back to portrait.
    binding.timelinePlayer().resetSeek();
    binding.timelinePlayer().hideControls();
    binding.timelinePlayer().detach();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Remembering the current position and clearing the flag makes onTimelineDataLoaded jump back
    // to it after the next onResume.
    initialSeekDone = false;
    startTimestamp = binding.timelinePlayer().getCurrentTime();
    // Thumbnail state is rebuilt on resume. Dropping the pending targets lets in-flight Picasso
    // targets be collected.
    snapshotCache.clear();
    synchronized (pendingTargets) {
      pendingTargets.clear();
    }
    disposables.clear();
    unregisterDownloadReceiver();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    releaseExecutor.shutdown();
  }

  @Override public void onResume() {
    super.onResume();
    // Loads timeline data on the io scheduler and delivers it on the main thread after a 500 ms
    // delay. onPause disposes this subscription through disposables.
    disposables.add(timelineLoader.observe()
        .delay(500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(this::onTimelineDataLoaded));
    // Registers this activity as the TimelineDataListener; loaded data then arrives through
    // onTimelineDataLoaded.
    timelineLoader.attach(this);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Paired with unregisterDownloadReceiver in onPause.
    registerDownloadReceiver();
  }

  @Override public void onTimelineDataLoaded(final TimelineModel model) {
    binding.timelinePlayer().setData(model);
    // The loading overlay is hidden only when there is something to show. With no recordings and
    // no events it is left as is.
    if (!model.getRecordings().isEmpty() || !model.getEvents().isEmpty()) {
      hideTimelineOverlay();
    }
    // Jump to the requested event timestamp only once
    if (!initialSeekDone && startTimestamp != -1) {
      initialSeekDone = true;
      // Example: opened from an event at timestamp T, the timeline moves to T on the first load
      // only. After pause and resume it moves to the saved position instead.
      binding.timelinePlayer().setPosition(startTimestamp);
    }
  }

  private void enableSensorOrientation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }

  private void onDownloadStatus(final DownloadProgress progress) {
    // Only errors reach the user. Other download statuses are ignored here.
    if (progress.getStatus() == EventDownloader.DownloadStatus.Error) {
      showSaveError(progress.getErrorMessage());
    }
  }

  /**
   * Switches between the full-screen (landscape) and the regular (portrait) layout.
   *
   * @param orientationLandscape true when the full-screen player is opened
   */
  private void onFullScreenChanged(final boolean orientationLandscape) {
    Log.d(TAG, "onFullScreenTriggered():: open: " + orientationLandscape);
    if (orientationLandscape) {
      // A fixed orientation is requested first so the rotation happens now. The delayed sensor
      // switch then lets the device rotate freely again.
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Let the sensor decide the orientation again after a short delay
    scheduleSensorOrientation();

    // Reset the calendar and speed menu state
    calendarOpen.set(false);
    isPaused.set(false);

    // Portrait layout is applied when not landscape, and the full-screen layout when landscape.
    // Both receive the current speed.
    binding.applyLayout(!orientationLandscape, playbackSpeed);
    binding.applyFullscreenLayout(orientationLandscape, playbackSpeed);

    // Stores the full-screen flag in the time label's tag, which updateFullscreenTime reads.
    updateFullscreenState(orientationLandscape);
  }

  private void showBufferingControls() {
    disablePlaybackControls();
    // Controls stay disabled while buffering. They return through updateCapabilitiesNow once the
    // streamer plays or pauses.
    binding.timelinePlayer().showBuffering();
    binding.snapshotButton().setEnabled(false);
  }

  private void showEndedControls(final boolean jumpToNext) {
    disablePlaybackControls();
    binding.snapshotButton().setEnabled(false);
    // Only a real end of recording is reported to the timeline player. A failure or an unready
    // pause just disables the controls.
    if (jumpToNext) {
      binding.timelinePlayer().markEnded();
    }
  }

  private void showPausedControls() {
    // Re-enables the controls that the streamer item's capability mask allows.
    updateCapabilitiesNow();
    binding.timelinePlayer().pause();
    binding.snapshotButton().setEnabled(true);
  }

  private void showPlayingControls() {
    updateCapabilitiesNow();
    // Once playing, rotation is handed back to the sensor after the delay.
    scheduleSensorOrientation();
    binding.timelinePlayer().play();
    binding.snapshotButton().setEnabled(true);
  }

  private void showLoadingAnimation() {
    binding.loadingSpinner().setVisibility(View.VISIBLE);
    // Requires the spinner's drawable to be an AnimationDrawable; otherwise this cast throws.
    final AnimationDrawable animationDrawable = (AnimationDrawable) binding.loadingSpinner()
        .getDrawable();
    animationDrawable.setVisible(true, false);
    animationDrawable.start();
  }

  /**
   * Hide the control elements including the loading animation
   */
  private void hideTimelineOverlay() {
    binding.loadingOverlay().setVisibility(View.GONE);
    // Also removes the delayed hide queued by showControlsTemporarily, so it does not fire again
    // later.
    hideLoadingAnimation();
    // Clear any pending callbacks
    uiHandler.removeCallbacksAndMessages(null);
  }

  private void hideLoadingAnimation() {
    binding.loadingSpinner().setVisibility(View.GONE);

    final AnimationDrawable animationDrawable = (AnimationDrawable) binding.loadingSpinner()
        .getDrawable();
    animationDrawable.stop();
    animationDrawable.setVisible(false, false);
  }

  private void showControlsTemporarily() {
    // Shows the loading overlay and spinner. hideTimelineOverlay hides them after 3000 ms unless
    // data arrives first.
    binding.loadingOverlay().setVisibility(View.VISIBLE);
    showLoadingAnimation();
    // Hide the controls after some time
    uiHandler.postDelayed(this::hideTimelineOverlay, CONTROLS_HIDE_DELAY_MS);
  }

  private void setPlaybackSpeed(final float speed) {
    resetPlayPause();

    // The label is the whole-number part of the speed: 2.0 becomes "2x".
    final String newText = (int) speed + "x";
    binding.playPauseToggleButton().setIconText(newText);
    binding.playPauseButton().setIconText(newText);

    playbackSpeed = speed;

    // The new rate is applied at once only to a playing streamer. Otherwise playbackSpeed is
    // picked up by the next seekPlayback or restorePlaybackRate.
    synchronized (streamerRef) {
      final CameraStreamer streamer = streamerRef.get();
      if (streamer != null
          && streamer.getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Playing) {
        // The timer is restarted before the rate changes, because its tick interval is derived
        // from playbackSpeed.
        restartPlaybackTimer();
        applyPlaybackRate(streamer, speed);
      }
    }
  }

  private void handlePlaybackStarted() {
    // playStartTimeMs is positive only between creating a streamer and its first Playing state.
    // Resetting it to -1 means that resuming after buffering is not reported again. Example: a
    // streamer set up at t and playing at t+1800 reports 1800 ms.
    if (playStartTimeMs > 0) {
      Navigator.trackPlaybackStart(false,
          System.currentTimeMillis() - playStartTimeMs);
      playStartTimeMs = -1;
    }
    // Position updates run only while playing; the pause, buffering and end handlers stop the
    // timer.
    restartPlaybackTimer();
    runOnUiThread(this::showPlayingControls);
  }

  /**
   * Note: May be called on a non-UI thread
   */
  private void handlePaused() {
    disposePlaybackTimer();
    runOnUiThread(this::showPausedControls);
  }

  /**
   * Note: May be called on a non-UI thread
   */
  private void handleBuffering() {
    disposePlaybackTimer();
    runOnUiThread(this::showBufferingControls);
  }

  /**
   * Note: May be called on a non-UI thread
   *
   * @param skipToNextRecording if true, the timeline player is told that the recording ended
   */
  private void jumpToRecording(final boolean skipToNextRecording) {
    disposePlaybackTimer();
    // The flag is captured in the lambda because the UI work runs later on the main thread.
    runOnUiThread(() -> showEndedControls(skipToNextRecording));
  }

  private void notifyVideoProgress(final long currentTimestamp) {
    Logger2.verbose(TAG, "onVideoProgress()::" + new Date(currentTimestamp));
    // Called from timer and streamer threads; the view update is moved to the UI thread.
    runOnUiThread(() -> updatePlaybackPosition(currentTimestamp));
  }

  /**
   * Updates the ui to follow new playback position
   */
  private void updatePlaybackPosition(final long currentTimestamp) {
    binding.timelinePlayer().setPlaybackPosition(currentTimestamp);
    updateFullscreenTime(currentTimestamp);
  }

  private Unit showSnapshotPeek(final Long eventId,
      final MotionEvent event) {
    // Peek popup for a long-pressed snapshot. CameraPeekBinder fills it with the event's image.
    final PeekOptions peekOptions = new PeekOptions();
    peekOptions.setAnimate(true);
    PeekViewBuilder
        .create(R.layout.view_camera_peek, new CameraPeekBinder(TimelineActivity.this, eventId))
        .withOptions(peekOptions)
        .show(this, event);
    return null;
  }

  private Unit showEventMenu(final Long eventId) {
    // The menu needs the full CameraEvent. If the repository has none for the id, only a log line
    // is written and no dialog opens.
    final CameraEvent cameraEvent = M2Application.getEventRepository().getEvent(
        eventId);
    if (cameraEvent == null) {
      Logger2.error(TAG,
          "setMenuClickListener()::Camera event (" + eventId + ") is null");
      return null;
    }
    new CameraEventMenuDialog(TimelineActivity.this, cameraEvent).show();
    // Returns null for Kotlin's Unit, which the player's listener type expects.
    return null;
  }

  private void releasePlayer() {
    // getAndSet detaches the streamer atomically, so callers cannot reach it while it is being
    // released.
    final CameraStreamer oldStreamer = streamerRef.getAndSet(null);
    try {
      releaseExecutor.execute(() -> releaseStreamerQuietly(oldStreamer));
    } catch (RejectedExecutionException e) {
      releaseStreamerQuietly(oldStreamer);
    }
    // The surface belonged to the detached streamer. startPlayback makes a new one for the next
    // streamer.
    if (videoSurface != null) {
      videoSurface.release();
    }
  }

  private void setImmersiveMode() {
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  private void clearImmersiveMode() {
    // Replaces the immersive flags with just FULLSCREEN, so the navigation bar comes back while
    // the status bar stays hidden.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  private void applyPlaybackRate(@NonNull final CameraStreamer cameraStreamer,
      final float playbackRate) {
    // Audio plays only at exactly 1x. At 2x, at 4x or at rate 0 (stopPlayback) it is muted.
    cameraStreamer.setAudioMuted(playbackRate != 1f);
    cameraStreamer.setRate(playbackRate);
  }

  private void scheduleSensorOrientation() {
    // uiHandler is null until onCreate assigns it, so calls made earlier are skipped.
    if (uiHandler != null) {
      uiHandler.postDelayed(this::enableSensorOrientation, SENSOR_ORIENTATION_DELAY_MS);
    }
  }

  private void startPlayback(@NonNull final SurfaceTexture surfaceTexture,
      final long recordingId, final long seekTimestamp) {
    // Creating, replacing and seeking happen under one lock, so a concurrent seek cannot see a
    // half-built streamer.
    synchronized (streamerRef) {
      final CameraStreamer oldStreamer = streamerRef.get();
      // If this seems to be a recording change we should reset the streamer to
      // prevent flushing the buffers in the scope of the current streamer instance
      if (oldStreamer == null ||
          oldStreamer.getStatus() != CameraStreamer.CameraStreamerStatus.ReadyToPlay ||
          recordingId != TimelineActivity.this.recordingId) {
        // Example: the same recording with a ReadyToPlay streamer skips this block and only seeks.
        // A different recording id, a missing streamer or any other status builds a new streamer.
        this.recordingId = recordingId;
        // Replace current streamer instance
        releasePlayer();
        videoSurface = new Surface(surfaceTexture);
        streamerListener = createStreamerListener();
        streamerRef.set(new CameraStreamer(M2Application.getAppContext(),
            videoSurface));
        // If the provider cannot be set up, the failure is reported, the session is reset and the
        // home screen is opened once the reset task finishes.
        try {
          CrashReporter.getInstance().log("TimelineScreen");
          streamerRef.get().setProvider(new AuthProvider(),
              M2Application.getServerUrl()
                  + "/rest/v2.2/");
        } catch (IllegalArgumentException | IllegalStateException ex) {
          CrashReporter.getInstance().log("TimelineScreen");
          CrashReporter.getInstance().recordException(ex);
          new SessionResetTask(M2Application.getSessionManager())
              .execute(TimelineActivity::openHomeScreen);
        }
        streamerRef.get().setCameraStreamerListener(streamerListener);
        // Start of the wait measured until the first Playing state, reported in
        // handlePlaybackStarted.
        playStartTimeMs = System.currentTimeMillis();
        streamerRef.get().setStreamerItem(StreamerItem
            .createItem(camera.getId(), this.recordingId));
      }


      // Do seeking to the current position or change the player source
      seekPlayback(seekTimestamp);
    }
  }

  private void seekPlayback(final long seekTimestamp) {
    synchronized (streamerRef) {
      final CameraStreamer cameraStreamer = streamerRef.get();
      if (cameraStreamer != null) {
        // Converts the absolute timestamp to whole seconds into the recording. Example: start
        // 1,000,000 ms, seek 1,065,500 ms gives 65 (integer division drops the remaining 500 ms).
        cameraStreamer.seekTo((seekTimestamp - recordingStartMs) / ONE_SECOND_MS);
        // The rate is re-applied after every seek so the chosen speed and mute state carry over.
        applyPlaybackRate(cameraStreamer, playbackSpeed);
      }
    }
  }

  /**
   * Note: May be called on a non-UI thread
   */
  private void stopPlayback() {
    disposePlaybackTimer();
    synchronized (streamerRef) {
      final CameraStreamer cameraStreamer = streamerRef.get();
      if (cameraStreamer != null) {
        // Rate 0 halts playback and mutes the audio
        applyPlaybackRate(cameraStreamer, 0);
      }
    }
  }

  private void resetPlayPause() {
    // Only a paused state is cleared and its icon swapped. If not paused, nothing changes.
    if (isPaused.compareAndSet(true, false)) {
      binding.showPlayingIcon();
    }
  }

  @NonNull
  private CameraStreamerListener createStreamerListener() {
    // Callbacks may come on a streamer thread, so window and view work is posted to the UI thread.
    return new DefaultStreamerListener() {
      @Override public void onPlaybackStateChanged(
          final CameraStreamer.CameraStreamerPlaybackState state) {
        super.onPlaybackStateChanged(state);
        switch (state) {
          case Playing:
            runOnUiThread(this::keepScreenOnForPlaying);
            handlePlaybackStarted();
            break;
          case Buffering:
            runOnUiThread(this::keepScreenOnForBuffering);
            handleBuffering();
            break;
          case Paused:
            runOnUiThread(this::clearScreenOnForPaused);
            // A pause while the streamer has no playable source is shown as an end without a move
            // to the next recording, rather than as a user pause.
            if (streamerNotReady.get()) {
              jumpToRecording(false);
              return;
            }
            handlePaused();
            break;
          case Ended:
            // Releasing here nulls streamerRef, so the next startPlayback builds a new streamer.
            releasePlayer();
            runOnUiThread(this::clearScreenOnForEnded);
            jumpToRecording(true);
            break;
          default:
            break;
        }
      }

      @Override public void onStatusChanged(final CameraStreamer.CameraStreamerStatus status) {
        super.onStatusChanged(status);
        switch (status) {
          case Unknown:
            // Unknown and Failed mark the source unusable. A later Paused state is then shown as
            // ended.
            streamerNotReady.set(true);
            break;
          case ReadyToPlay:
            streamerNotReady.set(false);
            // Once ready, the controls the item supports are enabled.
            updateCapabilitiesNow();
            break;
          case Failed:
            streamerNotReady.set(true);
            // Playback controls are disabled and the timer stopped. The player is then unlocked
            // and put back at its current time so the user can choose another point.
            jumpToRecording(false);
            runOnUiThread(() -> {
              // When failed, also reset playback controls
              binding.timelinePlayer().resetSeek();
              binding.timelinePlayer().setLocked(false);
              binding.timelinePlayer().setPosition(binding.timelinePlayer().getCurrentTime());
            });
            runOnUiThread(() -> playerOverlay.showMessage(
                getString(R.string.VideoNotAvailableError)));
            break;
          default:
            break;
        }
      }

      private void keepScreenOnForBuffering() {
        // The screen stays on while buffering or playing. Paused and Ended clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      private void keepScreenOnForPlaying() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      private void clearScreenOnForEnded() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      private void clearScreenOnForPaused() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    };
  }

  private static void releaseStreamerQuietly(final CameraStreamer cameraStreamer) {
    // Null is allowed because releasePlayer may find no streamer.
    if (cameraStreamer != null) {
      cameraStreamer.release();
    }
  }

  private void disablePlaybackControls() {
    binding.prevButton().setEnabled(false);
    binding.nextButton().setEnabled(false);
    binding.playPauseButton().setEnabled(false);
  }

  private void updateCapabilitiesNow() {
    // Read under the lock, then applied on the UI thread. The lock is not held while posting.
    int mask = 0;
    synchronized (streamerRef) {
      final CameraStreamer streamer = streamerRef.get();
      // With no streamer or item the controls keep their current state.
      if (streamer == null || streamer.getStreamerItem() == null) {
        return;
      }
      mask = streamer.getStreamerItem().getCapabilitiesMask();
    }
    // Apply the capabilities mask once on the UI thread.
    final int finalMask = mask;
    runOnUiThread(() -> applyCapabilityMask(finalMask));
  }

  /**
   * Enables the controls that the current streamer item supports.
   *
   * @param capabilitiesMask flag denoting which controls are enabled or disabled
   */
  private void applyCapabilityMask(int capabilitiesMask) {
    // Bit 4 enables previous/next and bit 2 enables play/pause. Example: mask 6 enables both
    // pairs, mask 2 only play/pause. This method only enables; disablePlaybackControls does the
    // disabling.
    if ((capabilitiesMask & 4) == 4) {
      binding.prevButton().setEnabled(true);
      binding.nextButton().setEnabled(true);
    }
    if ((capabilitiesMask & 2) == 2) {
      binding.playPauseToggleButton().setEnabled(true);
      binding.playPauseButton().setEnabled(true);
    }
  }

  private void setupSpeedButtonListener() {
    // Starts disabled; applyCapabilityMask enables it when bit 2 is set.
    binding.playPauseButton().setEnabled(false);
    binding.playPauseButton().setOnClickListener(this::onPlayPauseClick);
  }

  private void onPlayPauseClick(View view) {
    // The two compareAndSet calls make exactly one branch take effect: it flips isPaused and swaps
    // the icon.
    if (isPaused.compareAndSet(true, false)) {
      binding.showPlayingIcon();
    } else if (isPaused.compareAndSet(false, true)) {
      binding.showPausedIcon();
    }
  }

  private void setupSpeedButtons() {
    binding.speedButton1().setOnClickListener(this::onSpeedFirstClick);
    binding.speedButton2().setOnClickListener(this::onSpeedSecondClick);
    binding.speedButton3().setOnClickListener(this::onSpeedThirdClick);
    binding.speedButton4().setOnClickListener(this::onSpeedFourthClick);
  }

  private void onSpeedFirstClick(View view) {
    setPlaybackSpeed(parseSpeed(binding.speedButton1()));
  }

  private void onSpeedSecondClick(View view) {
    setPlaybackSpeed(parseSpeed(binding.speedButton2()));
  }

  private void onSpeedThirdClick(View view) {
    setPlaybackSpeed(parseSpeed(binding.speedButton3()));
  }

  private void onSpeedFourthClick(View view) {
    setPlaybackSpeed(parseSpeed(binding.speedButton4()));
  }

  private float parseSpeed(TextView text) {
    final String speedText = text.getText().toString();
    // Drops the last character and parses the rest: "4x" gives 4.0. Text with no number before the
    // suffix throws NumberFormatException.
    return Float.parseFloat(speedText.substring(0, speedText.length() - 1));
  }

  private void setupPlaybackControls() {
    // Snapshot and zoom start disabled. Playback state and the zoom controller enable them later.
    binding.snapshotButton().setEnabled(false);
    binding.zoomInButton().setEnabled(false);
    binding.zoomOutButton().setEnabled(false);

    binding.shareButton().setEnabled(true);
    binding.calendarButton().setEnabled(true);

    binding.snapshotButton().setOnClickListener(this::onSnapshotClick);
    binding.zoomInButton().setOnClickListener(this::onZoomInClick);
    binding.zoomOutButton().setOnClickListener(this::onZoomOutClick);
    binding.shareButton().setOnClickListener(this::onShareClick);
    binding.calendarButton().setOnClickListener(this::onCalendarClick);
  }

  private void onSnapshotClick(View view) {
    // Saves the player's current frame, labelled with the current timeline time.
    shareSnapshot(binding.timelinePlayer().getSnapshot(), binding.timelinePlayer().getCurrentTime());
  }

  private void onZoomInClick(View view) {
    zoomController.zoomIn();
  }

  private void onZoomOutClick(View view) {
    zoomController.zoomOut();
  }

  private void onShareClick(View view) {
    // Sends the daily summary route for this camera at the current timeline time.
    new DailySummaryRoute(camera.getId(),
        binding.timelinePlayer().getCurrentTime())
        .send(this);
  }

  private void onCalendarClick(View view) {
    // Closing the calendar also clears any pause state. Opening it only opens the calendar.
    if (calendarOpen.compareAndSet(true, false)) {
      binding.closeCalendar();
      resetPlayPause();
    } else if (calendarOpen.compareAndSet(false, true)) {
      binding.openCalendar();
    }
  }

  private void setupFrameControls() {
    binding.prevButton().setEnabled(false);
    binding.nextButton().setEnabled(false);
    binding.prevButton().setOnClickListener(this::onPrevFrameClick);
    binding.nextButton().setOnClickListener(this::onNextFrameClick);
    binding.playPauseToggleButton().setOnClickListener(this::onPlayPauseToggleClick);
    // Frame steps requested from inside the player view go through the same stepFrames path as the
    // buttons.
    binding.timelinePlayer().setOnPrevFrameListener(this::stepPrevFrame);
    binding.timelinePlayer().setOnNextFrameListener(this::stepNextFrame);
  }

  private void onPrevFrameClick(View view) {
    stepFrames(-1);
  }

  private void onNextFrameClick(View view) {
    stepFrames(1);
  }

  private void onPlayPauseToggleClick(View view) {
    if (isPaused.compareAndSet(true, false)) {
      binding.showPlayingIcon();
    } else if (isPaused.compareAndSet(false, true)) {
      binding.showPausedIcon();
    }
  }

  /**
   * Notification about moving previous frame from outside.
   */
  private Unit stepPrevFrame() {
    stepFrames(-1);
    return null;
  }

  /**
   * Notification about moving next frame from outside.
   */
  private Unit stepNextFrame() {
    stepFrames(1);
    return null;
  }

  private long getCurrentPlaybackTime() {
    synchronized(streamerRef) {
      // Whole seconds into the recording, or 0 when there is no streamer.
      return streamerRef.get() != null ? streamerRef.get().getCurrentTime() : 0;
    }
  }

  private void stepFrames(final int numberOfFrames) {
    // If the timeline is moved, the player must be released from the locked
    // state
    binding.timelinePlayer().setLocked(false);

    synchronized (streamerRef) {
      final CameraStreamer cameraStreamer = streamerRef.get();
      if (cameraStreamer != null) {
        // Seek first when the timeline position differs from the streamer position
        final long streamerTimestamp =
            recordingStartMs + getCurrentPlaybackTime() * ONE_SECOND_MS_LONG;
        final long timelineTimestamp = binding.timelinePlayer().getCurrentTime();
        if (Math.abs(streamerTimestamp - timelineTimestamp) > ONE_SECOND_MS) {
          cameraStreamer.seekTo((binding.timelinePlayer().getCurrentTime() - recordingStartMs) / ONE_SECOND_MS);
        }
        // Steps by the given frame count, then pushes the new streamer position to the timeline.
        cameraStreamer.stepBy(numberOfFrames);
        notifyVideoProgress(recordingStartMs + getCurrentPlaybackTime() * ONE_SECOND_MS_LONG);
      }
    }
  }

  private void onPlaybackTick(final Long tick) throws Exception {
    // Each tick converts streamer seconds to an absolute time. Example: start 1,000,000 ms and 12
    // s gives 1,012,000.
    notifyVideoProgress(recordingStartMs + getCurrentPlaybackTime() * ONE_SECOND_MS_LONG);
  }

  private ThumbnailLoader createImageProvider() {
    return new ThumbnailLoader() {

      @NonNull @Override public Single<Bitmap> loadThumbnail(long timestamp) {
        // Reads from the snapshot cache by timestamp; the false argument differs from the true
        // used in processEventImage.
        return snapshotCache.loadSingle(timestamp, false);
      }

      @Override public void setBitmap(@NonNull ImageView imageView, @NonNull Bitmap bitmap) {
        // Every thumbnail goes through the transformer before display.
        imageView.setImageBitmap(bitmapTransformer.transform(bitmap));
      }

      @Override public void requestThumbnail(@NonNull EventItem eventItem) {
        processEventImage(eventItem);
      }

      @Override public void clearImage(@NonNull ImageView imageView) {
        // Falls back to the camera's own snapshot. With no camera or no snapshot the image view is
        // left untouched.
        if (camera == null || !camera.hasSnapshot()) {
          return;
        }

        imageView.setImageBitmap(bitmapTransformer.transform(camera.getSnapshot()));
      }

      @Override public void preload(@NonNull final List<? extends EventItem> items) {
        // Collects the timestamps still on screen and prefetches any the cache has neither a
        // bitmap nor a condition for. Entries outside the set are then dropped by retainKeys.
        final Set<Long> keepTs = new HashSet<>();
        for (EventItem eventItem : items) {
          final long timestamp = eventItem.getTimestamp();
          keepTs.add(timestamp);
          if (snapshotCache.hasBitmap(timestamp) || snapshotCache.hasCondition(
              timestamp)) {
            continue;
          }
          // Marked in progress before the request, so a repeated preload skips it.
          snapshotCache.setInProgress(timestamp, true);
          prefetchEventImage(eventItem);
        }
        snapshotCache.retainKeys(keepTs);
      }

      @Override public void loadAt(int eventId, @NonNull ImageView imageView) {
        // Loads straight into the view without fade or placeholder, bypassing the snapshot cache.
        String url = M2Application.getImageUrlProvider().getImageUrl(eventId);
        M2Application.getPicassoProvider().getPicasso()
            .load(url)
            .noFade()
            .noPlaceholder()
            .into(imageView);
      }
    };
  }

  private void prefetchEventImage(final EventItem eventItem) {
    final long timestamp = eventItem.getTimestamp();
    // The cache stores its own target for the timestamp, which keeps it referenced while Picasso
    // loads at preview size.
    final Target target = snapshotCache.createTarget(timestamp);
    snapshotCache.putTarget(timestamp, target);
    M2Application.getPicassoProvider().getPicasso()
        .load(M2Application.getImageUrlProvider().getImageUrl(eventItem.getId()))
        .resize(previewWidth, previewHeight)
        .into(target);
  }

  private void processEventImage(final EventItem eventItem) {
    try {
      synchronized (loadedSnapshots) {
        // Events already delivered are skipped. A missing id reads as false.
        if (loadedSnapshots.get(eventItem.getId(), false)) {
          return;
        }
      }
    } catch (ArrayIndexOutOfBoundsException ex) {
      Logger2
          .warn(TAG, "processImage()::Failed: " + ex.getMessage());
      return;
    }
    final long timestamp = eventItem.getTimestamp();
    // When the cache has a condition for the timestamp, the image is taken from the cache. A load
    // error there falls back to a fresh Picasso load.
    if (snapshotCache.hasCondition(timestamp)) {
      final Single<Bitmap> bitmapSingle =
          snapshotCache.loadSingle(timestamp, true);
      if (bitmapSingle != null) {
        disposables.add(bitmapSingle
            .observeOn(Schedulers.io())
            .subscribe(
                bitmap -> onSnapshotLoaded(eventItem, bitmap),
                error -> onSnapshotLoadError(eventItem, error)));
      }
    } else {
      // Otherwise trigger loading the image
      loadEventSnapshot(eventItem);
    }
  }

  private void loadEventSnapshot(final EventItem eventItem) {
    final long timestamp = eventItem.getTimestamp();
    // Treated as a prefetch only when the cache knows nothing about the timestamp. Only then does
    // this load mark it in progress and later store the bitmap.
    final boolean isPrefetch =
        !(snapshotCache.hasCondition(timestamp)
            || snapshotCache.hasBitmap(timestamp));
    if (isPrefetch) {
      Logger2.debug(TAG,
          "processImage()::Let's prefetch snapshot for"
              + " (" + eventItem.getId() + "), " + new Date(timestamp));
      snapshotCache.setInProgress(timestamp, true);
    }
    final Target target = createSnapshotTarget(isPrefetch, eventItem);

    // Held until the target's callback removes it; see pendingTargets.
    synchronized (pendingTargets) {
      pendingTargets.add(target);
    }

    String url = M2Application.getImageUrlProvider().getImageUrl(eventItem.getId());
    M2Application.getPicassoProvider().getPicasso()
        .load(url)
        .resize(thumbWidth, thumbHeight)
        .into(target);
  }

  private Target createSnapshotTarget(final boolean isPrefetch,
      final EventItem eventItem) {
    final long timestamp = eventItem.getTimestamp();
    return new Target() {
      @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
      }

      // Marking false rather than true allows a later request to try again.
      @Override public void onBitmapFailed(Drawable errorDrawable) {
        synchronized (loadedSnapshots) {
          loadedSnapshots.put(eventItem.getId(), false);
        }
        if (isPrefetch) {
          snapshotCache.setInProgress(timestamp, false);
        }
        synchronized (pendingTargets) {
          pendingTargets.remove(this);
        }
      }

      @Override
      public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // A null bitmap is neither published nor cached, but the in-progress mark and the target
        // are still cleared below.
        if (bitmap != null) {
          synchronized (loadedSnapshots) {
            loadedSnapshots.put(eventItem.getId(), true);
          }
          publishEventBitmap(bitmap, eventItem);
          if (isPrefetch) {
            // Only prefetch loads fill the cache. Loads for entries the cache already knew about
            // just publish.
            snapshotCache.putBitmap(timestamp, bitmap);
          }
        }

        if (isPrefetch) {
          snapshotCache.setInProgress(timestamp, false);
        }
        synchronized (pendingTargets) {
          pendingTargets.remove(this);
        }
      }
    };
  }

  private void onSnapshotLoaded(final EventItem eventItem,
      final Bitmap bitmap) throws Exception {
    synchronized (loadedSnapshots) {
      loadedSnapshots.put(eventItem.getId(), true);
    }
    publishEventBitmap(bitmap, eventItem);
  }

  /**
   * A failed cache read falls back to loading the image through Picasso.
   */
  private void onSnapshotLoadError(final EventItem eventItem, final Throwable throwable)
      throws Exception {
    loadEventSnapshot(eventItem);
  }

  /**
   * Creates the zoom controller for the timeline player.
   */
  private void setupZoomController() {
    // The controller drives the player's zoom and enables or disables each zoom button through
    // these callbacks.
    zoomController = new ZoomControllerImpl(binding.timelinePlayer()::setZoomProperties,
        binding.zoomOutButton()::setEnabled, binding.zoomInButton()::setEnabled);
    // Passes true when no event timestamp came with the intent.
    zoomController.initialize(startTimestamp == -1);
  }

  private void initViews() {
    // The loading overlay shows first. onTimelineDataLoaded or its 3000 ms timeout hides it.
    showControlsTemporarily();

    updateTimeLabels();
    setupPlayer();

    setupPlaybackControls();
    setupFrameControls();
    setupSpeedButtonListener();
    setupSpeedButtons();
    setOverlayVisibility(View.VISIBLE);
  }

  private void updateTimeLabels() {
    binding.fullscreenTimeLabel().setText(camera.getName());
    binding.timeLabel().setText(camera.getName());
    // The tag holds the full-screen flag. It must be set here, before updateFullscreenTime casts
    // it to Boolean.
    binding.timeLabel().setTag(false);
    // The time-zone label is shown only when the camera's zone differs from the device's.
    binding.dateLabel().setVisibility(
        TimelineFormatter.isDeviceTimeZone(camera.getTimeZone())
            ? View.GONE
            : View.VISIBLE);
    binding.dateLabel().setText(TimelineFormatter.formatTimeZone(camera.getTimeZone()));
  }

  private void setupPlayer() {
    binding.timelinePlayer().setTimeZone(camera.getTimeZone());
    binding.timelinePlayer().setPriorityTypes(SupportedTypes.getPriorityTypes());
    binding.timelinePlayer().setImageProvider(createImageProvider());
    binding.timelinePlayer().setTimelinePlayerTriggerListener(createTimelinePlayerTrigger());
    // add a listener when full screen is triggered
    binding.timelinePlayer().setOnFullScreenListener(this::onFullScreenChanged);
    // With LATEST, a slow consumer gets only the newest thumbnail.
    binding.timelinePlayer()
        .setImageResponseFlowable(imageResponseSubject.toFlowable(BackpressureStrategy.LATEST));
    binding.timelinePlayer().setMenuClickListener(this::showEventMenu);
    binding.timelinePlayer().setSnapshotLongClickListener(this::showSnapshotPeek);

    binding.timelinePlayer().setOnCalendarOpenedListener(this::onCalendarOpened);

    // The player's smart events are enabled when the camera's detection capabilities support
    // person detection. Errors are only logged.
    disposables.add(M2Application.getSubscriptionRepository()
        .getDetectionCapabilities(camera.getId())
        .map(DetectionCapabilities::isPersonDetectionSupported)
        .toObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSmartEventsChanged,
            throwable -> Logger2.error(TAG, "getDetectionCapabilities()::Failure", throwable)));
  }

  private void onSmartEventsChanged(final Boolean supported) throws Exception {
    binding.timelinePlayer().setSmartEventsEnabled(supported);
  }

  @NonNull private TimelinePlayerTrigger createTimelinePlayerTrigger() {
    return new TimelinePlayerTrigger() {
      @Override
      public void startPlayer(@NonNull final SurfaceTexture surfaceTexture,
          final long recordingId, final long recordingStartMs, final long seekTimestampMs) {
        Logger2.verbose(TAG, "startPlayer()::Start from "
            + new Date(seekTimestampMs) + "::Seek to "
            + new Date(seekTimestampMs));

        // Stored on the caller's thread before posting, so the seek inside startPlayback already
        // uses this recording's start.
        TimelineActivity.this.recordingStartMs = recordingStartMs;

        TaskRunner.execute(() -> startPlayback(surfaceTexture, recordingId, seekTimestampMs));
        playerOverlay.hideMessage();
      }

      @Override public void stopPlayer() {
        // Stopping sets rate 0 rather than releasing, so resumePlayer can restore the rate on the
        // same streamer.
        TaskRunner.execute(TimelineActivity.this::stopPlayback);
      }

      @Override public void resumePlayer() {
        Logger2.verbose(TAG, "resumePlayer()::");
        TaskRunner.execute(TimelineActivity.this::restorePlaybackRate);
        playerOverlay.hideMessage();
      }

      @Override public void seekPlayer(long seekTimestampMs) {
        Logger2.verbose(TAG, "seekPlayer()::Start from "
            + new Date(recordingStartMs) + "::Seek to "
            + new Date(seekTimestampMs));

        TaskRunner.execute(() -> seekPlayback(seekTimestampMs));
        playerOverlay.hideMessage();
      }

      // The snapshot button is disabled at once on this thread, while the release runs through
      // TaskRunner.
      @Override public void releasePlayerAndDisable() {
        binding.snapshotButton().setEnabled(false);
        TaskRunner.execute(TimelineActivity.this::releasePlayer);
      }

      @Override public void updateSelectedItem(@NonNull TimelineItem timelineItem) {
        // Frame stepping is allowed only while the selected timeline item is the recording being
        // streamed.
        binding.prevButton().setEnabled(recordingId == timelineItem.getId());
        binding.nextButton().setEnabled(recordingId == timelineItem.getId());
      }
    };
  }

  private Unit onCalendarOpened(final Boolean open) {
    // The flag is written directly from the player's callback, not toggled as in onCalendarClick.
    calendarOpen.set(open);
    // Opening or closing the calendar records its state and clears the pause state, as a layout
    // change does.
    isPaused.set(false);
    binding.applyLayout(!open, playbackSpeed);
    // The overlay and share button are hidden while the calendar is open and shown again when it
    // closes.
    setOverlayVisibility(open ? View.GONE : View.VISIBLE);

    return null;
  }

  private void restorePlaybackRate() {
    synchronized (streamerRef) {
      final CameraStreamer streamer = streamerRef.get();
      // Re-applies the stored speed, undoing the rate 0 that stopPlayback set.
      if (streamer != null) {
        applyPlaybackRate(streamer, playbackSpeed);
      }
    }
  }

  private void disposePlaybackTimer() {
    if (playbackTimer != null) {
      playbackTimer.dispose();
      playbackTimer = null;
    }
  }

  private void restartPlaybackTimer() {
    disposePlaybackTimer();
    playbackTimer = startPlaybackTimer();
  }

  private Disposable startPlaybackTimer() {
    // Ticks come faster at higher speeds: 1x polls every 1000 ms, 2x every 500 ms, 4x every 250
    // ms.
    final long intervalMs = (long) (ONE_SECOND_MS / playbackSpeed);

    // Update the timeline right away, before the first tick
    notifyVideoProgress(recordingStartMs + getCurrentPlaybackTime() * ONE_SECOND_MS_LONG);

    // Interval runs on RxJava's computation scheduler, so each tick goes through
    // notifyVideoProgress to reach the UI thread.
    return Observable.interval(intervalMs, intervalMs, TimeUnit.MILLISECONDS)
        .subscribe(this::onPlaybackTick);
  }

  private void setOverlayVisibility(final int visibility) {
    // Hiding applies at once. Showing waits for SmartEvents for this camera and shows the share
    // button only when it reports enabled.
    if (visibility != View.VISIBLE) {
      binding.shareButton().setVisibility(visibility);
    } else {
      disposables.add(SmartEvents.observe(
          camera.getId())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(enabled -> updateVisibility(visibility, enabled),
              TimelineActivity::logSupportCheckFailure));
    }
  }

  private void updateVisibility(final int visibility, final Boolean enabled) throws Exception {
    // A disabled value leaves the button's visibility unchanged.
    if (enabled) binding.shareButton().setVisibility(visibility);
  }

  @NonNull private PermissionChecker getStorageHelper() {
    // Created on first use and reused afterwards.
    if (storageHelper == null) {
      storageHelper = new ContextPermissionChecker();
    }

    return storageHelper;
  }

  private void updateFullscreenTime(final long timestamp) {
    // Reads the flag stored by updateFullscreenState. The label shows the time only in full screen
    // and the camera name otherwise.
    final boolean fullScreen = (Boolean) binding.timeLabel().getTag();
    if (fullScreen) {
      final String timeLabel =
          TimelineFormatter.formatTime(camera.getTimeZone(), timestamp);
      binding.timeLabel().setText(timeLabel);
    }
  }

  private void updateFullscreenState(final boolean fullScreen) {
    binding.timeLabel().setTag(fullScreen);
    if (fullScreen) {
      binding.fullscreenTimeLabel().setVisibility(View.VISIBLE);
      updateFullscreenTime(binding.timelinePlayer().getCurrentTime());
    } else {
      binding.timeLabel().setText(camera.getName());
      binding.fullscreenTimeLabel().setVisibility(View.GONE);
    }
  }

  private void shareSnapshot(Bitmap bitmap, long timestamp) {
    // Without storage permission the permission dialog opens and nothing is saved.
    if (getStorageHelper().hasStoragePermission()) {
      new SnapshotSaver(this,
          bitmap,
          camera.getName(),
          timestamp).save();
    } else {
      PermissionDialogs.createPermissionDialog(this).show();
    }
  }

  public void showSaveError(String message) {
    // A null or empty message falls back to the generic issue text.
    errorDialog = new AlertDialogBuilder(this)
        .setTitle(getString(R.string.UnableToSaveVideo))
        .setMessage(TextUtils.isEmpty(message) ?
            getString(R.string.AnIssueOccured) : message)
        .setButtonText(getString(R.string.Continue))
        .build();
    errorDialog.show();
  }

  @NonNull private NameProvider createNameProvider() {
    // Maps every camera item to the same constant string.
    return TimelineActivity::getNameProvider;
  }

  private static String getNameProvider(final CameraItem item) {
    return "NameProvider";
  }

  private void publishEventBitmap(final Bitmap bitmap, final EventItem eventItem) {
    // Rounds corners with an 8dp radius before the thumbnail is emitted to the player.
    final Bitmap roundedBitmap = roundBitmapCorners(bitmap,
        getResources().getDimension(R.dimen.standard_8dp));
    imageResponseSubject.onNext(new EventThumbnail(roundedBitmap, eventItem));
  }

  /**
   * Round corners for the event bitmap.
   */
  private static Bitmap roundBitmapCorners(final Bitmap bitmap, final float radius) {
    // Fills an opaque rounded rectangle, then draws the source with SRC_IN, so source pixels
    // survive only inside the rectangle. The fill colour matters only for its alpha.
    final Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(outputBitmap);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    final RectF rectF = new RectF(rect);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xFF424242);
    canvas.drawRoundRect(rectF, radius, radius, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return outputBitmap;
  }

  /**
   * Opens the home screen.
   */
  private static void openHomeScreen() {
    // Used after the session reset that follows a failed streamer provider setup.
    screennav.Navigator.INSTANCE.startScreen(screennav.ScreenId.WELCOME);
  }

  private void registerDownloadReceiver() {
    // Download statuses from the broadcast go to onDownloadStatus.
    this.downloadReceiver = new DownloadEventReceiver(this::onDownloadStatus);
    final IntentFilter filter = new IntentFilter("Download Status Listener");
    // Not exported, so only broadcasts from this app reach the receiver.
    registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  private void unregisterDownloadReceiver() {
    if (downloadReceiver == null) {
      return;
    }
    // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
    // only logged here.
    try {
      unregisterReceiver(downloadReceiver);
    } catch (IllegalArgumentException e) {
      Logger2.error(TAG,
          "unregisterDownloadReceiver(): " + e.getMessage());
    }
  }
}
