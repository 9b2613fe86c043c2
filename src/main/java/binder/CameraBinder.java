package binder;

import com.zenvalin.mobile_sdk.streamer.StreamerItemAudioStreamingMethod;

import app.camera2.Camera;
import app.databinding.DashboardCameraItemBinding;
import dashboard.DashboardFragment;
import io.reactivex.disposables.CompositeDisposable;

/** Puts a dashboard player card into one display state (idle, offline, streaming, ...). */
public interface CameraBinder {

    void bind(CameraBinderState state);

    /** The card and what a binder needs to know about its camera and stream. */
    class CameraBinderState {
        public final DashboardCameraItemBinding binding;
        public final Camera camera;
        public final int cameraCount;
        public final CompositeDisposable disposables;
        public final StreamerItemAudioStreamingMethod audioMethod;
        public final DashboardFragment.ScreenAwakeListener screenAwakeListener;

        public CameraBinderState(DashboardCameraItemBinding binding, Camera camera, int cameraCount,
                CompositeDisposable disposables, StreamerItemAudioStreamingMethod audioMethod,
                DashboardFragment.ScreenAwakeListener screenAwakeListener) {
            this.binding = binding;
            this.camera = camera;
            this.cameraCount = cameraCount;
            this.disposables = disposables;
            this.audioMethod = audioMethod;
            this.screenAwakeListener = screenAwakeListener;
        }

        /** Keeps the screen on while this card plays; the listener may be gone with its fragment. */
        public void setScreenAwake(boolean awake) {
            if (screenAwakeListener != null) {
                screenAwakeListener.setScreenAwake(awake);
            }
        }
    }
}
