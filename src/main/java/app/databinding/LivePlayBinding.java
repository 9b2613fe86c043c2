/*
 * Collects the live player dialog's views by id into final fields when built. The player code can
 * then reach the video surface, bars, play and stop buttons, talk and capture controls and
 * overlays without further lookups. The PTZ pad and the zoom controls are includes held in small
 * nested classes rather than full bindings, so their roots get no binding tag and take no part in
 * rebinding. As in the other bindings, no data is bound and every binding hook does nothing.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.player.liveplayer.button.CaptureButton;

import ui.liveplayer.VideoTextureView;

/** Binding of dialog_live_view, the full-screen live player: video, bars, play/stop, talk, capture, PTZ and zoom controls. */
public class LivePlayBinding extends ViewDataBinding {

    /** The included PTZ arrow pad. */
    public static final class PtzControls {
        /**
         * The include's root, kept so callers can show, hide or lay out the pad as a whole.
         */
        private final View root;
        @NonNull public final View leftButton;
        @NonNull public final View rightButton;
        @NonNull public final View upButton;
        @NonNull public final View downButton;

        /**
         * Package-private, so only code in this package builds it. It receives the include root
         * and finds the four arrow buttons inside it.
         */
        PtzControls(View root) {
            this.root = root;
            this.leftButton = root.findViewById(R.id.ptz_left_button);
            this.rightButton = root.findViewById(R.id.ptz_right_button);
            this.upButton = root.findViewById(R.id.ptz_up_button);
            this.downButton = root.findViewById(R.id.ptz_down_button);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    /** The included zoom controls. */
    public static final class ZoomControls {
        private final View root;

        /**
         * Only the root is kept; the zoom buttons inside are not looked up here, so callers search
         * the root themselves.
         */
        ZoomControls(View root) {
            this.root = root;
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    @NonNull public final View messageContainer;
    @NonNull public final View backgroundView;
    @NonNull public final View closeButton;
    @NonNull public final ImageView exitFullscreenButton;
    @NonNull public final View topBar;
    @NonNull public final View bottomBar;
    @NonNull public final ImageView loadingView;
    /**
     * The field is typed as VideoTextureView, so the element with id video_view must be that class
     * or a subclass, or the assignment throws a ClassCastException.
     */
    @NonNull public final VideoTextureView videoView;
    @NonNull public final View playButton;
    @NonNull public final View stopButton;
    @NonNull public final TextView cameraName;
    @NonNull public final ImageView liveIndicator;
    @NonNull public final PtzControls ptzControls;
    @NonNull public final ZoomControls zoomControls;
    @NonNull public final TextView talkButton;
    @NonNull public final CaptureButton captureButton;
    @NonNull public final View flashView;
    @NonNull public final View talkIndicator;

    public LivePlayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.messageContainer = root.findViewById(R.id.message_container);
        this.backgroundView = root.findViewById(R.id.background_view);
        this.closeButton = root.findViewById(R.id.close_button);
        this.exitFullscreenButton = root.findViewById(R.id.exit_fullscreen_button);
        this.topBar = root.findViewById(R.id.top_bar);
        this.bottomBar = root.findViewById(R.id.bottom_bar);
        this.loadingView = root.findViewById(R.id.loading_view);
        this.videoView = root.findViewById(R.id.video_view);
        this.playButton = root.findViewById(R.id.play_button);
        this.stopButton = root.findViewById(R.id.stop_button);
        this.cameraName = root.findViewById(R.id.camera_name);
        this.liveIndicator = root.findViewById(R.id.live_indicator);
        // The nested holders are built from the include roots found by id; each keeps a reference
        // to its root but sets no tag on it.
        this.ptzControls = new PtzControls(root.findViewById(R.id.ptz_controls));
        this.zoomControls = new ZoomControls(root.findViewById(R.id.zoom_controls));
        this.talkButton = root.findViewById(R.id.talk_button);
        this.captureButton = root.findViewById(R.id.capture_button);
        this.flashView = root.findViewById(R.id.flash_view);
        this.talkIndicator = root.findViewById(R.id.talk_indicator);
        // Only the outer root is tagged with this binding.
        setRootTag(root);
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids exist for this layout, so every set is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The layout binds no variables.
    }
}
