/*
 * Runs a doorbell setup as a chain of fragments, each step subscribing to the current fragment's
 * continue or value stream and replacing it with the next: placement, hotspot reset, a polled
 * connection to the doorbell's hotspot API, the doorbell's Wi-Fi scan, the chosen network's
 * password, then naming and adding a new doorbell through CameraWizard, or, when started with a
 * camera id, ending right after the Wi-Fi is sent. State gathered on the way (the MAC address, the
 * chosen network, the zone) sits in fields that the later steps read. Any failure outside the
 * password step shows an error step whose action starts again from placement.
 */
package com.norlenex.nubo.feature.setup.doorbell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.WizardActivity;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.doorbell.network.CameraService;
import com.zenvalin.mobile_sdk.doorbell.network.cgi.CameraServiceRetroImpl;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.zenvalin.mobile_sdk.wizard.CameraWizard;
import com.zenvalin.mobile_sdk.wizard.CameraWizardListener;
import com.zenvalin.mobile_sdk.camera_core.data.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.ServerConfigStore;
import auth.AuthProvider;
import doorbell.wizard.CameraNameFragment;
import doorbell.wizard.ConnectingFragment;
import doorbell.wizard.DeviceAddedFragment;
import doorbell.wizard.DeviceConnectedFragment;
import doorbell.wizard.DoorbellPlacementFragment;
import doorbell.wizard.ErrorFragment;
import doorbell.wizard.HotspotResetFragment;
import doorbell.wizard.WifiListFragment;
import doorbell.wizard.WifiPasswordFragment;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import login.task.LoginSucceededTask;
import screennav.ScreenId;
import us.InitialDataTask;

/**
 * Video doorbell setup: placement, hotspot reset, then the phone talks to the doorbell on its
 * hotspot (the SDK's doorbell CGI), sends it the home Wi-Fi chosen from the doorbell's own scan,
 * and, for a new doorbell, adds it to the account through the SDK's CameraWizard. With a camera id
 * only the Wi-Fi of that doorbell is set again.
 */
public class DoorbellWizardActivity extends WizardActivity {

    public static final String TAG = "DoorbellWizardActivity";
    public static final String EXTRA_ZONE_ID = "ZONE_ID";
    public static final String EXTRA_CAMERA_ID = "CAMERA_ID";
    /** Server-settings entries for the doorbell's setup address and CGI login. */
    public static final String KEY_DOORBELL_ADDRESS = "Doorbell Address";
    public static final String KEY_DOORBELL_USER = "Doorbell User";
    public static final String KEY_DOORBELL_PASSWORD = "Doorbell Password";
    /**
     * Used when the server settings hold no doorbell address; the login entries fall back in the
     * same way.
     */
    public static final String DEFAULT_DOORBELL_ADDRESS = "http://192.168.3.10:80";
    /** The doorbell is polled every 3 s for 2 minutes while the phone joins its hotspot. */
    public static final int CONNECT_POLL_SECONDS = 3;
    public static final int CONNECT_POLL_ATTEMPTS = 40;

    /**
     * -1 when no zone was given; addDoorbell then looks one up and stores it here.
     */
    public long zoneId;
    /**
     * -1 for a new doorbell; any other value makes sendWifi skip naming and adding.
     */
    public long cameraId;
    public CameraService doorbell;
    /**
     * Set by onDoorbellConnected and sent to CameraWizard as the device's identity.
     */
    public String macAddress;
    /**
     * Kept from the list step because the scanned entry has no password; sendWifi rebuilds it with
     * one.
     */
    public WifiNetwork selectedNetwork;
    /**
     * Set only by showAddedStep, and returned by isFinalStep.
     */
    public boolean finished;

    public static Intent createIntent(Context context, long zoneId) {
        // -1 as camera id means a new doorbell.
        return createIntent(context, zoneId, -1);
    }

    public static Intent createIntent(Context context, long zoneId, long cameraId) {
        Intent intent = new Intent(context, DoorbellWizardActivity.class);
        intent.putExtra(EXTRA_ZONE_ID, zoneId);
        intent.putExtra(EXTRA_CAMERA_ID, cameraId);
        return intent;
    }

    public static Intent newIntent(Context context, long zoneId, long cameraId) {
        return createIntent(context, zoneId, cameraId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneId = getIntent().getLongExtra(EXTRA_ZONE_ID, -1);
        cameraId = getIntent().getLongExtra(EXTRA_CAMERA_ID, -1);
        // The doorbell's address and login come from the same preferences that hold the server
        // settings.
        SharedPreferences prefs = getSharedPreferences(ServerConfigStore.PREFS_NAME, MODE_PRIVATE);
        doorbell = new CameraServiceRetroImpl(prefs.getString(KEY_DOORBELL_ADDRESS, DEFAULT_DOORBELL_ADDRESS),
                prefs.getString(KEY_DOORBELL_USER, "admin"), prefs.getString(KEY_DOORBELL_PASSWORD, "admin"));
        // A restored activity keeps its current fragment, so the first step is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            showPlacementStep();
        }
    }

