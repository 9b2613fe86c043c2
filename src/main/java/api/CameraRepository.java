/*
 * Declares the camera operations the app calls asynchronously: Wi-Fi networks, microphone, PTZ
 * commands, arm and recording mode, video and footage settings, status, location, zone, adding and
 * deleting. Reads return an RxJava Single with the parsed result, and writes mostly return a
 * Completable, so nothing is sent until a caller subscribes. CameraRepositoryImpl forwards each
 * call to a Retrofit endpoint and adds threading and retrying.
 */
package api;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera2.AddCameraModel;
import app.camera2.Camera;
import app.camera2.CameraNetworkDetails;
import app.camera2.Microphone;
import app.camera2.MobileStatus;

import jobs.ApiResponse;

import settings.ConnectionCredentials;
import settings.ConnectionDetails;
import settings.FootageSettings;
import settings.VideoSettings;

import extras.CameraExtras;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;

public interface CameraRepository {
    // wifi
    Single<ApiResponse> addWifiNetwork(long cameraId, String ssid, String password);

    /**
     * Either argument may be null, and a null one is left out of the request body.
     */
    Single<ApiResponse> updateWifiStatus(long cameraId, Boolean enabled, String networkId);

    Single<WifiStatus[]> getSavedWifiNetworks(long cameraId);

    Single<WifiStatus[]> getVisibleWifiNetworks(long cameraId);

    // microphone
    Completable setMicrophoneEnabled(long cameraId, boolean enabled);

    // ptz
    Completable sendPtzCommand(long cameraId, String direction);

    // mode & recording mode
    Completable updateCameraMode(long cameraId, Camera.ArmMode armMode, Camera.RecordingMode recordingMode);

    // get microphone
    Single<Microphone> getMicrophone(long cameraId);

    Single<Camera[]> getAllCameraLocations();

    Single<Camera[]> getCameras();

    Single<WifiStatus> getWifiStatus(long cameraId);

    Single<Camera> getCameraLocation(long cameraId);

    Completable updateVideoSettings(long cameraId, VideoSettings videoSettings);

    Single<VideoSettings> getVideoSettings(long cameraId);


    Single<CameraNetworkDetails> getDeviceInfo(long cameraId);

    Single<FootageSettings> getFootageSettings(long cameraId);

    /**
     * Emits an empty string when the server accepts the assignment and fails with an HttpException
     * otherwise, so only success or failure carries meaning.
     */
    Single<String> assignCameraZone(long cameraId, long zoneId);

    /**
     * The password travels as a URL query parameter, not in a request body.
     */
    Completable deleteCamera(long cameraId, String password);

    Single<ConnectionCredentials> getConnectionCredentials(long cameraId);

    Single<Camera> getCameraMode(long cameraId);

    Single<ApiResponse> updateSavedWifi(long cameraId, String networkId);

    Single<Camera> getSubscriptionRights(long cameraId);

    Single<Camera> getCameraStatus(long cameraId);

    Single<List<Camera>> getAllCameraStatuses();

    Completable deleteVideoSettings(long cameraId);

    Completable renameCamera(Camera camera);

    Completable updateFootageSettings(long cameraId, FootageSettings footageSettings);

    Single<ConnectionDetails> getConnectionDetails(long cameraId);

    Single<List<Camera>> getAllCameraModes();

    Completable deleteSavedWifi(long cameraId, String networkId);

    Single<MobileStatus> getMobileNetwork(long cameraId);

    /**
     * Hands back the raw Retrofit Response, so a non-2xx status arrives as a value the caller must
     * check rather than as an error.
     */
    Single<Response<Camera>> addCamera(AddCameraModel addCameraModel);

    Single<Camera> getCamera(long cameraId);

    Single<CameraExtras> getCameraExtras(long cameraId);
}
