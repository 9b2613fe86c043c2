package streamer;

import app.camera2.Camera;
import app.contract.DeviceCache;

/**
 * Which cameras may start a live stream on their own (e.g. when a notification opens the
 * dashboard): not the cellular ones, whose live view spends the camera's mobile data.
 */
public class StreamSettings {

    private final DeviceCache cameras;

    public StreamSettings(DeviceCache cameras) {
        this.cameras = cameras;
    }

    public boolean isStreamBlocked(long cameraId) {
        Camera camera = cameras.getCamera(cameraId);
        return camera != null && camera.isCellular();
    }
}
