/*
 * Implements CameraRepository by wrapping Retrofit endpoints in RxJava chains. Both service
 * proxies come from the Retrofit instance given to the constructor, and every method but
 * getCameraExtras calls CameraService2. Most chains move the request onto the IO scheduler and
 * give it a fresh RetryPolicy. Several write calls also log the error left after retrying through
 * ErrorLogger. A few chains switch delivery back to the Android main thread; the rest deliver on
 * an IO thread, so callers that touch views must switch threads themselves.
 */
package api;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera2.AddCameraModel;
import app.camera2.Camera;
import app.camera2.CameraNetworkDetails;
import app.camera2.Microphone;
import app.camera2.MobileStatus;
import app.camera2.PtzRequest;

import jobs.ApiResponse;

import retry.RetryPolicy;

import settings.ConnectionCredentials;
import settings.ConnectionDetails;
import settings.FootageSettings;
import settings.VideoSettings;

import extras.CameraExtras;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloud.OkService;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import logging.ErrorLogger;

public class CameraRepositoryImpl implements CameraRepository {

    /**
     * Retrofit proxy for the camera REST endpoints, used by every method except getCameraExtras.
     */
    public final CameraService2 service;
    /**
     * Second proxy from the same Retrofit instance, so it shares the base URL, HTTP client and
     * converters; only getCameraExtras uses it.
     */
    public final OkService okService;

    /**
     * JSON keys of the body that addWifiNetwork posts.
     */
    public static final String SSID_KEY = "ssid";
    public static final String PASSWORD_KEY = "password";

    public CameraRepositoryImpl(Retrofit retrofit) {
        this.service = retrofit.create(CameraService2.class);
        this.okService = retrofit.create(OkService.class);
    }

