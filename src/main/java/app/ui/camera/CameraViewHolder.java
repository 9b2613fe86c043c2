/*
 * Binds one camera of the dashboard list to its item layout and keeps the tile in step with
 * playback. bindCamera picks a CameraBinder from the shared pool by connection status, arm mode
 * and a stored player state. applyBinder then hands that binder the current binding, camera,
 * count, disposables, audio method and screen listener. The PlaybackCallbacks methods record the
 * new state in CameraPlayerStateStore under the camera id (0 idle, 1 paused, 2 streaming, 3
 * speaking) and apply the matching binder. A Handler timer hides the playback controls three
 * seconds after they are shown.
 */
package app.ui.camera;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import animation.VisibilityAnimationListener;

import message.MessageHelper;

import app.databinding.DashboardCameraItemBinding;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

import playback.PlaybackCallbacks;

import binder.CameraBinder;
import binder.CameraBinderPool;

import dashboard.DashboardFragment;

import util.ColorResolver;

import app.camera2.Camera;

import player.state.CameraPlayerStateStore;

public class CameraViewHolder extends RecyclerView.ViewHolder implements PlaybackCallbacks {
    /**
     * Milliseconds the controls stay visible after showControlsTemporarily before the posted
     * hideControls runs.
     */
    public static final int AUTO_HIDE_DELAY_MS = 3000;
    /**
     * Shared with every binder through CameraBinderState; the holder itself never adds to it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CameraBinderPool binderPool;
    public final CameraPlayerStateStore playerStateManager;
    public DashboardCameraItemBinding binding;
    /**
     * Set by bindCamera. The callbacks read camera.getId(), so bindCamera must run before any
     * playback callback.
     */
    public Camera camera;
    public int cameraCount;
    /**
     * Last method reported by onStreamingStarted. It stays null until the first stream starts and
     * is reused when a stored streaming state is rebound.
     */
    public StreamerItemAudioStreamingMethod audioMethod;
    /**
     * Held weakly so the holder does not keep the listener alive. applyBinder passes whatever
     * get() returns, which is null once the listener has been collected.
     */
    public WeakReference<DashboardFragment.ScreenAwakeListener> screenHandler;
    /**
     * Created on the looper of the thread that constructs the holder. Its only posts are the
     * auto-hide runs, so clearing everything clears just those.
     */
    public Handler handler;
    public MessageHelper statusOverlay;

    public CameraViewHolder(View itemView, CameraBinderPool binderPool, CameraPlayerStateStore playerStateManager, DashboardFragment.ScreenAwakeListener screenHandler) {
        super(itemView);

        this.binderPool = binderPool;
        handler = new Handler();
        this.playerStateManager = playerStateManager;
        this.screenHandler = new WeakReference<>(screenHandler);

        binding = DataBindingUtil.bind(itemView);
        statusOverlay = new MessageHelper(binding.statusMessage);

        // The option flag is on when either the stored preference or the current session enables
        // it.
        binding.setOptionEnabled(M2Application.getPreferences().isOptionEnabled() || M2Application.getInstance().getSession().isOptionEnabled());
    }

    public void setPlayButtonListener(View.OnClickListener listener) {
        binding.playButton.setOnClickListener(listener);
    }

    private void handleOverlayClick(View.OnClickListener tapListener, View v) {
        tapListener.onClick(v);
        flashVideo();
    }

    /**
     * The overlay is made visible first so the flash animation can show. The listener is built
     * with the overlay and View.GONE.
     */
    public final void flashVideo() {
        Animation effect = AnimationUtils.loadAnimation(binding.flashOverlay.getContext(), R.anim.flash);
        effect.setAnimationListener(new VisibilityAnimationListener(binding.flashOverlay, View.GONE));

        binding.flashOverlay.setVisibility(View.VISIBLE);
        binding.flashOverlay.startAnimation(effect);
    }

