package setup;

import app.camera2.Camera;
import camera.Subscription;

import jobs.SetupView;

/**
 * Camera setup flow. attachView and detachView bracket the view's lifetime, and beginSetup starts
 * the work.
 */
public interface SetupPresenter {

	void attachView(SetupView setupView);

	void detachView();

	void cancelTimeout();

	void beginSetup();

	void setCamera(Camera camera);

	Camera getCamera();

	void setCameraSerialNumber(String cameraSerialNumber);

	Subscription getSubscription();

	void setSubscription(Subscription subscription);

	void startWifiSetup();

	void stopWifiSearch();

	void connectToWifi(int selectedCameraNetworkId);

	void setCameraName(String nuboName);

	void restartTimeout();
}