    // wifi
    @Override
    public Single<ApiResponse> addWifiNetwork(long cameraId, String ssid, String password) {
        final Map<String, String> wifi = new HashMap<>();
        wifi.put(SSID_KEY, ssid);
        wifi.put(PASSWORD_KEY, password);
        // The order matters here. subscribeOn puts the request on an IO thread, and observeOn
        // delivers the result on the main thread. retry resubscribes the whole upstream, so a
        // retried request again runs on IO. doOnError sits after retry, so it logs only the error
        // that retry finally passes on.
        return service.postSavedWifi(cameraId, wifi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<ApiResponse> updateWifiStatus(long cameraId, Boolean enabled, String networkId) {
        // Only non-null arguments become keys, so the body can carry the flag, the network id or
        // both, and with both null it is the empty object {}. The Boolean is sent as the string
        // "true" or "false" because the map holds strings.
        final Map<String, String> jsonBody = new HashMap<>();
        if (enabled != null) {
            jsonBody.put("enabled", enabled.toString());
        }
        if (networkId != null) {
            jsonBody.put("networkId", networkId);
        }
        return service.patchWifiStatus(cameraId, jsonBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<WifiStatus[]> getSavedWifiNetworks(long cameraId) {
        // Read chains like this one skip error logging, so an error that gets past retry reaches
        // the subscriber unlogged.
        return service.getSavedWifiNetworks(cameraId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<WifiStatus[]> getVisibleWifiNetworks(long cameraId) {
        return service.getVisibleWifiNetworks(cameraId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new RetryPolicy());
    }

    // microphone
    @Override
    public Completable setMicrophoneEnabled(long cameraId, boolean enabled) {
        // There is no observeOn, so completion or error is delivered on the IO thread rather than
        // the main thread.
        return service.putMicrophone(cameraId, new Microphone(enabled))
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }


    // ptz
    @Override
    public Completable sendPtzCommand(long cameraId, String direction) {
        // The command type is fixed, and only the direction string varies; it is passed into the
        // body unchecked.
        return service.postPtzCommand(cameraId, new PtzRequest("CameraPtzDirectionMove", direction))
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable updateCameraMode(long cameraId, Camera.ArmMode armMode, Camera.RecordingMode recordingMode) {
        // ModeRequest drops null arguments, so passing null for one mode leaves that key out of
        // the body.
        final ModeRequest modeRequest = new ModeRequest(armMode, recordingMode);
        return service.patchCameraMode(cameraId, modeRequest)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<Microphone> getMicrophone(long cameraId) {
        return service.getMicrophone(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Camera[]> getAllCameraLocations() {
        return service.getAllCameraLocations()
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Camera[]> getCameras() {
        return service.getCameras()
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<WifiStatus> getWifiStatus(long cameraId) {
        return service.getWifiStatus(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Camera> getCameraLocation(long cameraId) {
        return service.getCameraLocation(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable updateVideoSettings(long cameraId, VideoSettings videoSettings) {
        return service.patchVideoSettings(cameraId, videoSettings)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<VideoSettings> getVideoSettings(long cameraId) {
        return service.getVideoSettings(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }


    @Override
    public Single<CameraNetworkDetails> getDeviceInfo(long cameraId) {
        return service.getDeviceInfo(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<FootageSettings> getFootageSettings(long cameraId) {
        return service.getFootageSettings(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }


    @Override
    public Single<String> assignCameraZone(long cameraId, long zoneId) {
        // Unlike the other chains, this one applies no subscribeOn, so the subscribing thread or
        // the call adapter decides where the request runs. A Single of a Response type emits for
        // any HTTP status. Mapping through ensureSuccessful therefore turns a non-2xx reply into
        // an HttpException, which then goes through retry and logging like a network failure.
        return service.putCameraZone(cameraId, zoneId)
                .map(response -> ensureSuccessful(response))
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Completable deleteCamera(long cameraId, String password) {
        // The password is forwarded as a query parameter, and the result is delivered on the main
        // thread after the IO request.
        return service.deleteCamera(cameraId, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<ConnectionCredentials> getConnectionCredentials(long cameraId) {
        return service.getConnectionCredentials(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Camera> getCameraMode(long cameraId) {
        return service.getCameraMode(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<ApiResponse> updateSavedWifi(long cameraId, String networkId) {
        // There is no observeOn, so the ApiResponse arrives on an IO thread, unlike addWifiNetwork
        // and updateWifiStatus, which deliver on the main thread.
        return service.putSavedWifi(cameraId, networkId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE)
                ;
    }

    @Override
    public Single<Camera> getSubscriptionRights(long cameraId) {
        return service.getSubscriptionRights(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Camera> getCameraStatus(long cameraId) {
        return service.getCameraStatus(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<List<Camera>> getAllCameraStatuses() {
        return service.getAllCameraStatuses()
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable deleteVideoSettings(long cameraId) {
        return service.deleteVideoSettings(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable renameCamera(Camera camera) {
        // A null name yields the empty JSON object {}, so the PATCH is still sent but names no
        // field.
        final String name = camera.getName();
        final Map<String, String> jsonObject = new HashMap<>();
        if (name != null) {
            jsonObject.put("name", name);
        }
        // The id is read from the camera object itself, so camera must be non-null.
        return service.patchCamera(camera.getId(), jsonObject)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Completable updateFootageSettings(long cameraId, FootageSettings footageSettings) {
        return service.patchFootageSettings(cameraId, footageSettings)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<ConnectionDetails> getConnectionDetails(long cameraId) {
        return service.getConnectionDetails(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<List<Camera>> getAllCameraModes() {
        return service.getAllCameraModes()
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable deleteSavedWifi(long cameraId, String networkId) {
        return service.deleteSavedWifi(cameraId, networkId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<MobileStatus> getMobileNetwork(long cameraId) {
        return service.getMobileNetwork(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<Response<Camera>> addCamera(AddCameraModel addCameraModel) {
        // Non-2xx replies arrive as a Response value, not as an error, so neither retry nor
        // ErrorLogger sees them; only network or conversion failures are retried and logged.
        return service.postCamera(addCameraModel)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .doOnError(ErrorLogger.INSTANCE);
    }

    @Override
    public Single<Camera> getCamera(long cameraId) {
        return service.getCamera(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Single<CameraExtras> getCameraExtras(long cameraId) {
        // Goes through okService instead of service, with the same IO scheduling and retry as the
        // other reads.
        return okService.getCameraExtras(cameraId)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    /**
     * Serves as the map step of assignCameraZone. It throws HttpException for a non-2xx status so
     * the Single fails. On success it returns an empty string only because an RxJava map must emit
     * a non-null value.
     */
    public static String ensureSuccessful(Response<Void> response) throws Exception {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return "";
    }
}