    private void handleVideoTap(View v) {
        toggleControls();
    }

    public final void showControlsTemporarily() {
        setControlsVisibility(View.VISIBLE);
        // Clearing pending posts keeps a single timer: showing at 0 ms and again at 2000 ms hides
        // the controls at 5000 ms, not 3000 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::hideControls, AUTO_HIDE_DELAY_MS);
    }

    @Override
    public void showError() {
        playerStateManager.setPlayerState(camera.getId(), 0);
        // Error and idle both record state 0; the error path applies the IDLE binder and then
        // shows the unavailable message over it.
        applyBinder(binderPool.getBinder(CameraBinderPool.IDLE));

        String error = binding.getRoot().getContext().getString(R.string.VideoNotAvailableError);
        statusOverlay.showError(error);
    }

    @Override
    public void showSpeaking() {
        statusOverlay.hide();

        // FullDuplex gets the speak-and-listen prompt; any other method, including null, gets the
        // speak-now prompt.
        String prompt = binding.getRoot().getContext().getString(audioMethod == StreamerItemAudioStreamingMethod.FullDuplex ? R.string.SpeakAndListen : R.string.SpeakNow);
        statusOverlay.showPrompt(prompt);

        playerStateManager.setPlayerState(camera.getId(), 3);
        applyBinder(binderPool.getBinder(CameraBinderPool.SPEAKING));
    }

    @Override
    public void showMicUnavailable() {
        // Only the overlay changes here; the stored player state and binder stay as they were.
        statusOverlay.hide();

        String micError = binding.getRoot().getContext().getString(R.string.TheMicOfYourCam);
        statusOverlay.showInfo(micError);
    }

    @Override
    public void onStreamingStarted(StreamerItemAudioStreamingMethod audioStreamingMethod) {
        this.audioMethod = audioStreamingMethod;
        playerStateManager.setPlayerState(camera.getId(), 2);
        applyBinder(binderPool.getBinder(CameraBinderPool.STREAMING));

        // The tap handler on the video view is installed only here, and showIdle removes it again.
        setVideoTapHandler();
    }

    @Override
    public void showIdle() {
        playerStateManager.setPlayerState(camera.getId(), 0);
        binding.retryButton.setVisibility(View.VISIBLE);
        binding.playbackButton.setVisibility(View.GONE);
        binding.loadingAnimation.stopAnimation();
        binding.loadingBackground.setVisibility(View.GONE);
        binding.loadingAnimation.setVisibility(View.GONE);
        binding.snapshotButton.setVisibility(View.INVISIBLE);
        binding.playButton.setVisibility(View.INVISIBLE);
        clearVideoClickListener();
        hideControls();
        // Rebinding with state 0 lets the connection status choose the binder again, so an
        // offline, private or updating camera shows that binder instead of idle.
        bindCamera(this.camera, this.cameraCount, 0);

        statusOverlay.hide();
    }

    @Override
    public void showPaused() {
        playerStateManager.setPlayerState(camera.getId(), 1);
        applyBinder(binderPool.getBinder(CameraBinderPool.PAUSED));
    }

    @Override
    public void showListenNow() {
        statusOverlay.hide();

        // The Listen Now hint appears only for non-full-duplex audio; with FullDuplex the overlay
        // is just cleared.
        if (audioMethod != StreamerItemAudioStreamingMethod.FullDuplex) {
            String listen = binding.getRoot().getContext().getString(R.string.ListenNow);
            statusOverlay.showInfo(listen);
        }
    }

    @Override
    public void hideStatus() {
        statusOverlay.hide();
    }

