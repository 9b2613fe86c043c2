package camera;

import app.camera2.Camera;

/** Error body of the add-camera request: the error id and the camera it concerns. */
public class ErrorResponse {

    private Integer errorId;
    private Camera camera;

    public Integer getErrorId() {
        return errorId;
    }

    public Camera getCamera() {
        return camera;
    }
}