    @Override
    public int getTargetScreen() {
        // HOME once any camera is known, else the no-camera screen.
        return M2Application.getCameraManager().size() > 0 ? ScreenId.HOME : ScreenId.NO_CAMERA_LINKED;
    }

    /** Opens the home of the wizard's zone, as the camera wizard does. */
    @Override
    public void startNextScreen() {
        if (getTargetScreen() == ScreenId.HOME) {
            openZoneHome(zoneId);
        } else {
            super.startNextScreen();
        }
    }

    @Override
    public boolean isFinalStep() {
        return finished;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location-settings resolution asked for by the hotspot step.
        if (requestCode == HotspotResetFragment.REQUEST_RESOLUTION && getCurrentFragment() instanceof HotspotResetFragment) {
            HotspotResetFragment fragment = (HotspotResetFragment) getCurrentFragment();
            if (resultCode == RESULT_OK) {
                fragment.notifyContinue();
            } else {
                fragment.showLocationServicesError();
            }
        }
    }

    public final void showPlacementStep() {
        DoorbellPlacementFragment fragment = new DoorbellPlacementFragment();
        addLifecycleDisposable(fragment.getContinueObservable().subscribe(next -> showHotspotResetStep()));
        replaceFragment(fragment);
    }

    public final void showHotspotResetStep() {
        HotspotResetFragment fragment = new HotspotResetFragment();
        addLifecycleDisposable(fragment.getContinueObservable().subscribe(next -> connectToDoorbell()));
        replaceFragment(fragment);
    }

