/*
 * Adds a new camera to the user's account and waits until it is online. beginSetup runs runSetup
 * on a background task, which blocks until the network state reads 1, posts an add-camera request
 * if no camera is set, and schedules a state check one minute later. The add-camera response, bus
 * events and the scheduled check all lead to checkCameraState. That method tells the attached view
 * either to show a final Wi-Fi step or that setup succeeded. Subscription must be set before
 * setup, because the request and onCameraAdded read it.
 */
package setup;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;

import tasks.TaskRunner;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

import okhttp3.ResponseBody;

import retrofit2.Response;

import app.camera2.AddCameraModel;
import app.camera2.Camera;
import camera.Subscription;
import camera.ErrorResponse;
import camera.DeviceSerialNumberResponse;

import bus.BusProvider;

import events.CameraUpdateEvent;
import events.CollectionEventType;

import auth.LoginStatus;
import api.ApiCallback;

import app.connection.ConnectionInfo;

import wifi.SetupWifiManager;

import callbacks.SetupCallbacks;

import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.camera2.WifiConfigRequest;

public class SetupPresenterImpl implements SetupPresenter {

	public static final String TAG = "SetupPresenterImpl";
	/**
	 * Camera name to be used if user has not entered one
	 */
	public static final String DEFAULT_CAMERA_NAME = "My new BrabeVo";
	/**
	 * Delay in ms between checks of the connection state
	 */
	public final static int RETRY_DELAY_MS = 1000;

	public final static int CHECK_INTERVAL_MS = 60000;

	/**
	 * Delay before each serial-number request; every reply, whether success or failure, schedules
	 * the next one, so polling repeats every 30 s until cancelTimeout.
	 */
	public final static int TIMEOUT_MS = 30000;

	@NonNull
	public final ConnectionInfo cameraPropertiesHolder;

	@NonNull
	public final Handler retryHandler;
	@NonNull
	public final Handler timeoutHandler;

	/**
	 * Refers to the most recent add-camera request, which detachView disposes.
	 */
	public Disposable disposable;
	public Camera camera;
	/**
	 * Weak, so the presenter does not keep a destroyed view alive; each view call first checks
	 * isViewAttached.
	 */
	public WeakReference<SetupCallbacks> viewRef;
	public Subscription subscription;
	/** The Wi-Fi the camera was told to join, or null while it has none. */
	public WifiConfigRequest wifiInfo;

	public String cameraName;
	public String cameraSerialNumber;

	@NonNull
	public final SetupWifiManager wifiConnectionHandler;

	public SetupPresenterImpl(

			@NonNull ConnectionInfo cameraPropertiesHolder,
			@NonNull SetupWifiManager wifiConnectionHandler) {

		this.cameraPropertiesHolder = cameraPropertiesHolder;
		this.wifiConnectionHandler = wifiConnectionHandler;

		// new Handler() binds to the constructing thread's Looper, so the presenter must be built
		// on a Looper thread, and posted checks and timeouts run there.
		retryHandler = new Handler();
		timeoutHandler = new Handler();

		cameraName = DEFAULT_CAMERA_NAME;
	}

	/**
	 * Stopping the timeout and the Wi-Fi search first ends serial-number polling and scanning
	 * before the blocking wait for the network.
	 */
	private void runSetup() {

		// Stop the timeout handler
		cancelTimeout();

		// Stop WiFi search
		stopWifiSearch();

		waitForDeviceReady();

		// A camera given through setCamera skips the add request, but the one-minute check is
		// still scheduled.
		if (camera == null) {
			addCameraToUser();
		}

		scheduleCameraCheck();
	}

	@Override
	public synchronized void restartTimeout() {
		scheduleTimeout();
	}

