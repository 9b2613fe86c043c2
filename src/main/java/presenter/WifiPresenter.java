package presenter;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.CameraRepository;
import app.contract.StatusRepository;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import retrofit2.HttpException;
import wifi.WifiView;

/**
 * Runs the camera Wi-Fi screen: reads the Wi-Fi status, scans visible and saved networks, connects,
 * forgets and switches the camera's Wi-Fi through the cloud, and reports to the attached view.
 */
public class WifiPresenter {

    private static final String TAG = "WifiPresenter";

    private final CameraRepository wifiService;
    private final long cameraId;
    private final StatusRepository statusRepository = M2Application.getStatusRepository();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable scanRequest;
    private WifiView view;

    public WifiPresenter(CameraRepository wifiService, long cameraId) {
        this.wifiService = wifiService;
        this.cameraId = cameraId;
    }

    /** Attaches the view and loads the camera's current Wi-Fi status into it. */
    public void attachView(WifiView view) {
        this.view = view;
        disposables.add(fetchStatus().subscribe(this::onStatusLoaded,
                throwable -> Logger2.error(TAG, "getWifiStatus()::Failed: " + throwable.getMessage())));
    }

    /** Detaches the view and drops every pending request. */
    public void detachView() {
        view = null;
        stopScanning();
        disposables.clear();
    }

    /** Switches the camera's Wi-Fi on or off. */
    public void setWifiEnabled(boolean enabled) {
        disposables.add(wifiService.updateWifiStatus(cameraId, enabled, null)
                .flatMap(job -> fetchStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatusLoaded, throwable -> {
                    Logger2.error(TAG, "setWifiEnabled()::Failed: " + throwable.getMessage());
                    if (view == null) return;
                    // 409: the camera refuses to drop Wi-Fi while it has no mobile connection.
                    if (isHttpError(throwable, 409)) {
                        view.onNoMobileConnectionError();
                    } else {
                        view.onUnknownError(throwable.getMessage());
                    }
                }));
    }

    /**
     * Lists the networks the camera sees (a partial list), then adds its saved networks (the
     * complete list), strongest first.
     */
    public void scan() {
        stopScanning();
        final List<WifiStatus> found = new ArrayList<>();
        scanRequest = wifiService.getVisibleWifiNetworks(cameraId)
                .map(networks -> merge(found, networks, WifiStatus.VISIBLE))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(networks -> {
                    if (view != null) view.showWifiList(networks, false);
                })
                .flatMap(visible -> wifiService.getSavedWifiNetworks(cameraId))
                .map(networks -> merge(found, networks, WifiStatus.SAVED))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networks -> {
                    if (view != null) view.showWifiList(networks, true);
                }, throwable -> {
                    Logger2.error(TAG, "scan()::Failed: " + throwable.getMessage());
                    if (view != null) view.showWifiList(new ArrayList<>(found), true);
                });
    }

    /** Stops a running scan. */
    public void stopScanning() {
        if (scanRequest != null) {
            scanRequest.dispose();
            scanRequest = null;
        }
    }

    /**
     * Removes a saved network from the camera. Forgetting the network the camera is connected to
     * disconnects it.
     */
    public void forget(WifiStatus network) {
        final boolean current = network.isSameNetwork(statusRepository.getLatestWifi(cameraId));
        disposables.add(wifiService.deleteSavedWifi(cameraId, network.networkId)
                .andThen(fetchStatus())
                .subscribe(status -> {
                    if (view == null) return;
                    if (current) {
                        view.onDisconnectedFromNetwork();
                    } else {
                        onStatusLoaded(status);
                    }
                }, throwable -> {
                    Logger2.error(TAG, "forget()::Failed: " + throwable.getMessage());
                    if (view != null) view.showError(throwable);
                }));
    }

    /** Connects the camera to a network it has saved. */
    public void connect(WifiStatus network) {
        disposables.add(wifiService.updateWifiStatus(cameraId, true, network.networkId)
                .flatMap(job -> fetchStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConnected, throwable -> {
                    Logger2.error(TAG, "connect()::Failed: " + throwable.getMessage());
                    if (view != null) view.onConnectError();
                }));
    }

    /** Saves a network with its password (empty for an open network) and connects the camera to it. */
    public void connectWithPassword(WifiStatus network, String password) {
        disposables.add(wifiService.addWifiNetwork(cameraId, network.getName(), password)
                .flatMap(job -> fetchStatus())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConnected, throwable -> {
                    Logger2.error(TAG, "connectWithPassword()::Failed: " + throwable.getMessage());
                    if (view == null) return;
                    // 404: the camera no longer sees the network.
                    if (isHttpError(throwable, 404)) {
                        view.onConnectToUnknownNetworkError(network.getName(), throwable.getMessage());
                    } else {
                        view.onConnectError();
                    }
                }));
    }

    /** Reads the Wi-Fi status; the status repository caches it for the screen. */
    private Single<WifiStatus> fetchStatus() {
        return statusRepository.fetchWifi(cameraId).observeOn(AndroidSchedulers.mainThread());
    }

    private void onStatusLoaded(WifiStatus status) {
        if (view == null) return;
        view.setWifiEnabled(status.isWifiEnabled());
        view.showConnectedWifi(status);
    }

    private void onConnected(WifiStatus status) {
        if (view != null) view.showWifiStatus(status);
    }

    private static boolean isHttpError(Throwable throwable, int code) {
        return throwable instanceof HttpException && ((HttpException) throwable).code() == code;
    }

    /** Adds the networks to the list found so far, merging reports of one network, and sorts it. */
    private static List<WifiStatus> merge(List<WifiStatus> found, WifiStatus[] networks, int visibility) {
        for (WifiStatus network : networks) {
            network.setVisibility(visibility);
            WifiStatus known = null;
            for (WifiStatus candidate : found) {
                if (candidate.isSameNetwork(network)) {
                    known = candidate;
                    break;
                }
            }
            if (known != null) {
                known.updateFrom(network);
            } else {
                found.add(network);
            }
        }
        Collections.sort(found, Collections.reverseOrder());
        return new ArrayList<>(found);
    }
}
