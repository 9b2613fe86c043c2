/*
 * Binds a dashboard camera card that holds state: a camera and an option flag, each set through
 * its own setter. Each setter marks the binding dirty and asks for a rebind. When the base class
 * runs the pending bindings, executeBindings copies the camera's name and snapshot into their
 * views and enables the microphone button from the flag. The many other views are only looked up
 * by id, for callers to drive directly.
 */
package app.databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.widgets.AnimatedImageView;

import app.camera2.Camera;

/**
 * Binding of item_dashboard_camera, the dashboard's inline player card: the camera's name and
 * snapshot, the video surface, the loading, status and flash overlays and the player controls.
 */
public class DashboardCameraItemBinding extends ViewDataBinding {
    @NonNull public final TextView cameraName;
    @NonNull public final ImageView cameraSnapshot;
    @NonNull public final TextureView videoView;
    @NonNull public final View flashOverlay;
    @NonNull public final View loadingBackground;
    @NonNull public final AnimatedImageView loadingAnimation;
    @NonNull public final View statusMessage;
    @NonNull public final View statusLayout;
    @NonNull public final ImageView statusIcon;
    @NonNull public final TextView statusText;
    @NonNull public final TextView textEnableCamera;
    @NonNull public final View playButton;
    @NonNull public final View retryButton;
    @NonNull public final View playbackButton;
    @NonNull public final View snapshotButton;
    @NonNull public final View topControls;
    @NonNull public final View bottomControls;
    @NonNull public final View microphoneButton;
    @NonNull public final View speakerButton;
    @NonNull public final View recordingsButton;
    @NonNull public final View settingsButton;
    @NonNull public final View fullscreenButton;

    @Nullable private Camera camera;
    private boolean optionEnabled;
    /**
     * Starts true so the first pending pass applies the empty state: no name, no snapshot and a
     * disabled microphone button.
     */
    private boolean dirty = true;

    public DashboardCameraItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        cameraName = root.findViewById(R.id.camera_name);
        cameraSnapshot = root.findViewById(R.id.camera_snapshot);
        videoView = root.findViewById(R.id.video_view);
        flashOverlay = root.findViewById(R.id.flash_overlay);
        loadingBackground = root.findViewById(R.id.loading_background);
        loadingAnimation = root.findViewById(R.id.loading_animation);
        statusMessage = root.findViewById(R.id.status_message);
        statusLayout = root.findViewById(R.id.status_layout);
        statusIcon = root.findViewById(R.id.status_icon);
        statusText = root.findViewById(R.id.status_text);
        textEnableCamera = root.findViewById(R.id.text_enable_camera);
        playButton = root.findViewById(R.id.play_button);
        retryButton = root.findViewById(R.id.retry_button);
        playbackButton = root.findViewById(R.id.playback_button);
        snapshotButton = root.findViewById(R.id.snapshot_button);
        topControls = root.findViewById(R.id.top_controls);
        bottomControls = root.findViewById(R.id.bottom_controls);
        microphoneButton = root.findViewById(R.id.microphone_button);
        speakerButton = root.findViewById(R.id.speaker_button);
        // Three fields have names that differ from their ids: recordingsButton is timeline_view,
        // settingsButton is troubleshoot_view and fullscreenButton is full_screen_view.
        recordingsButton = root.findViewById(R.id.timeline_view);
        settingsButton = root.findViewById(R.id.troubleshoot_view);
        fullscreenButton = root.findViewById(R.id.full_screen_view);
        setRootTag(root);
    }

    @Nullable
    public Camera getCamera() {
        return camera;
    }

    public void setCamera(@Nullable Camera camera) {
        this.camera = camera;
        // Setting dirty before requestRebind keeps hasPendingBindings true, so the base class does
        // not skip the scheduled pass.
        dirty = true;
        requestRebind();
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    /** The push-to-talk button is offered only while the option is on. */
    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The base class checks this before it calls executeBindings, so a false value skips the
        // pass.
        return dirty;
    }

    @Override
    public void invalidateAll() {
        // Forces the next pass even when no setter has run, for example after the bound views were
        // changed by hand.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 1 is handled, and its value is cast to Camera, so passing another type there
        // throws ClassCastException. optionEnabled cannot be set this way.
        if (variableId == 1) {
            setCamera((Camera) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a setter called during binding sets it again and another pass follows.
        dirty = false;
        // With a null camera, the name text is cleared and setImageBitmap(null) removes the
        // snapshot. With a camera, both views show its current values.
        cameraName.setText(camera != null ? camera.getName() : null);
        cameraSnapshot.setImageBitmap(camera != null ? camera.getSnapshot() : null);
        microphoneButton.setEnabled(optionEnabled);
    }
}