	@Override
	public synchronized void cancelTimeout() {
		timeoutHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void connectToWifi(int selectedCameraNetworkId) {
		wifiConnectionHandler.connect(selectedCameraNetworkId);
	}

	@Override
	public void setCameraName(String nuboName) {
		cameraName = nuboName;
	}

	/**
	 * Replaces any pending timeout with a serial number request after the timeout delay
	 */
	public final synchronized void scheduleTimeout() {
		timeoutHandler.removeCallbacksAndMessages(null);
		// Clearing first keeps at most one pending request, so repeated restartTimeout calls push
		// the deadline back instead of stacking.
		timeoutHandler.postDelayed(this::fetchSerialNumber, TIMEOUT_MS);
	}

	@Override
	public void stopWifiSearch() {
		wifiConnectionHandler.stopSearch();
	}

	@Override
	public void startWifiSetup() {
		wifiConnectionHandler.startSearch();
	}

	@Override
	public void attachView(SetupCallbacks setupView) {
		viewRef = new WeakReference<>(setupView);
		BusProvider.BUS.register(this);
	}

	public final void refreshView() {
		if (isViewAttached()) {
			viewRef.get().onConnectionFailed();
		}
	}

	public final void addCameraToUser() {

		// The name falls back to DEFAULT_CAMERA_NAME when setCameraName was never called.
		final AddCameraModel model = new AddCameraModel(
				cameraName,
				cameraSerialNumber,
				subscription.getId(),
				wifiInfo
		);

		// The result is a Retrofit Response, so HTTP error codes reach processAddCameraResponse
		// and only transport failures are logged.
		disposable = M2Application.getApiClient()
				.getVehicleApi()
				.addCamera(model)
				.subscribe(camera -> {
					processAddCameraResponse(camera);
				}, SetupPresenterImpl::logAddCameraError);
	}

	public static void logAddCameraError(Throwable error) throws Exception {
		Logger2.logError(TAG, "addCameraToUser()::Failed: " + error.getMessage());
	}

	public final void processAddCameraResponse(Response<Camera> response) {
		if (response.isSuccessful()) {
			onCameraAdded(response.body());
		} else {
			// On HTTP 401 the user is logged in again, and onLoginResult then resends the request
			// or reports error -1.
			if (response.code() == 401) {
				M2Application.authManager().autoLogin(this::onLoginResult);
				return;
			}

			Gson gson = new GsonBuilder().create();
			ErrorResponse singleError = null;

			try {
				ResponseBody errorBody = response.errorBody();
				if (errorBody != null) {
					singleError = gson.fromJson(errorBody.string(), ErrorResponse.class);
				}
			} catch (IOException ex) {
				Logger2.logException(TAG, "processAddCameraResponse()::Failed to parse response: ", ex);
			}

			if (singleError != null) {
				Integer errorId = singleError.getErrorId();
				// An error body with no errorId is handled as a success with the camera it
				// carries.
				if (errorId == null) {
					onCameraAdded(singleError.getCamera());
				} else {
					onAddCameraError(errorId, singleError.getCamera());
				}
			} else {
				// -1 marks a missing or unreadable error body and falls to the resend branch of
				// onAddCameraError.
				onAddCameraError(-1, null);
			}
		}
	}

	public final void onCameraAdded(Camera camera) {

		this.camera = camera;
		subscription.setCameraId(this.camera.getId());

		M2Application.getCameraStore().putDevice(this.camera);

		// An offline camera waits for a bus event or the scheduled check to reach
		// checkCameraState.
		if (this.camera.isOnline()) {
			checkCameraState();
		}
	}

	public final void scheduleCameraCheck() {
		retryHandler.postDelayed(this::checkCameraState, CHECK_INTERVAL_MS);
	}

	public final void cancelCameraCheck() {
		retryHandler.removeCallbacksAndMessages(null);
	}

	public final void waitForDeviceReady() {
		// Polls once a second with no upper bound and blocks the calling thread until the state
		// reads 1.
		while (NetworkChangeReceiver.getLastState() != 1) {
			TaskRunner.sleep(RETRY_DELAY_MS);
		}
	}

	@Override
	public void detachView() {
		if (isViewAttached()) {
			viewRef.clear();
		}
		BusProvider.BUS.unregister(this);

		if (disposable != null) {
			disposable.dispose();
		}
	}

	@Override
	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public void setWifiInfo(WifiConfigRequest wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public final void fetchSerialNumber() {
		M2Application.getApiClient().device().getSerialNumber(new ApiCallback<DeviceSerialNumberResponse>() {
			@Override
			public void onFailure() {
				rescheduleTimeout(SetupPresenterImpl.this);
			}

			@Override
			public void onSuccess(DeviceSerialNumberResponse deviceSerialNumberResponse) {
				Logger2.logDebug(TAG, "onResponse: " + deviceSerialNumberResponse);
				rescheduleTimeout(SetupPresenterImpl.this);
			}
		});
	}

	public final void checkCameraState() {

		cancelCameraCheck();

		boolean viewAttached = isViewAttached();

		// With a view attached, an unassigned subscription without Wi-Fi info asks for the final
		// step, and anything else, including a null subscription, counts as success; without a
		// view nothing is reported.
		if (viewAttached && needsWifiSetup()) {
			viewRef.get().onFinalStepRequested();
		} else if (viewAttached) {
			viewRef.get().onSetupSucceeded();
		}
	}

	public final boolean needsWifiSetup() {

		// Needed only for an unassigned subscription with no Wi-Fi info.
		return subscription != null && !subscription.isAssigned() && wifiInfo == null;
	}

	public final boolean isViewAttached() {
		return viewRef != null && viewRef.get() != null;
	}

	@Subscribe
	public void onCameraUpdate(CameraUpdateEvent cameraUpdateEvent) {

		if (camera == null) {
			Logger2.logDebug(TAG, "onCameraUpdate()::Camera is null");
			return;
		}

		// The camera is reloaded from the store before the check, so the online flag reflects the
		// update just published.
		camera = M2Application.getCameraStore().getCamera(camera.getId());

		if (cameraUpdateEvent.getCameraId() == camera.getId()
				&& camera.isOnline()) {
			checkCameraState();
		}
	}

	@Subscribe
	public void onCollectionUpdate(CollectionEventType collectionUpdateEvent) {

		if (collectionUpdateEvent == CollectionEventType.Camera
				&& camera != null
				&& camera.isOnline()) {
			checkCameraState();
		}
	}

	public final void onAddCameraError(int errorCode, Camera camera) {
		Logger2.logError(TAG, "onAddCameraError()::" + errorCode);

		// 314 is handled like a success with the camera from the body, and 302 reports a failed
		// connection to the view. Any other code, including -1, resends the add request
		// immediately.
		if (errorCode == 314) {
			onCameraAdded(camera);
		} else if (errorCode == 302) {
			refreshView();
		} else {
			addCameraToUser();
		}
	}

	private void onLoginResult(LoginStatus status) {
		if (status == LoginStatus.LoginSuccess) {
			addCameraToUser();
		} else {
			onAddCameraError(-1, null);
		}
	}

	public static void rescheduleTimeout(SetupPresenterImpl presenter) {
		presenter.scheduleTimeout();
	}

	@Override
	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void beginSetup() {
		// runSetup blocks while it waits for the network, so it is handed to TaskRunner instead of
		// running on the caller's thread.
		TaskRunner.runAsync(this::runSetup);
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public void setCameraSerialNumber(String serialNumber) {
		cameraSerialNumber = serialNumber;
	}

	@Override
	public Subscription getSubscription() {
		return subscription;
	}
}
