/*
 * Shows and changes the Wi-Fi setup of one camera, chosen by the CAMERA_ID extra that createIntent
 * writes and onCreate reads back. User actions (switch toggles, list taps, pull-to-refresh, the
 * forget prompt) go to a WifiPresenter, which reports results back through the WifiView callbacks
 * implemented here. The presenter is attached in onResume and detached in onPause. Before it shows
 * the switch, scans or replaces a network, the code fetches the camera's MotionCapability from
 * getRenewalInfo and decides from its flags. The alertDialog and progressDialog fields hold the
 * most recently built dialog of each kind, and the dismiss helpers close whatever they hold at
 * that moment.
 */
package com.norlenex.nubo.feature.camerawifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import actions.ActionHost;

import adapter.WifiListAdapter;

import app.camera2.Camera;
import app.contract.StatusRepository;
import app.contract.SubscriptionRepository;
import app.databinding.WifiListBinding;

import camera.Subscription;

import capability.MotionCapability;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import logging.Logger2;

import password.PasswordDialog;

import presenter.WifiPresenter;

import retrofit2.HttpException;

import status.WifiState;

import wifi.WifiView;

public class WifiListActivity extends BaseTrackedActivity implements WifiView {
    /**
     * Log tag shared by every Logger2 call here, including the static error loggers.
     */
    public static final String TAG = "WifiListActivity";

    /**
     * Copied from the camera in onCreate; it decides whether tapping the connected-network row
     * opens the forget prompt.
     */
    public boolean cameraEditable;
    public Camera camera;
    /**
     * Read from the launch intent, with -1 when the extra is missing; the camera lookup by this id
     * then decides whether the screen stays open.
     */
    public long cameraId;

    /**
     * May be null, and the two plan checks treat null differently: setWifiEnabled handles it like
     * StreamForFree, while initSwitchView does not hide the switch for it.
     */
    public Subscription subscription;

    public StatusRepository wifiRepository;
    public SubscriptionRepository cameraService;
    public WifiPresenter wifiPresenter;
    public WifiListAdapter wifiListAdapter;


    public Dialog progressDialog;
    public Dialog alertDialog;
    public WifiListBinding binding;

    /**
     * Holds every capability request. onPause calls clear, which disposes pending requests but,
     * unlike dispose, leaves the container usable for later adds.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only the camera id travels in the intent; onCreate looks the camera up again by that id.
     */
    public static Intent createIntent(Context context, Camera camera) {
        Intent intent = new Intent(context, WifiListActivity.class);
        intent.putExtra("CAMERA_ID", camera.getId());
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is created first because every later setup step reads views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_wifi_list);

        cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
        camera = M2Application.getCameraRepository().getCamera(cameraId);
        // Finishing here leaves camera, wifiPresenter and the other fields unset; the platform
        // skips onResume and onPause for an activity finished inside onCreate, so those methods
        // are not reached with null fields.
        if (camera == null) {
            finish();
            return;
        }

        cameraEditable = camera.isEditable();
        cameraService = M2Application.getCameraService();
        wifiRepository = M2Application.getRepositories().getStatusRepository();
        wifiPresenter = new WifiPresenter(M2Application.getApiClient().getVehicleApi(), cameraId);
        subscription = M2Application.getSubscriptionRepository().getSubscription(cameraId);

