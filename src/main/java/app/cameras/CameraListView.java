package app.cameras;

import annotation.StringRes2;

import java.util.List;

import base.BaseView;

import app.camera2.Camera;

/**
 * View side of the camera list screen; each call updates one part of the display.
 */
public interface CameraListView extends BaseView {
    void showMessageRes(@StringRes2 int messageRes);

    void showMessage(String message);

    void hideProgress();

    void showTitle(String value);

    void showEmptyView();

    void showCameras(List<Camera> cameras);

    void showContent();
}