    /** Waits until the doorbell answers on its hotspot and reads its MAC address. */
    public final void connectToDoorbell() {
        replaceFragment(new ConnectingFragment());
        // Single.defer makes each retry call getNetworkInterfaces again; retryWhen passes each
        // failure on after CONNECT_POLL_SECONDS as a new try, and once CONNECT_POLL_ATTEMPTS - 1 =
        // 39 failures have gone through, the error stream ends in the device-offline error, which
        // showError turns into the doorbell-not-reachable message.
        addTransientDisposable(Single.defer(() -> doorbell.getNetworkInterfaces())
                .retryWhen(errors -> errors.take(CONNECT_POLL_ATTEMPTS - 1)
                        .delay(CONNECT_POLL_SECONDS, TimeUnit.SECONDS)
                        .concatWith(io.reactivex.Flowable.error(
                                MobileSdkErrorFactory.getErrorByCode(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDoorbellConnected, this::showError));
    }

    private void onDoorbellConnected(List<DoorbellNetworkInterface> interfaces) {
        // Takes the first interface that reports a MAC address; if none does, macAddress keeps its
        // earlier value.
        for (DoorbellNetworkInterface networkInterface : interfaces) {
            if (networkInterface.getMacAddress() != null) {
                macAddress = networkInterface.getMacAddress();
                break;
            }
        }
        DeviceConnectedFragment fragment = new DeviceConnectedFragment();
        // null asks scanNetworks for a new list step rather than a refresh.
        addLifecycleDisposable(fragment.getContinueObservable().subscribe(next -> scanNetworks(null)));
        replaceFragment(fragment);
    }

    /** Asks the doorbell which networks it sees; shows them in a new list or in the list given. */
    public final void scanNetworks(WifiListFragment shownList) {
        addTransientDisposable(doorbell.scanAvailableNetworks()
                .map(DoorbellWizardActivity::toWifiNetworks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networks -> {
                    // A rescan from the list step refreshes that list in place; the first scan
                    // opens the list step.
                    if (shownList != null) {
                        shownList.showNetworks(networks);
                    } else {
                        showWifiListStep(networks);
                    }
                }, this::showError));
    }

    /**
     * Turns the doorbell's scan into the list model with SSID, encryption and link quality, and a
     * null password until the user gives one.
     */
    public static ArrayList<WifiNetwork> toWifiNetworks(List<DoorbellVisibleWifi> visible) {
        ArrayList<WifiNetwork> networks = new ArrayList<>();
        for (DoorbellVisibleWifi wifi : visible) {
            networks.add(new WifiNetwork(wifi.getSsid(), wifi.getEncryption(), wifi.getLinkQuality(), null));
        }
        return networks;
    }

    public final void showWifiListStep(ArrayList<WifiNetwork> networks) {
        WifiListFragment fragment = WifiListFragment.newInstance(networks);
        // The list's rescan action runs a new scan and feeds the result back into this same
        // fragment.
        fragment.setScanRunnable(() -> scanNetworks(fragment));
        addLifecycleDisposable(fragment.getSelectedNetworks().subscribe(this::showWifiPasswordStep));
        replaceFragment(fragment);
    }

    public final void showWifiPasswordStep(WifiNetwork network) {
        selectedNetwork = network;
        WifiPasswordFragment fragment = WifiPasswordFragment.newInstance(network.getEssid());
        addLifecycleDisposable(fragment.getPasswordObservable().subscribe(password -> sendWifi(fragment, password)));
        replaceFragment(fragment);
    }

    /** Gives the doorbell the chosen network; then names a new doorbell, or ends for a known one. */
    public final void sendWifi(WifiPasswordFragment fragment, String password) {
        // The password fragment shows its loading state while the doorbell is sent the network; on
        // failure the error goes to that fragment rather than to showError, so the wizard stays on
        // this step.
        fragment.resumeLoading();
        WifiNetwork network = new WifiNetwork(selectedNetwork.getEssid(), selectedNetwork.getEncryption(),
                selectedNetwork.getStrength(), password);
        addTransientDisposable(doorbell.setNetworkInterfaces(network)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // A known doorbell only needed its Wi-Fi, so it ends here; a new one goes on
                    // to naming.
                    if (cameraId != -1) {
                        showAddedStep();
                    } else {
                        showNameStep();
                    }
                }, error -> fragment.onError(MobileSdkErrorFactory.getErrorByCode(error))));
    }

    public final void showNameStep() {
        CameraNameFragment fragment = new CameraNameFragment();
        addLifecycleDisposable(fragment.getNameObservable().subscribe(this::addDoorbell));
        replaceFragment(fragment);
    }

    /**
     * Adds the doorbell to the account by its MAC address, in the wizard's zone; started without
     * one, in the zone that loadZoneToAddTo gives, which then becomes the wizard's zone.
     */
    public final void addDoorbell(String name) {
        // Both callbacks make their fragment changes through runOnUiThread.
        CameraWizard wizard = new CameraWizard(new CameraWizardListener() {
            @Override
            public void onAdded(long newCameraId) {
                // Reloads the account's data first, as the camera wizard does, so the zone's home shows the doorbell.
                new InitialDataTask(new LoginSucceededTask(), action -> runOnUiThread(() -> showAddedStep())).run();
            }

            @Override
            public void onError(Device device, MobileSdkError error) {
                runOnUiThread(() -> showError(error));
            }
        }, M2Application.getServerUrl() + "/rest/v2.2/");
        // The wizard is given the app's auth provider before any device is added.
        wizard.setProvider(new AuthProvider());
        if (zoneId != -1) {
            wizard.addDevice(macAddress, name, zoneId);
        } else {
            loadZoneToAddTo(realZoneId -> {
                // Storing the looked-up zone means startNextScreen later opens the home of the
                // zone the doorbell was added to.
                zoneId = realZoneId;
                wizard.addDevice(macAddress, name, realZoneId);
            }, error -> runOnUiThread(() -> showError(error)));
        }
    }

    public final void showAddedStep() {
        // Set before the fragment is shown, so isFinalStep already reports the last step while the
        // added screen is up.
        finished = true;
        DeviceAddedFragment fragment = new DeviceAddedFragment();
        // Continuing from the added step leaves the wizard through startNextScreen.
        addLifecycleDisposable(fragment.getContinueObservable().subscribe(next -> startNextScreen()));
        replaceFragment(fragment);
    }

    public final void showError(Throwable throwable) {
        Logger2.error(TAG, "Doorbell setup failed: " + throwable.getMessage());
        // Errors not already from the SDK are mapped by getErrorByCode, so every error has an SDK
        // code to check.
        MobileSdkError error = throwable instanceof MobileSdkError
                ? (MobileSdkError) throwable : MobileSdkErrorFactory.getErrorByCode(throwable);
        // Only the device-offline code, as raised when the connection wait runs out, gets the
        // not-reachable text; every other code gets the generic retry message.
        String message = error.getCode() == MobileSdkError.CODE_DEVICE_OFFLINE_ERROR
                ? getString(R.string.DoorbellNotReachable) : getString(R.string.AnErrorOccuredPleaseTryAgainLater);
        ErrorFragment fragment = ErrorFragment.newInstance(getString(R.string.SomethingWentWrong), message,
                getString(R.string.StartAgain));
        // Starting again goes back to placement rather than to the failed step, so the hotspot
        // connection is made afresh.
        addLifecycleDisposable(fragment.getActionObservable().subscribe(next -> showPlacementStep()));
        replaceFragment(fragment);
    }
}
