/*
 * Sets out the contract between a camera setup screen and its presenter. The view attaches and
 * detaches, supplies the camera, subscription, serial number, name and Wi-Fi details, then starts
 * setup and controls the Wi-Fi search and timeout.
 */
package setup;

import app.camera2.Camera;
import camera.Subscription;

import callbacks.SetupCallbacks;

public interface SetupPresenter {

	void attachView(SetupCallbacks setupView);

	void detachView();

	void cancelTimeout();

	void beginSetup();

	void setCamera(Camera camera);

	Camera getCamera();

	void setCameraSerialNumber(String cameraSerialNumber);

	Subscription getSubscription();

	void setSubscription(Subscription subscription);

	/** The Wi-Fi network the camera was told to join. */
	void setWifiInfo(app.camera2.WifiConfigRequest wifiInfo);

	void startWifiSetup();

	void stopWifiSearch();

	void connectToWifi(int selectedCameraNetworkId);

	void setCameraName(String nuboName);

	void restartTimeout();
}