    public void bindCamera(Camera camera, int cameraCount, int playerState) {
        this.camera = camera;
        this.cameraCount = cameraCount;
        binding.setCamera(camera);
        // Applies the data-bound camera values to the views now, rather than on the next frame,
        // before the binder below changes the same views.
        binding.executePendingBindings();

        switch (camera.getConnectionStatus()) {
            case Connected:
                // A connected camera in Private arm mode shows the private binder whatever the
                // stored player state is.
                if (camera.getArmMode() == Camera.ArmMode.Private) {
                    applyBinder(binderPool.getBinder(CameraBinderPool.PRIVATE));
                } else {
                    bindPlayerState(playerState);
                }
                break;
            case UpdatingFirmware:
                applyBinder(binderPool.getBinder(CameraBinderPool.UPDATING_FIRMWARE));
                break;
            case Disconnected:
                // The offline icon, white tint and text are set before the OFFLINE binder is
                // applied.
                binding.statusIcon.setImageResource(R.drawable.ic_camera_offline);
                ImageViewCompat.setImageTintList(binding.statusIcon, ColorStateList.valueOf(ColorResolver.getColor(R.color.white)));
                binding.statusText.setText(R.string.CloudCamOffline);
                applyBinder(binderPool.getBinder(CameraBinderPool.OFFLINE));
                break;
            // Any other status leaves the views as the data binding set them, with no binder
            // applied.
            default:
                break;
        }
    }

    public final void bindPlayerState(int playerState) {
        switch (playerState) {
            case 1:
                // paused: apply the paused binder
                applyBinder(binderPool.getBinder(CameraBinderPool.PAUSED));
                break;
            case 2:
                // Rebinding a streaming state replays the start callback with the remembered audio
                // method, which writes state 2 again and reinstalls the video tap handler.
                onStreamingStarted(audioMethod);
                break;
            case 3:
                // Replays the speaking callback, which writes state 3 again and shows the prompt
                // again.
                showSpeaking();
                break;
            // State 0 and any unknown value fall back to the idle binder.
            default:
                applyBinder(binderPool.getBinder(CameraBinderPool.IDLE));
                break;
        }
    }

    public final void applyBinder(CameraBinder binder) {
        // A new state object is built on each call, so a binder sees the camera, count and audio
        // method as they are at that moment.
        binder.bind(new CameraBinder.CameraBinderState(binding, camera, cameraCount, disposables, audioMethod, screenHandler.get()));
    }

    public TextureView getVideoView() {
        return binding.videoView;
    }

    public final void hideControls() {
        handler.removeCallbacksAndMessages(null);
        setControlsVisibility(View.GONE);
    }

    public final void toggleControls() {
        // The playback button's visibility stands in for all three control groups, which
        // setControlsVisibility always changes together.
        boolean isVisible = binding.playbackButton.getVisibility() == View.VISIBLE;
        if (!isVisible) {
            showControlsTemporarily();
        } else {
            hideControls();
        }
    }

    public final void clearVideoClickListener() {
        binding.videoView.setOnClickListener(null);
    }

    public final void setControlsVisibility(int visibility) {
        binding.playbackButton.setVisibility(visibility);
        binding.topControls.setVisibility(visibility);
        binding.bottomControls.setVisibility(visibility);
    }

    public void setOnTapListener(View.OnClickListener listener) {
        // The tap listener fires on the snapshot button, and each tap then flashes the video
        // overlay.
        binding.snapshotButton.setOnClickListener(v -> handleOverlayClick(listener, v));
    }

    public void setOnControlClickListener(View.OnClickListener listener) {
        binding.microphoneButton.setOnClickListener(listener);
        binding.speakerButton.setOnClickListener(listener);
        binding.recordingsButton.setOnClickListener(listener);
        binding.settingsButton.setOnClickListener(listener);
        binding.fullscreenButton.setOnClickListener(listener);
    }

    public final void setVideoTapHandler() {
        binding.videoView.setOnClickListener(this::handleVideoTap);
    }

    public void setOnPlaybackClickListener(View.OnClickListener listener) {
        binding.playbackButton.setOnClickListener(listener);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        binding.retryButton.setOnClickListener(listener);
    }
}
