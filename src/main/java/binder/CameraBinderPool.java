/*
 * Maps each player-card state index to a binder that redraws the dashboard card for that state.
 * Every binder first calls reset, which returns the card's views to one baseline, and then turns
 * on only what its state shows, so a card moved from any state to another keeps no views from the
 * last one. Most binders also tell the card's screen-awake listener whether to keep the screen on.
 * getBinder is the one entry point and needs nothing beyond construction.
 */
package binder;

import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;

import androidx.core.widget.ImageViewCompat;

import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;
import com.norlenex.nubo.R;

import app.databinding.DashboardCameraItemBinding;
import util.ColorResolver;

/**
 * One binder per player-card state, by index: 0 idle (snapshot and play button), 1 offline,
 * 2 updating firmware, 3 loading, 4 streaming, 5 paused, 6 speaking (push-to-talk), 7 camera
 * switched off (private arm mode).
 */
public class CameraBinderPool {

    public static final int IDLE = 0;
    public static final int OFFLINE = 1;
    public static final int UPDATING_FIRMWARE = 2;
    public static final int LOADING = 3;
    public static final int STREAMING = 4;
    public static final int PAUSED = 5;
    public static final int SPEAKING = 6;
    public static final int PRIVATE = 7;

    /**
     * Keyed by the state constants; filled once in the constructor and not changed afterwards.
     */
    private final SparseArray<CameraBinder> binders = new SparseArray<>();

    public CameraBinderPool() {
        binders.put(IDLE, CameraBinderPool::bindIdle);
        binders.put(OFFLINE, CameraBinderPool::bindOffline);
        binders.put(UPDATING_FIRMWARE, CameraBinderPool::bindUpdatingFirmware);
        binders.put(LOADING, CameraBinderPool::bindLoading);
        binders.put(STREAMING, CameraBinderPool::bindStreaming);
        binders.put(PAUSED, CameraBinderPool::bindPaused);
        binders.put(SPEAKING, CameraBinderPool::bindSpeaking);
        binders.put(PRIVATE, CameraBinderPool::bindPrivate);
    }

    /** The binder of the state; an unknown index gets the idle one. */
    public CameraBinder getBinder(int state) {
        // SparseArray.get with a default covers indexes outside 0 to 7: getBinder(9) finds no key
        // and returns the idle binder, the same object as getBinder(0).
        return binders.get(state, binders.get(IDLE));
    }

    /**
     * The baseline every binder starts from: overlays, status, hint and buttons hidden, snapshot
     * and both control bars shown, mic and speaker not activated. The status icon and text are
     * left alone, so the offline values a caller set survive it.
     */
    private static void reset(DashboardCameraItemBinding b) {
        b.loadingAnimation.stopAnimation();
        b.loadingAnimation.setVisibility(View.GONE);
        b.loadingBackground.setVisibility(View.GONE);
        b.statusLayout.setVisibility(View.GONE);
        b.textEnableCamera.setVisibility(View.GONE);
        b.retryButton.setVisibility(View.GONE);
        b.playbackButton.setVisibility(View.GONE);
        b.playButton.setVisibility(View.GONE);
        b.cameraSnapshot.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        b.snapshotButton.setVisibility(View.INVISIBLE);
        b.microphoneButton.setActivated(false);
        b.speakerButton.setActivated(false);
        b.topControls.setVisibility(View.VISIBLE);
        b.bottomControls.setVisibility(View.VISIBLE);
    }

    private static void showStatus(DashboardCameraItemBinding b, int icon, int text) {
        b.statusIcon.setImageResource(icon);
        // The icon is tinted white whatever drawable is passed.
        ImageViewCompat.setImageTintList(b.statusIcon, ColorStateList.valueOf(ColorResolver.getColor(R.color.white)));
        b.statusText.setText(text);
        b.statusLayout.setVisibility(View.VISIBLE);
    }

    private static void bindIdle(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        state.binding.playButton.setVisibility(View.VISIBLE);
        state.setScreenAwake(false);
    }

    private static void bindOffline(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        // The caller has set the offline icon and text already.
        state.binding.statusLayout.setVisibility(View.VISIBLE);
        state.setScreenAwake(false);
    }

    private static void bindUpdatingFirmware(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        showStatus(state.binding, R.drawable.ic_firmware_upgrade_notification, R.string.UpdatingFirmware);
        state.setScreenAwake(false);
    }

    /**
     * Unlike the other binders this one does not call setScreenAwake, so the screen stays as the
     * previous state left it.
     */
    private static void bindLoading(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        state.binding.loadingBackground.setVisibility(View.VISIBLE);
        state.binding.loadingAnimation.setVisibility(View.VISIBLE);
        state.binding.loadingAnimation.playAnimation();
    }

    private static void bindStreaming(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        // The snapshot is hidden but keeps its place while the live video shows.
        state.binding.cameraSnapshot.setVisibility(View.INVISIBLE);
        state.binding.snapshotButton.setVisibility(View.VISIBLE);
        // The speaker shows as active only when the audio method is FullDuplex; any other method
        // leaves it off after reset.
        state.binding.speakerButton.setActivated(state.audioMethod == StreamerItemAudioStreamingMethod.FullDuplex);
        state.setScreenAwake(true);
    }

    private static void bindPaused(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        state.binding.cameraSnapshot.setVisibility(View.INVISIBLE);
        // Paused shows the playback button instead of the snapshot button.
        state.binding.playbackButton.setVisibility(View.VISIBLE);
        state.setScreenAwake(false);
    }

    private static void bindSpeaking(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        state.binding.cameraSnapshot.setVisibility(View.INVISIBLE);
        state.binding.snapshotButton.setVisibility(View.VISIBLE);
        state.binding.microphoneButton.setActivated(true);
        state.setScreenAwake(true);
    }

    private static void bindPrivate(CameraBinder.CameraBinderState state) {
        reset(state.binding);
        showStatus(state.binding, R.drawable.ic_camera_offline, R.string.CameraIsDisabled);
        // Only the private state shows the prompt to enable the camera, since reset hides it for
        // every other state.
        state.binding.textEnableCamera.setVisibility(View.VISIBLE);
        state.setScreenAwake(false);
    }
}
