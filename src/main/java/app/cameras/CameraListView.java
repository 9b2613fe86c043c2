/*
 * Declares the screen callbacks a camera list presenter can call: messages, offline and
 * server-down states, a title, the cameras and content.
 */
package app.cameras;

import androidx.annotation.StringRes;

import java.util.List;

import mvp.BaseView;

import app.camera2.Camera;

public interface CameraListView extends BaseView {
    void showMessageRes(@StringRes int messageRes);

    void showMessage(String message);

    void showOffline();

    void showTitle(String value);

    void showServerDown();

    void showCameras(List<Camera> cameras);

    void showContent();
}