        Window window = WifiListActivity.this.getWindow();
        // Keeps the display awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
    }

    /**
     * The capability request starts first, so the switch appears only once its result or error
     * arrives; the remaining setup steps run synchronously.
     */
    public final void initViews() {
        setupBackButton();
        disposables.add(cameraService.getRenewalInfo(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyCapabilities, this::onCapabilitiesError));
        bindRootClickListener();
        setupRecyclerView();
        setupPullToRefresh();
    }

    public final void setupBackButton() {
        binding.backButton.setOnClickListener(this::onNavigateBack);
    }

    public final void bindRootClickListener() {
        // Passing null removes any listener, so the row of a non-editable camera ignores taps.
        binding.connectedNetworkContainer.getRoot().setOnClickListener(cameraEditable ? this::onConnectionInfoClicked : null);
    }

    public final void setupRecyclerView() {
        wifiListAdapter = new WifiListAdapter(this::onNetworkItemClicked);
        // RecyclerView rejects changes to stable ids once the adapter has observers, so this must
        // come before setAdapter.
        wifiListAdapter.setHasStableIds(true);
        binding.wifiList.setAdapter(wifiListAdapter);
        binding.wifiList.setLayoutManager(new LinearLayoutManager(this));
        final Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_settings_camera_list);
        // getDrawable may return null; the list is then shown without dividers rather than
        // failing.
        if (dividerDrawable != null) {
            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(dividerDrawable);
            binding.wifiList.addItemDecoration(dividerItemDecoration);
        }
    }

    public final void setupPullToRefresh() {
        binding.pullToRefreshLayout.setActionListener(new ActionHost.ActionListener() {
            @Override
            public boolean canProceed() {
                WifiListActivity activity = WifiListActivity.this;
                return !canScrollUp(activity, getBinding(activity).wifiList);
            }

            @Override
            public void perform() {
                // A refresh reruns the capability check, which starts a new scan only when the
                // camera supports scanning.
                triggerWifiCheck(WifiListActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the default back handling finishes the screen.
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with attachView in onResume, so the view is handed to the presenter only while the
        // screen is in front.
        wifiPresenter.detachView();
        // dismissAlertDialog closes the alert dialog and hideProgressDialog closes the progress
        // dialog, so neither window outlives the paused screen.
        dismissAlertDialog();
        hideProgressDialog();
        // Disposes pending capability requests, so their handlers no longer run against views of a
        // paused screen.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiPresenter.attachView(this);
    }

    @Override
    public void onNoMobileConnectionError() {
        Logger2.d(TAG, "onNoMobileConnectionError()::");
        hideProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(wifiRepository.getLatestWifi(cameraId).isWifiEnabled());
        showNoMobileConnectionError();
    }

    /**
     * Unlike showConnectedWifi, this also closes the progress dialog and shows the setup-success
     * dialog, even when the reported network turns out not to be connected.
     */
    @Override
    public void showWifiStatus(WifiStatus myNetwork) {
        Logger2.d(TAG, "onConnectedToNetwork()::" + myNetwork);
        hideProgressDialog();

        if (isConnectedNetwork(myNetwork)) {
            binding.connectedNetworkHeader.setVisibility(View.VISIBLE);
            binding.connectedNetworkContainer.getRoot().setVisibility(View.VISIBLE);
            bindConnectedNetwork(myNetwork);
        } else {
            binding.connectedNetworkHeader.setVisibility(View.GONE);
            binding.connectedNetworkContainer.getRoot().setVisibility(View.GONE);
        }

        showSetupSuccess();
    }

    @Override
    public void onConnectError() {
        Logger2.d(TAG, "onConnectError()::");
        hideProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(wifiRepository.getLatestWifi(cameraId).isWifiEnabled());
        showConnectError();
    }

    /**
     * The presenter's message text is shown unchanged in the generic error dialog.
     */
    @Override
    public void onUnknownError(String errorMessage) {
        Logger2.d(TAG, "onUnknownError()::" + errorMessage);
        hideProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(wifiRepository.getLatestWifi(cameraId).isWifiEnabled());
        showErrorMessage(errorMessage);
    }

    /**
     * runOnUiThread runs the update at once when called on the main thread and posts it there
     * otherwise, so the presenter may call this from any thread.
     */
    @Override
    public void showWifiList(List<WifiStatus> networks, boolean isComplete) {
        Logger2.d(TAG, "onWifiListFetched()::" + networks.size() + "::" + isComplete);

        runOnUiThread(() -> updateWifiList(isComplete, networks));
    }

    /**
     * Several calls can arrive for one scan. For example, a partial empty list changes nothing on
     * screen, a partial non-empty list shows the list, and the final complete call stops the
     * loading animation and, if it is empty, swaps the list for the no-network text.
     */
    private void updateWifiList(boolean isComplete, List<WifiStatus> networks) {
        if (isComplete) {
            dismissLoadingAnimation();
        }

        wifiListAdapter.setItems(networks);
        // An empty partial result leaves the earlier message or list in place until the scan
        // completes.
        if (networks.isEmpty()) {
            if (isComplete) {
                showNoNetworkMessage();
                binding.wifiList.setVisibility(View.GONE);
            }
        } else {
            binding.messageText.setVisibility(View.GONE);
            binding.wifiList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the message by error type: an HttpException with code 409 shows
     * CannotForgetLastKnownWifi, any other HTTP code (for example 500) falls through to the
     * setup-error dialog, and an IllegalArgumentException shows the generic text with its own
     * message in brackets. Every other throwable also ends in the setup-error dialog.
     */
    @Override
    public void showError(Throwable throwable) {
        Logger2.w(TAG, "onForgetError()::" + throwable.getMessage());
        hideProgressDialog();
        if (throwable instanceof HttpException) {
            switch (((HttpException) throwable).code()) {
                case 409:
                    showErrorMessage(getString(R.string.CannotForgetLastKnownWifi));
                    return;
                default:
                    break;
            }
        } else if (throwable instanceof IllegalArgumentException) {
            showErrorMessage(String.format("%s\n[%s]", getString(R.string.AnErrorOccuredPleaseTryAgainLater),
                    throwable.getMessage()));
            return;
        }
        showSetupError();
    }

    /**
     * Removes the failed network from the adapter by name before reporting, so it is no longer
     * listed.
     */
    @Override
    public void onConnectToUnknownNetworkError(String name, String errorMessage) {
        Logger2.d(TAG, "onConnectToUnknownNetworkError()::" + errorMessage);
        hideProgressDialog();
        wifiListAdapter.removeNetwork(name);
        showErrorMessage(errorMessage);
    }

    @Override
    public void onDisconnectedFromNetwork() {
        Logger2.d(TAG, "onDisconnectedFromNetwork()::");
        hideProgressDialog();
        // This resumes the repository state and closes the screen.
        M2Application.getRepositories().getStatusRepository().resumeState(cameraId);
        finish();
    }

    /**
     * Applies the same header and row visibility as showWifiStatus without closing dialogs or
     * showing the success dialog.
     */
    @Override
    public void showConnectedWifi(WifiStatus myNetwork) {
        Logger2.d(TAG, "onConnectedNetworkUpdate()::" + myNetwork);
        if (isConnectedNetwork(myNetwork)) {
            binding.connectedNetworkHeader.setVisibility(View.VISIBLE);
            binding.connectedNetworkContainer.getRoot().setVisibility(View.VISIBLE);
            bindConnectedNetwork(myNetwork);
        } else {
            binding.connectedNetworkHeader.setVisibility(View.GONE);
            binding.connectedNetworkContainer.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * The result of a switch toggle. setChecked re-fires onWifiSwitchChanged, which compares
     * against the repository, so a new request goes out only if the repository still disagrees
     * with status.
     */
    @Override
    public void setWifiEnabled(boolean status) {
        Logger2.d(TAG, "onStatusChanged()::" + status);
        dismissLoadingAnimation();
        hideProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(status);
        if (status) {
            binding.messageText.setVisibility(View.GONE);
            binding.wifiList.setVisibility(View.VISIBLE);
            // With Wi-Fi on, a fresh capability check decides whether to scan.
            checkWifiCapabilities();
        } else {
            // Null or StreamForFree leads to the no-network text; any other plan leads to the
            // centered turn-on prompt.
            final boolean showTurnOn = subscription == null || subscription.getPlan() == Subscription.Plan.StreamForFree;
            if (showTurnOn) {
                showNoNetworkMessage();
            } else {
                showTurnOnMessage();
            }
            binding.wifiList.setVisibility(View.GONE);
            // Scanning stops while Wi-Fi is off.
            wifiPresenter.stopScanning();
        }
    }

    /**
     * Shows the existing progress dialog again only if one was built earlier and is not showing;
     * if none was ever built, nothing appears.
     */
    @Override
    public void refreshWifiList() {
        runOnUiThread(this::showProgressDialog);
    }

    /**
     * The current network and the tapped item are captured before the asynchronous capability
     * fetch, so the decision uses these snapshots. A failed fetch is only logged, and the tap then
     * has no visible effect.
     */
    public final void onNetworkItemClicked(int position) {
        final WifiStatus myNetwork = wifiRepository.getLatestWifi(cameraId);
        final WifiStatus target = wifiListAdapter.getItem(position);
        disposables.add(cameraService.getRenewalInfo(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(capabilities -> onReplaceWifiCapabilities(myNetwork, target, capabilities),
                        WifiListActivity::logReplaceWifiError));
    }

    private void onConnectionInfoClicked(View view) {
        promptForget();
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * A request is sent only when the switch differs from the repository. For example, if the
     * repository says enabled and the user turns the switch off, false differs from true, so the
     * switch is disabled, DisablingWifi is shown and the presenter is called; setWifiEnabled or an
     * error callback re-enables the switch later.
     */
    private void onWifiSwitchChanged(CompoundButton buttonView, final boolean isChecked) {
        final WifiStatus latest = wifiRepository.getLatestWifi(cameraId);
        if (latest.isWifiEnabled() != isChecked) {
            binding.wifiSwitch.setEnabled(false);
            showProgressMessage(getString(isChecked ? R.string.EnablingWifi : R.string.DisablingWifi));
            wifiPresenter.setWifiEnabled(isChecked);
        }
    }

    /**
     * The switch is shown only when the camera can turn Wi-Fi off.
     */
    private void applyCapabilities(MotionCapability capabilities) throws Exception {
        initSwitchView(capabilities.isDisableWifiSupported());
    }

    /**
     * If the capabilities cannot be fetched, the switch is hidden as if disabling were
     * unsupported.
     */
    private void onCapabilitiesError(Throwable t) throws Exception {
        Logger2.e(TAG, "getWifiCapabilities()::Failed: " + t.getMessage());
        initSwitchView(false);
    }

    public static void logReplaceWifiError(Throwable t) throws Exception {
        Logger2.e(TAG, "replaceWifi()::Failed: " + t.getMessage());
    }

    /**
     * Asks first only when the camera is connected and switching is not allowed. For example, a
     * connected camera with isNetworkSwitchAllowed false gets the replace dialog, while a
     * disconnected camera goes straight through even when switching is not allowed.
     */
    private void onReplaceWifiCapabilities(WifiStatus old, WifiStatus target, MotionCapability capabilities)
            throws Exception {
        if (old.isConnected() && !capabilities.isNetworkSwitchAllowed()) {
            showReplaceWifiDialog(target, old.getName());
        } else {
            replaceNetwork(target);
        }
    }

    private void replaceNetwork(WifiStatus status) {
        handleNetworkStatus(status);
    }

    /**
     * A null status and any type other than the three handled are ignored without feedback.
     */
    public final void handleNetworkStatus(WifiStatus status) {
        if (status != null) {
            // 1: network not saved yet, 2: saved network offering forget, 3: saved network offering connect or forget
            switch (status.getType()) {
                case 1:
                    // Type 1 is split further by isSecured in showNetworkActions.
                    showNetworkActions(status);
                    break;
                case 2:
                    showKnownNetworkForgetDialog(status);
                    break;
                case 3:
                    showKnownNetworkDialog(status);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These helpers are dialog button actions, so alertDialog is already set, because showAlert
     * assigns it before show; each closes whatever dialog the field holds when called.
     */
    private void dismissReplaceWifi() {
        alertDialog.dismiss();
    }

    private void dismissSetupError() {
        alertDialog.dismiss();
    }

    private void dismissSetupSuccess() {
        alertDialog.dismiss();
    }

    private void dismissSetupFailed() {
        alertDialog.dismiss();
    }

    private void dismissConnectError() {
        alertDialog.dismiss();
    }

    /**
     * Static bridges that let the anonymous pull-to-refresh listener reach instance members.
     */
    public static void triggerWifiCheck(WifiListActivity wifiListActivity) {
        wifiListActivity.checkWifiCapabilities();
    }

    public static WifiListBinding getBinding(WifiListActivity wifiListActivity) {
        return wifiListActivity.binding;
    }

    /**
     * oldName is passed as both format arguments of the localized message.
     */
    public final void showReplaceWifiDialog(WifiStatus network, String oldName) {
        final String message = String.format(getString(R.string.YourCameraIsCurrentlyConnectedToNetwork),
                oldName, oldName);
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.ReplaceWiFi))
                .setMessage(message)
                .setPositiveText(getString(R.string.Continue))
                .setPositiveAction(() -> replaceNetwork(network))
                .setShowDivider()
                .setNegativeText(getString(R.string.Cancel))
                .setNegativeAction(this::dismissReplaceWifi)
                .setStyled()
                .setWindowModal());
    }

    /**
     * Capabilities are fetched anew on each refresh. A failure is only logged, so no animation
     * starts and no scan runs.
     */
    public final void checkWifiCapabilities() {
        disposables.add(cameraService.getRenewalInfo(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanCapabilities, WifiListActivity::logRefreshError));
    }

    private void onScanCapabilities(MotionCapability capabilities) throws Exception {
        // The animation started here is stopped by updateWifiList on a complete result or by
        // setWifiEnabled.
        if (capabilities.isScanForAvailableWifi()) {
            triggerScanIndicator();
            wifiPresenter.scan();
        } else {
            Logger2.i(TAG, "getWifiCapabilities()::isScanForAvailableWifi = false");
            showNoNetworkMessage();
        }
    }

    public static void logRefreshError(Throwable t) throws Exception {
        Logger2.e(TAG, "refreshNetworks()::Failed: " + t.getMessage());
    }

    /**
     * Reads the repository when the user confirms, not when the prompt was opened.
     */
    private void forgetCurrentNetwork() {
        forgetNetwork(wifiRepository.getLatestWifi(cameraId));
    }

    public final void promptForget() {
        showForgetConfirmation();
    }

    private void connectWithPassword(WifiStatus network, String password) {
        connectWithPasswordInput(network, password);
    }

    /**
     * Open networks reuse the password path with an empty password; connect is reached only for
     * saved networks through connectKnownNetwork.
     */
    private void connectOpenNetwork(WifiStatus network) {
        connectWithPasswordInput(network, "");
    }

    private void forgetSavedNetwork(WifiStatus network) {
        forgetNetwork(network);
    }

    private void connectKnownNetwork(WifiStatus network) {
        connectToNetwork(network);
    }

    private void forgetKnownNetwork(WifiStatus network) {
        forgetNetwork(network);
    }

    private void dismissAlert() {
        alertDialog.dismiss();
    }

    public final void dismissAlertDialog() {
        // The null check covers screens where no alert was ever built, such as the first onPause.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Three hide rules are checked in order: no disable support, a StreamForFree plan, then
     * missing modify rights. The change listener is attached only when all three pass, so a hidden
     * switch never sends toggles.
     */
    public final void initSwitchView(boolean disableWifiSupported) {
        if (!disableWifiSupported) {
            Logger2.i(TAG, "initSwitchView()::Hidden because camera doesn't support disable-wifi capability");
            binding.wifiSwitch.setVisibility(View.GONE);
            return;
        }
        if (subscription != null && subscription.getPlan() == Subscription.Plan.StreamForFree) {
            Logger2.i(TAG, "initSwitchView()::Hidden because StreamForFree subscription");
            binding.wifiSwitch.setVisibility(View.GONE);
            return;
        }
        if (!M2Application.getUserRightsManager().getUserRights().canModifySettings()) {
            Logger2.i(TAG, "initSwitchView()::Hidden because user doesn't have *editCamera* rights");
            binding.wifiSwitch.setVisibility(View.GONE);
            return;
        }
        binding.wifiSwitch.setVisibility(View.VISIBLE);
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setOnCheckedChangeListener(this::onWifiSwitchChanged);
    }

    public final void bindConnectedNetwork(WifiStatus myNetwork) {
        binding.connectedNetworkContainer.networkName.setText(myNetwork.getName());
        binding.connectedNetworkContainer.statusIcon.setVisibility(View.VISIBLE);
        // The lock icon is shown only for secured networks.
        binding.connectedNetworkContainer.lockIcon.setVisibility(myNetwork.isSecured() ? View.VISIBLE : View.GONE);
        binding.connectedNetworkContainer.signalIcon.setVisibility(View.VISIBLE);
        // Maps strength to one of three icons. Unknown uses INVISIBLE, so the icon keeps its
        // layout space, and any other value leaves the previous image in place.
        switch (myNetwork.getSignalStrength()) {
            case High:
                binding.connectedNetworkContainer.signalIcon.setImageResource(R.drawable.wifi_set_and_3);
                break;
            case Medium:
                binding.connectedNetworkContainer.signalIcon.setImageResource(R.drawable.wifi_set_and_2);
                break;
            case Low:
                binding.connectedNetworkContainer.signalIcon.setImageResource(R.drawable.wifi_set_and_1);
                break;
            case Unknown:
                binding.connectedNetworkContainer.signalIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows and starts the frame animation that marks a running scan.
     */
    public final void triggerScanIndicator() {
        binding.loadingAnimation.setVisibility(View.VISIBLE);
        try {
            final AnimationDrawable animationDrawable = (AnimationDrawable) binding.loadingAnimation.getDrawable();
            // With restart false, the animation continues from its current frame rather than
            // jumping back to the first one.
            animationDrawable.setVisible(true, false);
            animationDrawable.start();
        } catch (ClassCastException exception) {
            Logger2.e(TAG, "showLoadingAnimation()::Failed: " + exception.getMessage());
            binding.loadingAnimation.setVisibility(View.GONE);
        }
    }

    public final void showForgetConfirmation() {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.AreYouSureQuestionMark))
                .setMessage(getString(R.string.YouAreTryingToForget))
                .setCancelable(true)
                .setShowDivider()
                .setPositiveText(getString(R.string.Forget))
                .setStyled()
                .setWindowModal()
                .setPositiveAction(this::forgetCurrentNetwork));
    }

    /**
     * All three conditions must hold. For example, an enabled network in state Connected but with
     * an empty name counts as not connected, so the connected row is hidden.
     */
    public final boolean isConnectedNetwork(@NonNull WifiStatus myNetwork) {
        return myNetwork.isWifiEnabled() && myNetwork.getState() == WifiState.Connected
                && !TextUtils.isEmpty(myNetwork.getName());
    }

    public final void showErrorMessage(String message) {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrong))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissAlert)
                .setStyled()
                .setWindowModal());
    }

    /**
     * Each action below shows its progress dialog before calling the presenter; the result
     * callbacks close it through hideProgressDialog.
     */
    public final void forgetNetwork(WifiStatus network) {
        this.showProgressMessage(getString(R.string.Forgetting));
        wifiPresenter.forget(network);
    }

    public final void connectWithPasswordInput(WifiStatus network, String password) {
        this.showProgressMessage(this.getString(R.string.Connecting));
        wifiPresenter.connectWithPassword(network, password);
    }

    public final void connectToNetwork(WifiStatus network) {
        this.showProgressMessage(this.getString(R.string.Connecting));
        wifiPresenter.connect(network);
    }

    /**
     * Building happens on the caller's thread and showing on the main thread, so presenter
     * callbacks may call this from any thread.
     */
    public final void showAlertDialog(AlertDialogBuilder builder) {
        runOnUiThread(() -> showAlert(builder));
    }

    /**
     * The field now points to the new dialog, which is the one dismissAlertDialog and the dismiss
     * helpers close.
     */
    private void showAlert(AlertDialogBuilder builder) {
        alertDialog = builder.build();
        alertDialog.show();
    }

    public final void showNoMobileConnectionError() {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.CameraNotConnectedToMobile))
                .setCancelable(true)
                .setPositiveText(getString(R.string.Continue))
                .setPositiveAction(this::dismissConnectError)
                .setStyled()
                .setWindowModal());
    }

    /**
     * Start-aligned, unlike the centered turn-on prompt, which shares the same text view.
     */
    public final void showNoNetworkMessage() {
        binding.messageText.setText(getString(R.string.NoNetworkAvailable));
        binding.messageText.setGravity(Gravity.START);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    public final void showTurnOnMessage() {
        binding.messageText.setText(getString(R.string.PleaseTurnOnOff));
        binding.messageText.setGravity(Gravity.CENTER);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    public final void showSetupError() {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrong))
                .setMessage(getString(R.string.SomethingWentWrongWhileSettingUpWiFi))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissSetupError)
                .setStyled()
                .setWindowModal());
    }

    public final void showSetupSuccess() {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.WiFiSetupSuccessful))
                .setMessage(getString(R.string.YouCanNowUnplugTheNetworkCable))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissSetupSuccess)
                .setStyled()
                .setWindowModal());
    }

    public final void showConnectError() {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrongWhileSettingUpWiFi))
                .setMessage(getString(R.string.WeWereUnableToMakeAWiFiConnection))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissSetupFailed)
                .setStyled()
                .setWindowModal());
    }

    /**
     * The view is hidden before the cast, so it ends up gone even when the cast fails and only the
     * stop is skipped.
     */
    public final void dismissLoadingAnimation() {
        binding.loadingAnimation.setVisibility(View.GONE);
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) binding.loadingAnimation.getDrawable();
            animationDrawable.stop();
        } catch (ClassCastException exception) {
            Logger2.e(TAG, "dismissLoadingAnimation()::Failed: " + exception.getMessage());
        }
    }

    /**
     * Offers only Forget; showKnownNetworkDialog offers both Connect and Forget.
     */
    public final void showKnownNetworkForgetDialog(WifiStatus status) {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(status.getName())
                .setMessage(getString(R.string.KnownNetwork))
                .setCancelable(true)
                .setPositiveText(getString(R.string.Forget))
                .setPositiveAction(() -> forgetKnownNetwork(status))
                .setShowDivider()
                .setStyled()
                .setWindowModal());
    }

    public final void showKnownNetworkDialog(WifiStatus status) {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(status.getName())
                .setMessage(getString(R.string.KnownNetwork))
                .setPositiveText(getString(R.string.Connect))
                .setPositiveAction(() -> connectKnownNetwork(status))
                .setCancelable(true)
                .setShowDivider()
                .setNegativeText(getString(R.string.Forget))
                .setNegativeAction(() -> forgetSavedNetwork(status))
                .setStyled()
                .setWindowModal());
    }

    /**
     * Unlike showAlertDialog, this shows the dialog on the caller's thread, so it must run on the
     * main thread; the click path reaches it through a subscription observed on the main thread.
     */
    public final void showPasswordDialog(WifiStatus status) {
        alertDialog = new PasswordDialog(this, status, password -> connectWithPassword(status, password));
        alertDialog.show();
    }

    /**
     * There is no negative button; because the dialog is cancelable, back or an outside tap
     * dismisses it without connecting.
     */
    public final void confirmConnectNetwork(WifiStatus status) {
        showAlertDialog(new AlertDialogBuilder(this)
                .setTitle(status.getName())
                .setMessage("")
                .setCancelable(true)
                .setPositiveText(getString(R.string.Connect))
                .setPositiveAction(() -> connectOpenNetwork(status))
                .setWindowModal());
    }

    /**
     * Secured networks ask for a password; open ones only ask to confirm.
     */
    public final void showNetworkActions(WifiStatus status) {
        if (status.isSecured()) {
            showPasswordDialog(status);
        } else {
            confirmConnectNetwork(status);
        }
    }

    /**
     * Shows nothing when no progress dialog has been built yet.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void showProgressMessage(String title) {
        // Each call builds a new dialog and replaces the field, so hideProgressDialog closes only the
        // newest one.
        progressDialog = new ProgressDialogBuilder(this)
                .setIndeterminate()
                .setMessage(title)
                .build();
        progressDialog.show();
    }

    /**
     * Static bridge used by the pull-to-refresh listener.
     */
    public static boolean canScrollUp(WifiListActivity wifiListActivity, View view) {
        return wifiListActivity.viewCanScrollUp(view);
    }

    public final boolean viewCanScrollUp(View view) {
        // A negative direction checks upward scrolling, so this returns false once the first row
        // is fully at the top.
        return view.canScrollVertically(-1);
    }
}
