/*
 * View contract for camera control screens that switch between a progress state and the content.
 */
package camera.view;

import mvp.BaseView;

public interface CameraControlView extends BaseView {
  void showProgress();

  void hideProgress();

  void showContent();
}
