/*
 * Full-screen dialog that plays a live camera stream onto a texture surface and overlays
 * auto-hiding controls for snapshots, talk-back audio and pan/tilt/zoom. Once the video surface is
 * available, a single-thread executor detaches the old CameraStreamer and connects a new one,
 * which reports start, stop and failure back through the CameraControlView callbacks. The streamer
 * lives in streamerRef, whose monitor also guards every read of it. The constructor must run
 * initWindow before initViews and must inflate the binding before the message helper is built.
 * dismiss and onSaveInstanceState both tear down audio and the streamer, and dismiss also drops
 * the Rx subscriptions.
 */
package ui.liveplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;
import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.player.liveplayer.button.CaptureButton;

import logging.Logger2;

import message.MessageHelper;

import androidx.annotation.NonNull;

import auth.AuthProvider;

import app.databinding.LivePlayBinding;

import tasks.TaskRunner;

import streamer.StreamerListener;
import streamer.SurfaceListener;

import camera.view.CameraControlView;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import snapshot.SnapshotSaver;

import app.contract.SubscriptionRepository;

import app.camera2.Camera;

import capability.AudioCapability;
import capability.PtzCapability;

import util.ColorResolver;
import util.Navigator;

/**
 * Implements the control-view callbacks for the streamer listener and listens for system bar
 * visibility, so that it can re-show its own controls whenever the bars return.
 */
public class LivePlayDialog extends Dialog implements CameraControlView, View.OnSystemUiVisibilityChangeListener {
    /**
     * Holds the current streamer or null. Code that checks the streamer and then calls it
     * synchronizes on this object, so a release on another thread cannot swap the reference
     * between the check and the call.
     */
    public final AtomicReference<CameraStreamer> streamerRef = new AtomicReference<>();
    public Context context;
    public StreamerListener streamerListener;
    public Surface surface;
    public Handler handler;
    public Runnable hideControlsRunnable;
    public Runnable hideUiRunnable;
    public AnimationDrawable loadingAnimation;
    public Animation fadeAnimation;
    public Camera camera;
    public LivePlayBinding binding;
    /**
     * Set true when video starts, and changed to match the buttons by setStreamPlayingUi. The
     * auto-hide timer and setControlsVisibility both read it.
     */
    public boolean playing = false;
    /**
     * -1 means no connect is waiting for its first frame. connectStreamer stamps the time and
     * showProgress reports the delay once.
     */
    public long playStartTime = -1L;
    public Window window;
    /**
     * Counts failed playback attempts since the last success. It allows one automatic retry before
     * the error is shown.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public MessageHelper messageHelper;
    /**
     * Volatile because streamer callbacks may read it off the UI thread. When it is false,
     * failures no longer trigger retries and back presses are ignored.
     */
    public volatile boolean active;
    public boolean snapshotPending;
    /**
     * One thread, so connect/release and audio start/stop tasks run in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Collects every capability and PTZ subscription; dismiss clears them all at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public boolean talking;
    public boolean pendingRecording;
    public View decorView;
    public static final int POLL_INTERVAL_MS = 100;
    public static final String TAG = "LivePlayDialog";
    public static final int ANIMATION_DURATION_MS = 500;
    public static final int CONTROLS_HIDE_DELAY_MS = 3000;
    public SubscriptionRepository repository = M2Application.getSubscriptionRepository();
    public static final long AUTO_HIDE_MS = 5000L;
    public static final float ALPHA_OPAQUE = 1f;
    public static final float ALPHA_TRANSPARENT = 0f;
    public static final int FADE_DURATION_MS = 100;
    public static final int SLIDE_OFFSET_PX = 260;
    /**
     * Immersive-sticky full screen: status and navigation bars are hidden, and the layout stays
     * stable when they briefly reappear.
     */
    public static final int FULLSCREEN_UI_FLAGS =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    public static final int VIBRATE_MS = 250;
    /**
     * Used both as the retry limit in hideProgress and as the repeat count of the flash animation.
     */
    public static final int REPEAT_ONCE = 1;

    /**
     * Precondition: context must be an Activity, or the cast throws ClassCastException.
     */
    public final void setOrientation(int orientation) {
        Logger2.verbose("LivePlayDialog", "setOrientation()::orientation = " + orientation);
        ((Activity) context).setRequestedOrientation(orientation);
    }

