/*
 * Receives a camera frame's SourceData on success, or the failure's exception.
 */
package camera.preview;

import com.journeyapps.barcodescanner.SourceData;

public interface CameraResultCallback {

    void onSuccess(SourceData result);
    void onError(Exception e);
}
