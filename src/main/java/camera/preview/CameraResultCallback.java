package camera.preview;

import camera.CaptureResult;

/**
 * Reports a capture's outcome either through onSuccess with its result or through onError.
 */
public interface CameraResultCallback {

    void onSuccess(CaptureResult result);
    void onError(Exception e);
}