    /**
     * LivePlayDialog constructor. Sets custom dialog style and binds camera/context.
     *
     * @param context The calling context
     * @param camera  The camera to be bind for playback.
     */
    public LivePlayDialog(Context context, Camera camera) {
        // The constructor order matters. initWindow fills window and decorView, and
        // enterFullscreen (called inside initViews) posts work that uses both. binding must exist
        // before the MessageHelper wraps its container.
        super(context, R.style.LivePlayDialog);
        this.context = context;
        this.camera = camera;
        active = true;
        handler = new Handler();
        initWindow();
        lockLandscape();
        initViews();
        messageHelper = new MessageHelper(binding.messageContainer);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Sets up dialog window: flags, gravity, background and system UI visibility listener.
     */
    public final void initWindow() {
        // getWindow may return null; in that case window and decorView stay null and later calls
        // that use them would fail.
        window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            );
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            // A fully transparent background, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            decorView = window.getDecorView();
            // Routes system bar visibility changes to onSystemUiVisibilityChange.
            decorView.setOnSystemUiVisibilityChangeListener(this);
        }
    }

    public final void lockLandscape() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public final void enterFullscreen() {
        // Posted so that the window flag change runs after the background view is laid out.
        binding.backgroundView.post(this::adaptUiSizeForLandscape);
        binding.closeButton.setVisibility(View.GONE);
        binding.exitFullscreenButton.setImageResource(R.drawable.exit_fs);
        // Mirrors the top bar against the bottom bar's current offset, so both bars start in
        // matching shown or hidden positions.
        binding.topBar.setTranslationY(-binding.bottomBar.getTranslationY());
        configureCaptureButton();
        // hideControlsAsync only hides the system bars; revealControlsAsync then shows the
        // dialog's own controls if they are not already on screen.
        hideControlsAsync();
        revealControlsAsync();
    }

    /**
     * Inflates views and initializes UI components.
     */
    public final void initViews() {
        // Inflated without a parent and then set as the content view. Everything below reads views
        // through binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_live_view, null, false);
        setContentView(binding.getRoot());
        enterFullscreen();
        setupViews();
        subscribeSupport();
        observeAudioCapability();
    }

    /**
     * Checks the pan/tilt and zoom permissions once at start-up. When a check passes, the control
     * group becomes visible and, for pan/tilt, its direction buttons get click handlers.
     */
    public final void subscribeSupport() {
        disposables.add(observePlaybackCapability().subscribe(
                this::bindPtzSupport,
                LivePlayDialog::onPtzError
        ));
        disposables.add(observeZoomCapability().subscribe(
                this::bindZoomSupport,
                LivePlayDialog::onZoomError
        ));
    }

    /**
     * Binds camera data and video texture listeners to views.
     */
    public final void setupViews() {
        // The loading view's drawable is assumed to be an AnimationDrawable; it loops until video
        // starts or fails.
        loadingAnimation = (AnimationDrawable) binding.loadingView.getDrawable();
        loadingAnimation.setOneShot(false);
        loadingAnimation.start();

        binding.videoView.setOnClickListener(this::onVideoClicked);
        binding.videoView.reset();
        binding.videoView.setOpaque(false);
        // Playback begins only when the texture becomes available, via onSurfaceAvailable.
        binding.videoView.setSurfaceTextureListener(new SurfaceListener(this::onSurfaceAvailable));
        binding.exitFullscreenButton.setOnClickListener(this::onCloseClicked);
        binding.closeButton.setOnClickListener(this::onCancelClicked);
        binding.playButton.setOnClickListener(this::onPlayClicked);
        binding.stopButton.setOnClickListener(this::onReleaseClicked);
        binding.cameraName.setText(camera.getName());
        updateBackgroundAsync();
        // Shows the recording or plain live badge, taken from the camera's current recording flag.
        setRecordingIcon(camera.isRecording());
    }

    public final void updateBackgroundAsync() {
        TaskRunner.runOnUiThread(this::updateBackground);
    }

    /**
     * Uses the camera's stored snapshot as the backdrop while loading, or plain black when none is
     * stored.
     */
    private void updateBackground() {
        Drawable bg = camera.hasSnapshot()
                ? new BitmapDrawable(context.getResources(), camera.getSnapshot())
                : new ColorDrawable(ColorResolver.getColor(android.R.color.black));
        binding.backgroundView.setBackground(bg);
    }

    /**
     * Runs each time the controls are shown, re-querying both permissions and fading in only the
     * groups that are allowed. Each call adds new subscriptions to disposables.
     */
    public final void subscribeCapabilities() {

        disposables.add(observePlaybackCapability().subscribe(this::fadeInPtz, LivePlayDialog::onPanTiltCheckError)
        );
        disposables.add(observeZoomCapability().subscribe(this::fadeInZoom, LivePlayDialog::onZoomCheckError)
        );
    }

    public final void setRecordingIcon(boolean isRecording) {
        binding.liveIndicator.setImageResource(isRecording ? R.drawable.live_recording : R.drawable.live);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Emits true only when the subscription state reports PTZ and the plan then allows pan/tilt
     * for a user with control rights. Otherwise it emits false. The result is delivered on the
     * main thread.
     */
    public final Single<Boolean> observePlaybackCapability() {
        return repository.getSubscriptionState(camera)
                .flatMap(this::resolvePtzPermission)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final Single<Boolean> observeZoomCapability() {
        return repository.getSubscriptionPlan(camera)
                .map(LivePlayDialog::isZoomAllowed)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both conditions must hold: the plan supports pan/tilt and the signed-in user has control
     * rights.
     */
    public static Boolean isPtzAllowed(PtzCapability capability) throws Exception {
        return capability.isPanTiltSupported() && M2Application.getSessionManager().getUser().hasControlRights();
    }

    public static Boolean isZoomAllowed(PtzCapability capability) throws Exception {
        return capability.isZoomSupported() && M2Application.getSessionManager().getUser().hasControlRights();
    }

    /**
     * Skips the plan request when the state has no PTZ and answers false at once.
     */
    private SingleSource<Boolean> resolvePtzPermission(AudioCapability capability) throws Exception {
        if (capability.hasPtz()) {
            return repository.getSubscriptionPlan(camera)
                    .map(LivePlayDialog::isPtzAllowed);
        } else {
            return Single.just(Boolean.FALSE);
        }
    }

    private void fadeInPtz(Boolean b) throws Exception {
        if (b) {
            // Increases alpha by one step rather than setting it, so a view faded to 0 returns to
            // 1.
            binding.ptzControls.getRoot().animate().alphaBy(ALPHA_OPAQUE).setDuration(FADE_DURATION_MS);
        }
    }

    private void fadeOutPtz(Boolean b) throws Exception {
        if (b) {
            binding.ptzControls.getRoot().animate().alpha(ALPHA_TRANSPARENT).setDuration(FADE_DURATION_MS);
        }
    }

    public static void onPanTiltCheckError(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "isPanTiltSupported()::Failed: " + throwable.getMessage());
    }

    public static void onPanTiltCheckFailure(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "isPanTiltSupported()::Failed: " + throwable.getMessage());
    }

    private void fadeInZoom(Boolean b) throws Exception {
        if (b) {
            binding.zoomControls.getRoot().animate().alphaBy(ALPHA_OPAQUE).setDuration(FADE_DURATION_MS);
        }
    }

    private void fadeOutZoom(Boolean b) throws Exception {
        if (b) {
            binding.zoomControls.getRoot().animate().alpha(ALPHA_TRANSPARENT).setDuration(FADE_DURATION_MS);
        }
    }

    public static void onZoomCheckError(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "isZoomSupported()::Failed: " + throwable.getMessage());
    }

    public static void onZoomCheckFailure(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "isZoomSupported()::Failed: " + throwable.getMessage());
    }

    /**
     * Called with the start-up permission result. The direction handlers are wired only when
     * pan/tilt is allowed, so the buttons stay inert otherwise.
     */
    private void bindPtzSupport(Boolean b) throws Exception {
        if (b) {
            binding.ptzControls.getRoot().setVisibility(View.VISIBLE);
            binding.ptzControls.leftButton.setOnClickListener(this::onLeftClicked);
            binding.ptzControls.rightButton.setOnClickListener(this::onRightClicked);
            binding.ptzControls.downButton.setOnClickListener(this::onDownClicked);
            binding.ptzControls.upButton.setOnClickListener(this::onUpClicked);
        } else {
            Logger2.warn(TAG, "initPtzViews()::Camera doesn't support pan/tilt or user doesn't have required rights");
        }
    }

    private void bindZoomSupport(Boolean b) throws Exception {
        if (b) {
            binding.zoomControls.getRoot().setVisibility(View.VISIBLE);
        } else {
            Logger2.warn(TAG, "initPtzViews()::Camera doesn't support optical zoom or user doesn't have required rights");
        }
    }

    public static void onPtzError(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "initPtzViews()::Camera doesn't support pan/tilt or user doesn't have required rights");
    }

    public static void onZoomError(Throwable throwable) throws Exception {
        Logger2.warn(TAG, "initPtzViews()::Camera doesn't support optical zoom or user doesn't have required rights");
    }

    /**
     * Shows the talk button only if the subscription state says audio can be played. On error the
     * button is hidden.
     */
    public final void observeAudioCapability() {
        disposables.add(repository.getSubscriptionState(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::bindAudioCapability,
                        this::onAudioCapabilityError
                ));
    }

    private void bindAudioCapability(AudioCapability capability) throws Exception {
        binding.talkButton.setVisibility(capability.canPlayAudio() ? View.VISIBLE : View.GONE);
        binding.talkButton.setOnClickListener(this::onTalkClicked);
    }

    private void onAudioCapabilityError(Throwable throwable) throws Exception {
        Logger2.error(TAG, "initTalkButton()::Failed to get play-audio capability");
        binding.talkButton.setVisibility(View.GONE);
    }

    private void onCaptureClicked(View v) {
        requestSnapshot();
    }

    /**
     * A snapshot is taken only while the streamer reports Playing, so taps during loading or after
     * release do nothing. The lock is held for the whole save.
     */
    public final void requestSnapshot() {
        synchronized (streamerRef) {
            CameraStreamer streamer = streamerRef.get();
            if (streamer != null && streamer.getPlaybackState() == CameraStreamer.CameraStreamerPlaybackState.Playing) {
                saveSnapshot();
            }
        }
    }

    private void onTalkClicked(View v) {
        onTalkToggled();
    }

    /**
     * Toggles talk-back. Starting shows a hint that depends on duplex mode, starts audio and
     * vibrates. Stopping restores the button and, for non-full-duplex streams, tells the user to
     * listen. A camera without a microphone only gets a warning, and the talking flag is left
     * unchanged.
     */
    public final void onTalkToggled() {
        if (!camera.hasMicrophone()) {
            messageHelper.showWarning(context.getString(R.string.TheMicOfYourCam));
            return;
        }

        if (talking) {
            stopAudioAsync();

            synchronized (streamerRef) {
                CameraStreamer streamer = streamerRef.get();
                if (streamer != null && streamer.getStreamerItem().getAudioStreamingMethod() != StreamerItemAudioStreamingMethod.FullDuplex) {
                    messageHelper.showWarning(context.getString(R.string.ListenNow));
                }
            }
        } else {
            synchronized (streamerRef) {
                CameraStreamer streamer = streamerRef.get();
                if (streamer != null && streamer.getStreamerItem() != null) {
                    String info = context.getString(streamer.getStreamerItem().getAudioStreamingMethod() == StreamerItemAudioStreamingMethod.FullDuplex
                            ? R.string.SpeakAndListen : R.string.SpeakNow);
                    messageHelper.showInfo(info);
                }
            }
            startTalk();
            vibrateDevice();
        }

        // Flipped after either branch, so the next tap takes the opposite path.
        talking = !talking;
    }

    /**
     * Switches the button to End on the calling thread, then starts audio on the executor so the
     * streamer call stays off the UI thread.
     */
    public final void startTalk() {
        showTalkActive();
        executor.execute(this::startAudioStreaming);
    }

    public final void showEndButton() {
        binding.talkButton.setText(R.string.End);
        binding.talkButton.setBackgroundResource(R.drawable.red_button);
        binding.talkButton.setCompoundDrawables(null, null, null, null);
        binding.talkButton.setCompoundDrawablePadding(0);
    }

    public final void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    /**
     * Restores the UI first, then queues the stop behind any pending start on the same executor,
     * so a quick start/stop runs in order.
     */
    public final void stopAudioAsync() {
        stopTalkUi();

        executor.execute(this::stopAudioStreaming);
    }

    private void startAudioStreaming() {
        synchronized (streamerRef) {
            CameraStreamer streamer = streamerRef.get();
            if (streamer != null) {
                streamer.startAudioStreaming();
            }
        }
    }

    private void stopAudioStreaming() {
        synchronized (streamerRef) {
            CameraStreamer streamer = streamerRef.get();
            if (streamer != null) {
                streamer.stopAudioStreaming();
            }
        }
    }

    public final void resumeRecording() {
        getCaptureButton().resetState();
    }

    /**
     * Surface callback ensures surface creation then initializes media playback.
     *
     * @param surfaceTexture The available surface texture.
     */
    public final void onSurfaceAvailable(SurfaceTexture surfaceTexture) {
        // Frees any previous Surface before wrapping the new texture, so a recreated texture never
        // leaves two surfaces alive.
        releaseSurface();
        surface = new Surface(surfaceTexture);
        synchronized (streamerRef) {
            // Starts playback only if no streamer exists. A texture that is recreated while a
            // stream is running does not reconnect.
            if (streamerRef.get() == null) {
                startPlayback();
            }
        }
    }

    /**
     * Called when video starts: clears failures and marks playback as running. Example: connect
     * stamped at 10000 ms and first frame at 11250 ms reports 1250 ms, then the stamp resets so it
     * is reported only once.
     */
    @Override
    public void showProgress() {
        Log.d(TAG, "onVideoPlayStart()");
        retryCount.set(0);
        playing = true;

        if (playStartTime > 0) {
            Navigator.trackPlaybackStart(true, System.currentTimeMillis() - playStartTime);
            playStartTime = -1;
        }

        TaskRunner.runOnUiThread(this::onVideoStarted);
    }

    /**
     * Called on playback failure. With REPEAT_ONCE = 1, the first failure sees count 0, which is
     * below 1, so it retries. The second sees 1, so it shows the error and resets the count to 0
     * for the next manual play.
     */
    @Override
    public void hideProgress() {
        if (!active) {
            return;
        }
        playing = false;
        if (retryCount.getAndIncrement() < REPEAT_ONCE) {
            Logger2.info(TAG, "onVideoPlayError()::Retrying...");
            startPlayback();
        } else {
            Logger2.warn(TAG, "onVideoPlayError()::Failed on retry");
            messageHelper.hide();
            messageHelper.showError(context.getString(R.string.VideoNotAvailableError));
            ThreadUtils.runOnUiThread(this::showErrorState);
            retryCount.set(0);
        }
    }

    /**
     * Called when video stops. Stop handling runs only if video was playing and no retry is in
     * progress, so a stop caused by a failed attempt does not reset the UI.
     */
    @Override
    public void showContent() {
        Log.d(TAG, "onVideoPlayStop()");
        if (playing && retryCount.get() == 0) {
            TaskRunner.runOnUiThread(this::onVideoStopped);
        }
    }

    /**
     * Leaves the stopped UI with the play button. scheduleHideControls here only cancels a pending
     * hide, because playing is now false.
     */
    private void showErrorState() {
        snapshotIfPending();
        loadingAnimation.stop();
        binding.loadingView.setVisibility(View.GONE);
        setStreamPlayingUi(false);
        scheduleHideControls();
    }

    /**
     * Counterpart of subscribeCapabilities used when hiding: fades out only the groups the checks
     * allow.
     */
    public final void subscribeVisibility() {
        disposables.add(observePlaybackCapability().subscribe(this::fadeOutPtz, LivePlayDialog::onPanTiltCheckFailure));
        disposables.add(observeZoomCapability().subscribe(this::fadeOutZoom, LivePlayDialog::onZoomCheckFailure));
    }

    /**
     * A separate timer from hideControlsRunnable. It re-hides the system bars 3000 ms after they
     * reappear, and each call restarts it.
     */
    public final void scheduleHideUi() {
        handler.removeCallbacks(hideUiRunnable);
        hideUiRunnable = this::hideControlsAsync;
        handler.postDelayed(hideUiRunnable, CONTROLS_HIDE_DELAY_MS);
    }

    /**
     * Stores a mutable copy of the current frame as the camera's snapshot. If no bitmap is
     * available the flag stays set and a later call tries again.
     */
    public final void snapshotIfPending() {
        if (snapshotPending) {
            binding.videoView.reset();
            Bitmap newBm = binding.videoView.getBitmap();
            if (newBm != null) {
                camera.setSnapshot(newBm.copy(newBm.getConfig(), true));
                snapshotPending = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (active) {
            dismiss();
        }
    }

    /**
     * Tears down audio and the streamer without dismissing. It sets active to false first so that
     * failures arriving during release do not retry.
     */
    @Override
    @NonNull
    public Bundle onSaveInstanceState() {
        active = false;
        snapshotIfPending();
        stopAudioAsync();
        releaseStreamerDirect();
        binding.videoView.reset();
        configureCaptureButton();

        return super.onSaveInstanceState();
    }

    private void updateCamera(Camera camera) {
        this.camera = camera;
        binding.cameraName.setText(camera.getName());
        setRecordingIcon(camera.isRecording());
    }

    public final void configureCaptureButton() {
        getCaptureButton().dismiss();
        getCaptureButton().setOnClickListener(this::onCaptureClicked);
        getCaptureButton().setBackgrounds(R.drawable.oval_purple_button_transition, R.drawable.oval_purple_transparent_button_transition);
        if (pendingRecording) {
            resumeRecording();
        }
    }

    private void onVideoClicked(View v) {
        revealControlsAsync();
    }

    /**
     * Posts to the UI thread, because callers such as streamer callbacks and the system bar
     * listener may not run there.
     */
    public final void revealControlsAsync() {
        TaskRunner.runOnUiThread(this::revealControls);
    }

    /**
     * Visibility is judged by the bottom bar's offset, so this does nothing while the bars are
     * already in place.
     */
    private void revealControls() {
        if (!areControlsVisible()) {
            setControlsVisibility(View.VISIBLE);
            slideControls(0);
            showControls();
            // Starts the auto-hide countdown (only while playing) once the controls are back.
            scheduleHideControls();
            fadeInOverlay();
        }
    }

    public final void resetCaptureButton() {
        getCaptureButton().dismiss();
        disableTalkButton();
    }

    /**
     * Same look as enableTalkButton; only the enabled state differs.
     */
    public final void disableTalkButton() {
        binding.talkButton.setText(R.string.PressToTalk);
        binding.talkButton.setBackgroundResource(R.drawable.light_button_selector);
        binding.talkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_talk_white, 0, 0, 0);
        binding.talkButton.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.standard_16dp));
        binding.talkButton.setEnabled(false);
    }

    public final void enableTalkButton() {
        binding.talkButton.setText(R.string.PressToTalk);
        binding.talkButton.setBackgroundResource(R.drawable.light_button_selector);
        binding.talkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_talk_white, 0, 0, 0);
        binding.talkButton.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.standard_16dp));
        binding.talkButton.setEnabled(true);
    }

    /**
     * Builds a new streamer for the current surface and camera, and sets its auth provider,
     * listener, item and normal 1.0 rate. With no access token it dismisses the dialog instead of
     * connecting.
     */
    public final void connectStreamer() {
        streamerListener = new StreamerListener(this);
        synchronized (streamerRef) {
            AuthProvider provider = new AuthProvider();
            String accessToken = provider.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                streamerRef.set(new CameraStreamer(M2Application.getAppContext(), surface));
                streamerRef.get().setProvider(provider, M2Application.getServerUrl() + "/rest/v2.2/");
                streamerRef.get().setCameraStreamerListener(streamerListener);
                // Stamped before playback is configured, so the delay reported by showProgress
                // covers the whole connect.
                playStartTime = System.currentTimeMillis();
                streamerRef.get().setStreamerItem(StreamerItem.createItem(camera.getId()));
                streamerRef.get().setRate(1.0F);
            } else {
                dismiss();
            }
        }
    }

    /**
     * Runs on the UI thread when video starts. It keeps the screen on, swaps loading for the stop
     * button, starts the auto-hide timer and enables talk-back.
     */
    private void onVideoStarted() {
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "addFlags()::Failed: " + ex.getMessage());
        }

        loadingAnimation.stop();
        binding.loadingView.setVisibility(View.GONE);
        setStreamPlayingUi(true);
        scheduleHideControls();
        // Remembered so that configureCaptureButton can restore the capture button state later.
        pendingRecording = true;
        startCaptureRecording();
        revealControlsAsync();
        enableTalkButton();
    }

    /**
     * Play and stop buttons are always opposite. Talk is disabled whenever playback is not
     * running.
     */
    public final void setStreamPlayingUi(boolean playing1) {
        Log.d(TAG, "setStreamPlayingUi():: playing: " + playing1);
        this.playing = playing1;
        binding.playButton.setVisibility(playing1 ? View.GONE : View.VISIBLE);
        binding.stopButton.setVisibility(this.playing ? View.VISIBLE : View.GONE);
        if (!playing1) {
            disableTalkButton();
        }
    }

    /**
     * Always cancels the pending hide, but posts a new one only while playing. Callers that have
     * just stopped playback therefore only cancel the hide.
     */
    public final void scheduleHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
        if (playing) {
            hideControlsRunnable = this::autoHideControls;
            handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY_MS);
        }
    }

    public final void autoHideControls() {
        boolean areControlsVisible = areControlsVisible();
        if (areControlsVisible) {
            hideControls();
            // Moves the bars apart by the bottom bar height. Example: with a height of 120 px the
            // top bar goes to -120 and the bottom bar to +120, so areControlsVisible then returns
            // false.
            slideControls(-binding.bottomBar.getHeight());
            setControlsVisibility(View.GONE);
        }
    }

    /**
     * Touches only whichever of stop or play matches the current state, leaving the other hidden.
     */
    public final void setControlsVisibility(int visibility) {
        if (playing) {
            binding.stopButton.setVisibility(visibility);
        } else {
            binding.playButton.setVisibility(visibility);
        }
    }

    public final boolean areControlsVisible() {
        return binding.bottomBar.getTranslationY() == 0f;
    }

    /**
     * Reverses onVideoStarted: allows the screen to sleep again and shows the play button.
     */
    private void onVideoStopped() {
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "clearFlags()::Failed: " + ex.getMessage());
        }

        loadingAnimation.stop();
        binding.loadingView.setVisibility(View.GONE);
        setStreamPlayingUi(false);
    }

    public void updateCameraAsync(Camera camera) {
        TaskRunner.runOnUiThread(() -> updateCamera(camera));
    }

    public final void startCaptureRecording() {
        getCaptureButton().animateReset();
    }

    public final CaptureButton getCaptureButton() {
        return binding.captureButton;
    }

    /**
     * Shows the loading state at once, then queues the release and connect on the executor, off
     * the UI thread and in order with audio tasks.
     */
    public final void startPlayback() {
        messageHelper.hide();
        showLoadingOnUi();
        scheduleHideControls();
        executor.execute(this::releaseStreamerAsync);
    }

    public final void showLoadingOnUi() {
        TaskRunner.runOnUiThread(this::showLoadingUi);
    }

    private void showLoadingUi() {
        binding.playButton.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.VISIBLE);

        loadingAnimation.start();
        disableTalkButton();
    }

    // Releases the current streamer, if any, and connects a new one
    private void releaseStreamerAsync() {
        // getAndSet detaches the old streamer before the new one is created, so readers see either
        // null or the new instance. Release runs separately so that connecting does not wait for
        // it.
        CameraStreamer streamer = streamerRef.getAndSet(null);
        if (streamer != null) {
            TaskRunner.runAsync(streamer::release);
        }

        connectStreamer();
    }

    /**
     * User stop: switches the UI to stopped before releasing, so no buttons act on a streamer that
     * is going away.
     */
    public final void releaseStream() {
        messageHelper.hide();
        setStreamPlayingUi(false);
        scheduleHideControls();
        releaseStreamerDirect();
    }

    public final void hideControlsAsync() {
        TaskRunner.runOnUiThread(this::hideSystemUi);
    }

    public final void hideControls() {
        getCaptureButton().dimButtons();
        subscribeVisibility();
        fadeOutOverlay();
    }

    private void hideSystemUi() {
        decorView.setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
    }

    /**
     * Detaches the streamer at once and releases it on a worker thread so the caller is not
     * blocked. A null streamer is tolerated.
     */
    public final void releaseStreamerDirect() {
        final CameraStreamer streamer = streamerRef.getAndSet(null);

        TaskRunner.runOnWorker(() -> releaseStreamerSafely(streamer));
    }

    public static void releaseStreamerSafely(CameraStreamer streamer) {
        if (streamer != null) {
            streamer.release();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, meaning the bars have come back. The controls reappear and
        // the bars are hidden again after the delay.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            revealControlsAsync();
            scheduleHideUi();
        }
    }

    public final void adaptUiSizeForLandscape() {
        try {
            // Sets the full-screen flag through setFlags with the same mask, so other window flags
            // stay as they are.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (IllegalArgumentException ex) {
            Logger2.error(TAG, "adaptUiSizeForLandscape()::Failed: " + ex.getMessage());
        }
    }

    /**
     * Positive or zero distance moves the top bar and live badge down and the bottom bar and exit
     * button up by the same amount; 0 puts all of them in their shown position.
     */
    public final void slideControls(int distance) {
        binding.topBar.animate().translationY(distance).setDuration(ANIMATION_DURATION_MS).start();
        binding.bottomBar.animate().translationY(-distance).setDuration(ANIMATION_DURATION_MS).start();
        binding.liveIndicator.animate().translationY(distance).setDuration(ANIMATION_DURATION_MS).start();
        binding.exitFullscreenButton.animate().translationY(-distance).setDuration(ANIMATION_DURATION_MS).start();
    }

    public final void fadeOutOverlay() {
        binding.liveIndicator.animate().alpha(ALPHA_TRANSPARENT).setDuration(FADE_DURATION_MS);
        binding.exitFullscreenButton.animate().alpha(ALPHA_TRANSPARENT).setDuration(FADE_DURATION_MS);
    }

    public final void fadeInOverlay() {
        binding.liveIndicator.animate().alphaBy(ALPHA_OPAQUE).setDuration(FADE_DURATION_MS);
        binding.exitFullscreenButton.animate().alphaBy(ALPHA_OPAQUE).setDuration(FADE_DURATION_MS);
    }

    public final void showTalkActive() {
        showEndButton();
    }

    public final void stopTalkUi() {
        messageHelper.hide();

        TaskRunner.runOnUiThread(this::hideTalkButton);
    }

    private void hideTalkButton() {
        binding.talkIndicator.setAlpha(ALPHA_TRANSPARENT);
        enableTalkButton();
    }

    public final void showControls() {
        getCaptureButton().restoreAlphaByStep();
        subscribeCapabilities();
        fadeInOverlay();
    }

    /**
     * Gives visual feedback (flash and button tap) before writing the frame, all on the calling
     * thread.
     */
    public final void saveSnapshot() {
        showFlashAnimation();
        getCaptureButton().animateTap();
        saveSnapshotFile();
    }

    /**
     * Display a brief flash animation to indicate snapshot capture.
     */
    public final void showFlashAnimation() {
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setDuration(FADE_DURATION_MS);
            fadeAnimation.setRepeatCount(REPEAT_ONCE);
            fadeAnimation.setRepeatMode(Animation.REVERSE);
            fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimation.setFillAfter(true);
        }
        binding.flashView.setVisibility(View.VISIBLE);
        binding.flashView.startAnimation(fadeAnimation);
    }

    public final void saveSnapshotFile() {
        // Grabs the frame now shown in the video view and hands it to SnapshotSaver together with
        // the camera name.
        Bitmap bitmap = binding.videoView.getBitmap();
        new SnapshotSaver(context, bitmap, camera.getName()).save();
    }

    /**
     * Marks the dialog active again, drops any pending snapshot, runs stop handling through
     * showContent and locks landscape again.
     */
    public void pauseDisplay() {
        active = true;
        snapshotPending = false;
        showContent();
        binding.videoView.reset();
        lockLandscape();
    }

    public final void releaseSurface() {
        // Releases only a valid surface, so repeated calls after release do nothing.
        if (surface != null && surface.isValid()) {
            surface.release();
        }
    }

    /**
     * Cleanup after the catch runs even if the window removal throws. Setting active to false
     * first means late failures do not retry, and clearing disposables last drops capability and
     * PTZ callbacks.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException ex) {
            Logger2.errorWithCause(TAG, "dismiss()::Failed", ex);
        }
        active = false;
        messageHelper.hide();
        snapshotIfPending();
        stopAudioAsync();
        releaseStreamerDirect();
        releaseSurface();

        disposables.clear();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onPlayClicked(View v) {
        startPlayback();
    }

    private void onReleaseClicked(View v) {
        releaseStream();
    }

    private void onUpClicked(View v) {
        sendPtzCommand("Up");
    }

    private void onDownClicked(View v) {
        sendPtzCommand("Down");
    }

    private void onLeftClicked(View v) {
        sendPtzCommand("Left");
    }

    private void onRightClicked(View v) {
        sendPtzCommand("Right");
    }

    /**
     * Restarts the auto-hide timer so the controls stay up while the user steers. The API result
     * is only logged, with the direction string.
     */
    public final void sendPtzCommand(String direction) {
        scheduleHideControls();
        disposables.add(M2Application.getApiClient().getVehicleApi()
                .sendPtzCommand(camera.getId(), direction)
                .subscribe(
                        () -> onPtzSuccess(direction),
                        error -> onPtzFailure(direction, error)
                ));
    }

    public static void onPtzSuccess(String direction) throws Exception {
        Logger2.debug(TAG, "setCameraPtz()::" + direction);
    }

    public static void onPtzFailure(String direction, Throwable throwable) throws Exception {
        Logger2.error(TAG, "setCameraPtz()::" + direction + "::Failed: " + throwable.getMessage());
    }
}
