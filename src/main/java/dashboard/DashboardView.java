/*
 * Callbacks through which the dashboard's data source reports connectivity, camera lists and
 * upgradable cameras.
 */
package dashboard;

import java.util.List;

import app.camera2.Camera;

import mvp.BaseView;

public interface DashboardView extends BaseView {

    void setOnlineStatus(boolean isOnline);

    void onCameraListUpdate(List<Camera> newCameraList);

    void showUpgradableCameras(List<Camera> cameras);
}
