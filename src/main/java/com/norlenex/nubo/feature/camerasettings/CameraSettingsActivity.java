/*
 * Drives the settings screen for one camera. It reads the camera and zone ids from the launching
 * Intent and builds its repositories in onCreate. On each onResume it reloads the camera from the
 * camera manager, registers on the event bus, subscribes to the Wi-Fi, mobile, SIM, firmware and
 * geofencing streams, and fills the bound layout rows. Asynchronous results are collected in one
 * CompositeDisposable and delivered on the main thread; onPause unregisters from the bus, detaches
 * the presenter, stops the schedule and clears that disposable, so subscriptions last only from
 * resume to pause. Connectivity events swap the content for a no-connection layout, and the
 * camera's online state and firmware progress decide which sections show.
 */
package com.norlenex.nubo.feature.camerasettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;
import com.norlenex.nubo.feature.arm_mode.SwitchArmModeActivity;
import com.norlenex.nubo.feature.camerasettings.advanced.AdvancedCameraInfoActivity;
import com.norlenex.nubo.feature.camerasettings.advanced.AdvancedVideoSettingsActivity;
import com.norlenex.nubo.feature.camerasettings.advanced.VideoSettingDetailsActivity;
import com.norlenex.nubo.feature.camerawifi.WifiListActivity;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;
import com.norlenex.nubo.feature.detections.CameraDetectionsActivity;
import com.norlenex.nubo.feature.detections.SmartDetectionsActivity;
import com.norlenex.nubo.feature.firmware.settings.FirmwareSettingsActivity;
import com.norlenex.nubo.feature.geofencing.ui.GeofencingActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.microphone.MicrophoneActivity;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;
import com.norlenex.nubo.feature.zonesettings.ZoneSettingsActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import fingerprint2.LoggingFingerprintCallback;

import bus.BusProvider;

import api.CameraRepository;

import capability.MotionCapability;

import app.databinding.ActivityCameraSettingsBinding;

import dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;

import doorbell.DoorbellSetupDialog;

import org.greenrobot.eventbus.Subscribe;

import events.CameraUpdateEvent;
import events.CollectionEventType;
import event.FirmwareUpdateEvent;
import events.InternetConnectionEvent;

import app.firmware.FirmwareVersionWrapper;

import billing.BillingInfo;
import settings.FootageSettings;

import area.Area;

import camera.Subscription;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.listeners2.DeviceStatusListener;

import logging.Logger2;

import app.camera2.Camera;

import app.camera2.Microphone;
import app.camera2.MobileStatus;

import options.OptionLabels;

import org.greenrobot.eventbus.ThreadMode;

import camera.settings.CameraSettingsPresenter;

import app.camera.removal.CameraRemover;

import app.contract.DeviceRepository;
import app.contract.DialogHelper;
import app.contract.LocationPermissionGate;
import app.contract.MediaRepository;
import app.contract.PreferenceStore;
import app.contract.ScheduleRepository;
import app.contract.StatusRepository;

import rights.UserRights;

import dialogs.RemoveCameraDialog;

import extras.CameraExtras;
import sim.SimDataUsage;

import status.CameraStatus;
import status.ConnectionState;
import status.WifiState;

import billing.ClvrStatus;

import util.ColorResolver;
import util.Navigator;
import util.WifiFieldFeedback;

import views.ButtonUtils;

/**
 * The activity is its own click listener for the toolbar back arrow. It is also the
 * DeviceStatusListener that receives the detection mask and the CameraRemovalListener that
 * CameraRemover reports to.
 */
public class CameraSettingsActivity extends BaseTrackedActionBarActivity
		implements View.OnClickListener, DeviceStatusListener, CameraRemover.CameraRemovalListener {

	// ============================================================================================
	// Constants
	// ============================================================================================

	public static final String TAG = "CameraSettingsActivity";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; zone
	 * settings is the only one acted on from this list.
	 */
	public static final int REQUEST_WIFI_LIST = 700;
	public static final int REQUEST_ZONE_SETTINGS = 800;
	/**
	 * NONE, ONE, TWO and FOUR are single bits of the geofencing mask. FOURTEEN (binary 1110)
	 * clears bit ONE and THIRTEEN (binary 1101) clears bit TWO when ANDed with a four-bit mask.
	 * NONE also serves as a cursor position, and TWO as an argument to name validation.
	 */
	public static final int NONE = 0;
	public static final int ONE = 1;
	public static final int FOURTEEN = 14;
	public static final int TWO = 2;
	public static final int THIRTEEN = 13;
	public static final int FOUR = 4;

	// UI Models
	public ActivityCameraSettingsBinding binding;

	// Dependencies
	public LocationPermissionGate authHelper;
	/**
	 * Both geofencing lookups and the geofencing on/off call go through this DeviceRepository, and
	 * simRepository below supplies SIM data usage.
	 */
	public DeviceRepository geofencingRepository;
	public MediaRepository simRepository;

	// Main Objects
	public Context context;
	/**
	 * Replaced from the camera manager on every onResume. Methods that read it must not run before
	 * the first resume, because onCreate leaves it null.
	 */
	public Camera camera;
	/**
	 * Reset to an Unknown status on each resume, then replaced by the mobile status stream.
	 */
	public MobileStatus mobileStatus;
	public WifiStatus wifiStatus;
	/**
	 * Stays null until the SIM status stream emits. Until then refreshMobileStatus asks for it and
	 * openSetup does nothing.
	 */
	public CameraExtras simStatus;
	public SimDataUsage simDataUsage;

	/**
	 * The vehicle API taken from the api client in onCreate; renaming, arm-mode reads and footage
	 * settings all go through it.
	 */
	public CameraRepository cameraStore;
	public CameraRemover cameraRemover;
	public StatusRepository cameraSettingsRepository;
	public ScheduleRepository cameraRepository;
	public DialogHelper firmwareFlowHelper;

	/**
	 * The dialogs are held so that connectivity changes, removal results and onStop can dismiss
	 * whichever one is showing.
	 */
	public RemoveCameraDialog optionsSheet;
	public Dialog progressDialog;
	public Dialog infoDialog;
	/**
	 * onPause clears this composite rather than disposing it, so the same instance keeps accepting
	 * new subscriptions on the next resume.
	 */
	public CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Set by setCameraSwitchChecked just before a programmatic switch change, so the callback that
	 * change fires is swallowed instead of being sent to the server.
	 */
	public final AtomicBoolean ignoreSwitchChange = new AtomicBoolean();
	/**
	 * True while the offline layout or the firmware-install layout is shown; onStatusChanged then
	 * hides the detection rows.
	 */
	public AtomicBoolean cameraUnavailable = new AtomicBoolean();
	/**
	 * Both visibilities are computed in applyGeneralCapabilities and reapplied by
	 * showEnabledLayout. They stay GONE until capabilities first arrive.
	 */
	public int networkVisibility = View.GONE;
	public int wifiVisibility = View.GONE;

	// Main Variables
	public long cameraId;
	/**
	 * Read from the Intent, with -1 when the extra is missing. onZoneNamed and showZone replace
	 * it, and geofencing reads it.
	 */
	public long zoneId;
	public String zoneName;
	/**
	 * Fetched once in onCreate. Its plan name, when present, prefixes the retention days in the
	 * subscription row.
	 */
	public Subscription cameraInfo;
	public CameraSettingsPresenter cameraEventListener;
	/**
	 * The last mask passed to onStatusChanged. Its bits drive the detection labels, and it is
	 * handed unchanged to both detection screens.
	 */
	public int enabledDetectionsMask;
	/**
	 * Set when zone settings return RESULT_ZONE_CHANGED, which makes back navigation open the home
	 * screen instead of just finishing.
	 */
	public boolean returnToHome;

	/**
	 * The two extra keys must match the getLongExtra calls in onCreate, which fall back to -1 when
	 * an extra is absent.
	 */
	public static Intent newIntent(Context context, long cameraId, long zoneId) {
		Intent intent = new Intent(context, CameraSettingsActivity.class);
		intent.putExtra("CAMERA_ID", cameraId);
		intent.putExtra("ZONE_ID", zoneId);
		return intent;
	}

	/**
	 * Static bridge that the anonymous fingerprint callback in onDeleteRequested uses to reach the
	 * enclosing activity's deleteCamera.
	 */
	public static void onDeleteConfirmed(CameraSettingsActivity activity) {
		activity.deleteCamera();
	}

	private void dismissInfoDialog() {
		infoDialog.dismiss();
	}

	/**
	 * Retry button on the no-connection layout; the check's result comes back as an
	 * InternetConnectionEvent handled by onInternetConnectionChange.
	 */
	public static void onNetworkRetryClick(View view) {
		NetworkChangeReceiver.checkConnection();
	}

	private void onMicClick(View view) {
		openMicrophone();
	}

	private void onDoorbellClick(View view) {
		openDoorbellSetup();
	}

	private void onOptionsClick(View view) {
		showOptionsSheet();
	}

	private void onZoneClick(long zoneId, View view) {
		openZoneSettings(zoneId);
	}

	/**
	 * getAndSet(false) reads and clears the guard in one step. After
	 * setCameraSwitchChecked(false), the guard is true, the switch fires with false, the handler
	 * sees true, clears it and makes no call. The next user toggle sees false and calls
	 * setCameraEnabled.
	 */
	private void onCameraSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if (ignoreSwitchChange.getAndSet(false) == false) {
			setCameraEnabled(isChecked);
		}
	}

	private void onArmModeClick(View view) {
		openArmMode();
	}

	private void onWifiClick(View view) {
		openWifiList();
	}

	private void onFirmwareClick(View view) {
		openFirmwareSettings();
	}

	private void onDetectionsClick(View view) {
		openCameraDetections();
	}

	private void onGeofencingClick(View view) {
		startActivity(GeofencingActivity.createIntent(this, zoneId, cameraId));
	}

	/**
	 * The completion is not added to disposables and a failure is only logged, so the switch keeps
	 * whatever position the user gave it.
	 */
	private void onGeofencingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		geofencingRepository.setGeofencingActive(cameraId, isChecked).subscribe(() -> { },
				throwable -> Logger2.error(TAG, "setGeofencingActive()::Failed: " + throwable.getMessage()));
	}

	private void onSetupButtonClick(View view) {
		openSetup();
	}

	private void onAdvancedInfoClick(View view) {
		startActivity(AdvancedCameraInfoActivity.createIntent(this, cameraId));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	private void onAdvancedVideoClick(View view) {
		startActivity(AdvancedVideoSettingsActivity.createIntent(this, cameraId));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	private void onSmartDetectionsClick(View view) {
		openSmartDetections();
	}

	/**
	 * Rebuilds every row from the held camera and starts fresh network fetches. It runs on resume,
	 * on Online events and on Complete camera updates, and each run adds new subscriptions to
	 * disposables. The name field is rewritten only when it lacks focus, so an edit in progress is
	 * kept.
	 */
	public void refreshUi() {
		loadCameraDetails();
		refreshWifiInfo();
		refreshMobileStatus();
		refreshFirmwareStatus();
		refreshSnapshot();
		loadSubscriptionRights();
		subscribeMicState();
		if (!binding.nameInput.hasFocus()) {
			binding.nameInput.setText(camera.getName());
		}
		loadCapabilities();
		setupAdvancedVideo();
		setupAdvancedInfo();
	}

	/**
	 * A failure anywhere in the geofencing chain is shown as mask FOUR, the no-area state, with
	 * the switch row disabled.
	 */
	private void onGeofencingError(Throwable e) throws Exception {
		Logger2.error(TAG, "refreshGeofencingUi()::Failed: " + e.getMessage());
		updateGeofencingUi(FOUR);
	}

	/**
	 * The stream is observed on the main thread in onResume, so refreshWifiInfo touches views on
	 * the right thread.
	 */
	private void onWifiStatusUpdate(WifiStatus wifiStatus) throws Exception {
		this.wifiStatus = wifiStatus;
		refreshWifiInfo();
	}

	private void onMobileStatusUpdate(MobileStatus mobileStatus) throws Exception {
		this.mobileStatus = mobileStatus;
		refreshMobileStatus();
	}

	/**
	 * The data usage panel is shown and loaded only when the status carries an ICCID and reports
	 * usage as available. refreshMobileStatus runs in every case, because a known SIM status
	 * decides whether the mobile row opens setup.
	 */
	private void onSimStatusUpdate(CameraExtras simStatus) throws Exception {
		this.simStatus = simStatus;
		if (simStatus.getIccid() != null && this.simStatus.isDataUsageAvailable()) {
			binding.setShowSimUsage(true);
			loadSimDataUsage(this.simStatus.getIccid());
		}
		refreshMobileStatus();
	}

	/**
	 * The progress screen appears only for an unfinished event while the camera status is not
	 * Connected. A finished event, or any event while Connected, restores the normal or offline
	 * layout and passes the event and camera name to the dialog helper.
	 */
	private void onFirmwareUpdateEvent(FirmwareUpdateEvent event) throws Exception {
		if (!event.isFinished() && !camera.getStatus().equals(CameraStatus.Connected)) {
			showFirmwareInstallingState(event);
		}
		else {
			updateLayoutForCameraState();
			firmwareFlowHelper.showDetails(this, event, camera.getName());
		}
	}

	public static void onFirmwareError(Throwable throwable) throws Exception {
		Logger2.error(TAG, "getFirmware()::Failed: " + throwable.getMessage());
	}

	private void onFirmwareStatusError(Throwable e) throws Exception {
		Logger2.error(TAG, "getFirmware()::Failed: " + e.getMessage());
		showUnknownFirmware();
	}

	private void onMicStateError(Throwable e) throws Exception {
		Logger2.error(TAG, "displayMicState()::Failed: " + e.getMessage());
		binding.microphoneRow.setValue(getString(R.string.UnknownStatus), ColorResolver.resolve(R.color.cool_gray));
		binding.microphoneRow.setClickableStyle(false);
	}

	private void onSubscriptionError(Throwable throwable) throws Exception {
		Logger2.error(TAG, "getSubscriptionRights()::Failed: " + throwable.getMessage());
		binding.subscriptionRow.setValue(getString(R.string.Error), ColorResolver.resolve(R.color.dark));
	}

	public static void onGeneralCapabilitiesError(Throwable throwable) throws Exception {
		Logger2.error(TAG, "getGeneralCapabilities()::Failed: " + throwable.getMessage());
	}

	/**
	 * On a connection error the field is reset to the stored name and the error styling is
	 * cleared. Any other failure shows a server error under the field and keeps the typed text.
	 */
	public void onSaveNameError(Throwable throwable) {
		if (NetworkUtils.isNetworkConnectionError(throwable)) {
			this.setupNameFieldError();
			binding.nameInput.setText(camera.getName());
			binding.nameInput.clearFocus();
		}
		else {
			this.showCameraNameError(this.getString(R.string.ServerError));
		}
	}

	public static void onCameraModeError(Throwable throwable) throws Exception {
		Logger2.exception(TAG, "getCameraMode", throwable);
	}

	/**
	 * Every focus change first resets the error styling, then lets WifiFieldFeedback style the
	 * field using the same TWO and 32 arguments that validateCameraName passes to validate.
	 */
	private void onNameFocusChanged(View v, boolean hasFocus) {
		setupNameFieldError();
		WifiFieldFeedback.show(context, hasFocus, WifiFieldFeedback.ValidationType.NAME_FIELD, null, binding.nameInput,
				binding.nameUnderline, binding.nameErrorText, null, TWO, 32);
	}

	/**
	 * Returning false leaves the action unconsumed, so the keyboard's default handling still runs
	 * after validation.
	 */
	private boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			validateCameraName();
		}
		return false;
	}

	/**
	 * A touch anywhere on the root validates and saves a focused name. Returning false lets the
	 * touch continue to the views under it.
	 */
	private boolean onTouch(View v, MotionEvent event) {
		validateCameraName();
		return false;
	}

	private void onCameraEnableSuccess(boolean isChecked) throws Exception {
		updateCameraEnabledState(isChecked);
	}

	/**
	 * The switch is reverted through setCameraSwitchChecked, whose guard keeps the revert from
	 * sending a second arm-mode change.
	 */
	private void onCameraEnableError(boolean isChecked, Throwable e) throws Exception {
		Logger2.error(TAG, "enableCamera()::Failed: " + e.getMessage());
		setCameraSwitchChecked(!isChecked);
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void setupTouchListener() {
		binding.getRoot().setOnTouchListener((v, event) -> onTouch(v, event));
	}

	/**
	 * Content is made INVISIBLE rather than GONE, so it keeps its space. The options sheet is
	 * closed because its actions need the network.
	 */
	public void showOfflineState() {
		binding.contentLayout.setVisibility(View.INVISIBLE);
		binding.noConnectionLayout.messageText.setText(R.string.NoInternetConnection);
		binding.noConnectionLayout.getRoot().setVisibility(View.VISIBLE);
		if (optionsSheet != null && optionsSheet.isShowing()) {
			optionsSheet.dismiss();
		}
	}

	/**
	 * Besides swapping layouts, this reruns refreshUi, so returning online reloads every row.
	 */
	public void showOnlineState() {
		binding.noConnectionLayout.getRoot().setVisibility(View.INVISIBLE);
		binding.contentLayout.setVisibility(View.VISIBLE);
		updateLayoutForCameraState();
		refreshUi();
	}

	/**
	 * Same layout swap as the offline state, with a server-error message in place of the
	 * no-internet text.
	 */
	public void showServerError() {
		binding.contentLayout.setVisibility(View.INVISIBLE);
		binding.noConnectionLayout.messageText.setText(R.string.ServerError);
		binding.noConnectionLayout.getRoot().setVisibility(View.VISIBLE);
		if (optionsSheet != null && optionsSheet.isShowing()) {
			optionsSheet.dismiss();
		}
	}

	public void showCameraNameError(String error) {
		binding.nameUnderline.setBackgroundResource(R.color.red);
		binding.nameErrorText.setText(error);
		binding.nameErrorText.setVisibility(View.VISIBLE);
	}

	/**
	 * A new sheet is built on every open and replaces the held reference, so later dismiss calls
	 * reach only the newest sheet.
	 */
	public void showOptionsSheet() {
		optionsSheet = new RemoveCameraDialog(this, camera);
		optionsSheet.setListener(() -> onDeleteRequested());
		optionsSheet.show();
	}

	public void openWifiList() {
		startActivityForResult(WifiListActivity.createIntent(this, camera), REQUEST_WIFI_LIST);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * The request carries a fresh Camera with only the name and id set. The held camera is updated
	 * only after the server succeeds, and the id and name are captured first so the callback uses
	 * the values that were sent.
	 */
	public void saveCameraName() {
		String name = binding.nameInput.getText().toString();
		long cameraId = camera.getId();
		Camera changes = new Camera();
		changes.setName(name);
		changes.setId(cameraId);
		disposables.add(cameraStore.renameCamera(changes).observeOn(AndroidSchedulers.mainThread()).subscribe(
				() -> saveCameraNameLocally(cameraId, name),
				this::onSaveNameError));
	}

	/**
	 * Runs only while the field has focus. Focus is cleared before validating, so a Done action
	 * followed by a touch saves once. Clearing focus also fires onNameFocusChanged. The name is
	 * saved only when validate passes and isValidName accepts the text; text that passes validate
	 * but not isValidName gets the special-characters error.
	 */
	public void validateCameraName() {
		Logger2.verbose(TAG, "validateCameraName: ");
		if (binding.nameInput.hasFocus()) {
			setupNameFieldError();
			Navigator.hideKeyboard(this);
			binding.nameInput.setSelection(NONE);
			binding.nameInput.clearFocus();
			if (WifiFieldFeedback.validate(context, binding.nameInput, null, binding.nameUnderline, binding.nameErrorText,
					WifiFieldFeedback.ValidationType.NAME_FIELD, false, TWO, 32)) {
				if (WifiFieldFeedback.isValidName(binding.nameInput.getText().toString())) {
					saveCameraName();
				}
				else {
					showCameraNameError(getString(R.string.CameraNameSpecialCharactersError));
				}
			}
		}
	}

	/**
	 * Restores the neutral state: gray underline and a hidden error text, preloaded with the
	 * generic name error for when feedback makes it visible.
	 */
	public void setupNameFieldError() {
		binding.nameUnderline.setBackgroundResource(R.color.light_gray);
		binding.nameErrorText.setVisibility(View.INVISIBLE);
		binding.nameErrorText.setText(getString(R.string.CameraNameError));
	}

	/**
	 * Four cases, in order. While the camera is UpdatingFirmware with an event, the row shows
	 * progress. When an update is available, the row becomes a clickable notice and the version is
	 * fetched only to fill an empty cache. When the cache is empty, the version is fetched and
	 * shown. Otherwise the cached string is shown directly.
	 */
	public final void refreshFirmwareStatus() {
		FirmwareUpdateEvent status = camera.getFirmwareUpdateEvent();
		if (camera.getStatus() == CameraStatus.UpdatingFirmware && status != null) {
			showFirmwareUpdateStatus(status);
		}
		else {
			PreferenceStore cache = M2Application.getPreferenceStore();
			String firmware = cache.getAlias(cameraId);
			if (cache.isFirmwareUpdateAvailable(camera)) {
				binding.firmwareRow.setOnClickListener(v -> onFirmwareClick(v));
				binding.firmwareRow.setValueWithIcon(getString(R.string.UpdateAvailable), ColorResolver.resolve(R.color.light),
						R.drawable.ic_firmware_upgrade_notification);
				binding.firmwareRow.setClickableStyle(true);
				if (TextUtils.isEmpty(firmware)) {
					// This fetch only writes the preference store and touches no view, so it has
					// no observeOn to the main thread.
					disposables.add(M2Application.getApiClient().getHomeApi().getFirmwareVersion(cameraId)
							.subscribeOn(Schedulers.io()).subscribe(
									version -> onFirmwareLoaded(cache, version),
									throwable -> onFirmwareError(throwable)));
				}
			}
			else if (TextUtils.isEmpty(firmware)) {
				// Unlike the fetch above, this result updates the row, so it is observed on the
				// main thread.
				disposables.add(M2Application.getApiClient().getHomeApi().getFirmwareVersion(cameraId)
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
								version -> onFirmwareStatusLoaded(cache, version),
								throwable -> onFirmwareStatusError(throwable)));
			}
			else {
				showFirmwareVersion(firmware);
			}
		}
	}

	private void onFirmwareLoaded(PreferenceStore cache, FirmwareVersionWrapper firmware) throws Exception {
		cache.saveFirmwareVersion(cameraId, firmware);
	}

	/**
	 * The fetched version is cached even when its current version is empty; an empty value shows
	 * the unknown status instead of a blank row.
	 */
	private void onFirmwareStatusLoaded(PreferenceStore cache, FirmwareVersionWrapper firmware) throws Exception {
		Logger2.verbose(TAG, "getFirmware()::" + firmware);
		cache.saveFirmwareVersion(cameraId, firmware);
		String value = firmware.getCurrentVersion();
		if (TextUtils.isEmpty(value)) {
			showUnknownFirmware();
		}
		else {
			showFirmwareVersion(value);
		}
	}

	/**
	 * A null snapshot leaves whatever image the view already shows.
	 */
	public final void refreshSnapshot() {
		if (camera.getSnapshot() != null) {
			binding.snapshotImage.setImageBitmap(camera.getSnapshot());
		}
	}

	public final void openVideoSettingDetails(
			int videoSetting, List<String> availableOptions, String activeOption, boolean useSlider) {
		startActivity(VideoSettingDetailsActivity.createIntent(this, cameraId, videoSetting, availableOptions, activeOption, useSlider));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * Non-cellular cameras are skipped. An Unsupported state hides the row. Unknown shows Loading,
	 * asks for a fresh status when online, and shows the repository's last known status. A known
	 * state with no SIM status yet requests one. Otherwise the row opens setup only when the SIM
	 * status is neither "Auto" nor "No SIM Card".
	 */
	public final void refreshMobileStatus() {
		if (!camera.isCellular()) {
			return;
		}
		if (mobileStatus.getState() == ConnectionState.Unsupported) {
			binding.mobileRow.setVisibility(View.GONE);
		}
		else if (mobileStatus.getState() == ConnectionState.Unknown) {
			setSimSetupEnabled(false);
			binding.mobileRow.setValue(getString(R.string.Loading), ColorResolver.resolve(R.color.cool_gray));
			if (camera.isOnline()) {
				cameraSettingsRepository.requestMobileStatus(cameraId);
			}
			if (camera.isCellular()) {
				updateMobileStatus(cameraSettingsRepository.getMobileStatus(cameraId));
			}
		}
		else if (simStatus == null) {
			setSimSetupEnabled(false);
			if (camera.isOnline()) {
				cameraSettingsRepository.requestSimStatus(cameraId);
			}
		}
		else if (!simStatus.getSimStatus().equals("Auto") && !simStatus.getSimStatus().equals("No SIM Card")) {
			setSimSetupEnabled(true);
			updateMobileStatus(mobileStatus);
		}
		else {
			setSimSetupEnabled(false);
			updateMobileStatus(mobileStatus);
		}
	}

	/**
	 * For non-owners the switch state is ANDed with both rights. A non-owner who may modify
	 * settings but not change arm mode gets a disabled gray row even when the camera is public.
	 * Owners keep the value they pass in.
	 */
	public final void updateCameraEnabledState(boolean cameraEnabled) {
		if (!M2Application.getUserManager().isOwner()) {
			UserRights rights = M2Application.getUserRightsManager().getUserRights();
			boolean camSetPerm = rights.canModifySettings();
			boolean canAccessCam = rights.canChangeArmMode();
			cameraEnabled = camSetPerm && canAccessCam && cameraEnabled;
		}
		binding.armModeRow.setEnabled(cameraEnabled);
		binding.armModeRow.setClickableStyle(cameraEnabled);
		Camera.ArmMode mode = camera.getArmMode();
		String visibilityText = mode != null ? getString(mode.getTranslatedId()) : "";

		// A Private camera shows the mode it would return to, from getCameraVisibility, rather
		// than the Private label.
		if (mode == Camera.ArmMode.Private) {
			visibilityText = getString(getCameraVisibility().getTranslatedId());
		}

		int status = cameraEnabled ? R.color.dark : R.color.cool_gray;
		binding.armModeRow.setValue(visibilityText, ColorResolver.resolve(status));
	}

	/**
	 * A null status leaves the row as is. Unknown shows Loading, disables clicks and, when online,
	 * asks the repository to resume its state. For known states an explicit disabled flag wins: a
	 * Connected status whose enabled flag is false still shows Off.
	 */
	public final void refreshWifiInfo() {
		if (wifiStatus == null) {
			return;
		}
		WifiState state = wifiStatus.getState();
		Logger2.debug(TAG, "displayLatestWifiInformation()::Connection status = " + state);
		if (state == WifiState.Unknown) {
			showWifiStatusText(getString(R.string.Loading));
			setWifiClickEnabled(false);
			if (camera.isOnline()) {
				cameraSettingsRepository.resumeState(cameraId);
			}
			return;
		}
		setWifiClickEnabled(true);
		if (wifiStatus.getEnabled() != null && !wifiStatus.isWifiEnabled()) {
			showWifiStatusText(getString(R.string.Off));
		}
		else {
			switch (state) {
				case Connected:
					showWifiSignal();
					break;
				case Disabled:
					showWifiStatusText(getString(R.string.Off));
					break;
				case Disconnected:
					showWifiStatusText(getString(R.string.NotConnected));
					break;
				default:
					showWifiStatusText(getString(R.string.UnknownStatus));
					break;
			}
		}
	}

	/**
	 * Runs after the server accepts the rename; the camera manager, the held camera and the field
	 * are updated together so the next refreshUi shows the same name.
	 */
	private void saveCameraNameLocally(long cameraId, String name) throws Exception {
		M2Application.getCameraManager().updateCameraName(cameraId, name);
		camera.setName(name);
		binding.nameInput.setText(name);
		binding.nameInput.clearFocus();
	}

	public final void subscribeMicState() {
		disposables.add(M2Application.getApiClient().getVehicleApi().getMicrophone(
				cameraId).observeOn(AndroidSchedulers.mainThread()).subscribe(
						this::showMicState,
						this::onMicStateError));
	}

	/**
	 * All RecordingMode constants are listed by enum name, and that list is what the detail screen
	 * offers. The current mode is passed by name in onRecordingModeClick.
	 */
	public final void bindRecordingMode() {
		int valueColor = ColorResolver.resolve(R.color.dark);
		binding.recordingModeRow.setEnabled(true);
		binding.recordingModeRow.setValue(getString(camera.getRecordingMode().getTranslatedId()), valueColor);
		List<String> recordingModes = new ArrayList<>();
		for (Camera.RecordingMode mode : Camera.RecordingMode.values()) {
			recordingModes.add(mode.name());
		}
		runOnUiThread(() -> this.setRecordingModeClick(recordingModes));
	}

	private void setRecordingModeClick(List<String> recordingModes) {
		binding.recordingModeRow.setOnClickListener(_view -> {
			onRecordingModeClick(recordingModes, _view);
		});
	}

	/**
	 * Only Online shows a signal icon. Every other state writes a text value, and states not
	 * listed fall to the gray unknown text.
	 */
	public final void updateMobileStatus(MobileStatus mobileStatus) {
		switch (mobileStatus.getState()) {
			case Disabled:
				binding.mobileRow.setValue(getString(R.string.Disabled), ColorResolver.resolve(R.color.dark));
				break;

			case NoSimCard:
				binding.mobileRow.setValue(getString(R.string.NoSim), ColorResolver.resolve(R.color.dark));
				break;

			case Disconnected:
				binding.mobileRow.setValue(getString(R.string.NotConnected), ColorResolver.resolve(R.color.dark));
				break;

			case Online:
				showMobileSignal(mobileStatus);
				break;

			default:
				binding.mobileRow.setValue(getString(R.string.UnknownStatus), ColorResolver.resolve(R.color.cool_gray));
				break;
		}
	}

	/**
	 * Each known 3G or 4G level picks a one-to-three bar icon shown beside the network name.
	 * Unknown and any other generation write gray text and return before the icon line.
	 */
	public final void showMobileSignal(MobileStatus mobileStatus) {
		int wallpaperRes;
		switch (mobileStatus.getNetworkGeneration()) {
			case High3G:
				wallpaperRes = R.drawable.set_and_3g_3;
				break;

			case High4G:
				wallpaperRes = R.drawable.set_and_4g_3;
				break;

			case Medium3G:
				wallpaperRes = R.drawable.set_and_3g_2;
				break;

			case Medium4G:
				wallpaperRes = R.drawable.set_and_4g_2;
				break;

			case Low4G:
				wallpaperRes = R.drawable.set_and_4g_1;
				break;

			case Low3G:
				wallpaperRes = R.drawable.set_and_3g_1;
				break;

			case Unknown:
				binding.mobileRow.setValue(getString(R.string.UnknownStatus), ColorResolver.resolve(R.color.cool_gray));
				return;

			default:
				binding.mobileRow.setValue(getString(R.string.NotConnected), ColorResolver.resolve(R.color.cool_gray));
				return;
		}
		binding.mobileRow.setValueWithIcon(mobileStatus.getNetwork(), ColorResolver.resolve(R.color.dark), wallpaperRes);
	}

	/**
	 * When the reported zone differs, zoneId is updated before loadGeofencing because that method
	 * reads the field. The row update is posted with runOnUiThread, so the callback may come from
	 * any thread.
	 */
	@Override
	public void onZoneNamed(long zoneId, String zoneName) {
		if (zoneId != this.zoneId) {
			this.zoneId = zoneId;
			loadGeofencing();
		}
		runOnUiThread(() -> this.showZone(zoneId, zoneName));
	}

	private void showZone(long zoneId, String zoneName) {
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		binding.zoneRow.setValue(zoneName, ColorResolver.resolve(R.color.dark));
		binding.zoneRow.setOnClickListener(v -> onZoneClick(zoneId, v));
	}

	/**
	 * Any strength other than High or Medium, including an unexpected one, falls to the one-bar
	 * icon.
	 */
	public final void showWifiSignal() {
		int wallpaperRes;
		switch (wifiStatus.getSignalStrength()) {
			case High:
				wallpaperRes = R.drawable.wifi_set_and_3;
				break;
			case Medium:
				wallpaperRes = R.drawable.wifi_set_and_2;
				break;
			default:
				wallpaperRes = R.drawable.wifi_set_and_1;
				break;
		}
		binding.wifiRow.setValueWithIcon(wifiStatus.getName(), ColorResolver.resolve(R.color.dark), wallpaperRes);
		binding.wifiRow.setClickableStyle(true);
	}

	/**
	 * Marks the camera unavailable and hides every section, the switch and the action buttons.
	 * Initializing and Uploading show the percentage formatted with Locale.US, so progress 42
	 * shows "42%". The install phases blank the text, and other states keep the previous text. The
	 * network header is INVISIBLE rather than GONE, so it keeps its space.
	 */
	public final void showFirmwareInstallingState(FirmwareUpdateEvent event) {
		cameraUnavailable.set(true);
		binding.cameraSwitch.setVisibility(View.GONE);
		binding.networkHeader.setVisibility(View.INVISIBLE);
		binding.networkSection.setVisibility(View.GONE);
		binding.videoHeader.setVisibility(View.GONE);
		binding.videoSection.setVisibility(View.GONE);
		binding.simHeader.setVisibility(View.GONE);
		binding.simSection.setVisibility(View.GONE);
		binding.detectionsHeader.setVisibility(View.GONE);
		binding.detectionsSection.setVisibility(View.GONE);
		binding.subscriptionHeader.setVisibility(View.GONE);
		binding.subscriptionSection.setVisibility(View.GONE);
		binding.geofencingHeader.setVisibility(View.GONE);
		binding.geofencingSection.setVisibility(View.GONE);
		binding.generalHeader.setVisibility(View.GONE);
		binding.generalSection.setVisibility(View.GONE);

		binding.firmwareProgressLayout.setVisibility(View.VISIBLE);
		switch (event.getState()) {
			case Initializing:
			case Uploading:
				binding.firmwareProgressTitle.setText(R.string.DownloadingFirmware);
				binding.firmwareProgressText.setText(String.format(Locale.US, "%d%%", event.getProgress()));
				break;
			case Upgrading:
			case Restarting:
			case Ping:
				binding.firmwareProgressTitle.setText(R.string.InstallingFirmware);
				binding.firmwareProgressText.setText("");
				break;
			default:
				break;
		}
		binding.offlineLayout.setVisibility(View.GONE);
		binding.doorbellButton.setVisibility(View.GONE);
		binding.optionsButton.setVisibility(View.GONE);
	}

	/**
	 * Turning the switch on restores the previous arm mode, or Custom when there is none; turning
	 * it off sends Private. The result is applied on the main thread.
	 */
	public final void setCameraEnabled(boolean enabled) {
		disposables.add(M2Application.getCameraManager().setArmMode(camera.getId(), enabled ? getCameraVisibility() : Camera.ArmMode.Private).observeOn(
				AndroidSchedulers.mainThread()).subscribe(() -> this.onCameraEnableSuccess(enabled), (Throwable throwable) -> this.onCameraEnableError(enabled, throwable)));
	}

	/**
	 * Example: a camera whose previous mode is null resolves to Custom, both for the switch and
	 * for the Private label in updateCameraEnabledState.
	 */
	public final Camera.ArmMode getCameraVisibility() {
		return camera.getPreviousArmMode() != null ? camera.getPreviousArmMode() : Camera.ArmMode.Custom;
	}

	/**
	 * Disabling also removes the listener, so a gray row cannot still open setup.
	 */
	public final void setSimSetupEnabled(boolean enable) {
		binding.mobileRow.setClickableStyle(enable);
		if (enable) {
			binding.mobileRow.setOnClickListener(v -> onSetupButtonClick(v));
		}
		else {
			binding.mobileRow.setOnClickListener(null);
		}
	}

	/**
	 * Failures are only printed, which leaves the usage texts and bars at their previous values.
	 */
	public final void loadSimDataUsage(String iccid) {
		disposables.add(simRepository.getSimDataUsage(iccid).observeOn(AndroidSchedulers.mainThread()).subscribe(
				this::showSimDataUsage,
				Throwable::printStackTrace));
	}

	/**
	 * Both bars are integer percentages truncated from float division. With total 10 and remaining
	 * 4, used is (10-4)/10*100 = 60. With 12 elapsed days of 30, the days bar is 40.
	 */
	public final void showSimDataUsage(SimDataUsage simDataUsage) {
		binding.dataUsedText.setText(simDataUsage.getUsedData());
		binding.dataLimitText.setText(String.format("/%s", simDataUsage.getDataLimit()));
		binding.elapsedDaysText.setText(String.valueOf(simDataUsage.getElapsedDays()));

		int used = (int) (((float) (simDataUsage.getTotalDataAmount() - simDataUsage.getRemainingDataAmount()) / simDataUsage.getTotalDataAmount()) * 100);
		int current = (int) (((float) simDataUsage.getElapsedDays() / simDataUsage.getPeriodDays()) * 100);

		binding.dataProgress.setProgress(used);
		binding.daysProgress.setProgress(current);
	}

	/**
	 * The zone area is fetched first, and the two flag lookups run only after it succeeds. The
	 * enabled flag sets or clears bit ONE and the active flag sets or clears bit TWO. Example:
	 * enabled true, active false gives 0|1 = 1, then 1&13 = 1, which shows On with the switch
	 * unchecked. The AtomicInteger carries the mask across the chained lambdas.
	 */
	public final void loadGeofencing() {
		AtomicInteger status = new AtomicInteger(NONE);

		disposables.add(geofencingRepository.getZoneArea(zoneId).flatMap(
				area -> loadGeofencingStatus(area))
				.flatMap(isEnabled ->
					updateGeofencingMask(status, isEnabled))
				.observeOn(AndroidSchedulers.mainThread()).subscribe(
						isActive -> this.onGeofencingStateChanged(
								status, isActive),
						this::onGeofencingError));
	}

	private SingleSource<Boolean> loadGeofencingStatus(Area area) throws Exception {
		return geofencingRepository.isGeofencingEnabled(cameraId);
	}

	private SingleSource<Boolean> updateGeofencingMask(AtomicInteger status, Boolean isEnabled) throws Exception {
		status.set(isEnabled ? status.get() | ONE : status.get() & FOURTEEN);
		return geofencingRepository.isGeofencingActive(cameraId);
	}

	private void onGeofencingStateChanged(AtomicInteger status, Boolean isActive) throws Exception {
		updateGeofencingUi(isActive ? status.get() | TWO : status.get() & THIRTEEN);
	}

	// mask bits: ONE = geofencing enabled, TWO = geofencing switch on, FOUR = no area available
	public final void updateGeofencingUi(int mask) {
		boolean noArea = (mask & FOUR) == FOUR;
		boolean isEnabled = (mask & ONE) == ONE;
		boolean isActive = (mask & TWO) == TWO;
		// The row opens the geofencing screen in every case. Only the switch row changes with the
		// mask.
		binding.geofencingRow.setEnabled(true);
		binding.geofencingRow.setClickableStyle(true);
		binding.geofencingRow.setOnClickListener(this::onGeofencingClick);
		if (noArea) {
			binding.geofencingRow.setValue("", ColorResolver.resolve(R.color.dark));
			binding.geofencingSwitchRow.setEnabled(false);
			binding.geofencingSwitchRow.setValue(getString(R.string.NoAreaSet), ColorResolver.resolve(R.color.cool_gray));
		}
		else {
			binding.geofencingRow.setValue(getString(isEnabled ? R.string.On : R.string.Off), ColorResolver.resolve(R.color.dark));
			// setSwitchChecked runs before the new listener is set, so showing the stored state
			// does not call setGeofencingActive.
			if (isEnabled) {
				binding.geofencingSwitchRow.setEnabled(true);
				binding.geofencingSwitchRow.showSwitch();
				binding.geofencingSwitchRow.setSwitchChecked(isActive);
				binding.geofencingSwitchRow.setSwitchListener((buttonView, isChecked) -> onGeofencingSwitchChanged(buttonView, isChecked));
			}
			else {
				binding.geofencingSwitchRow.setEnabled(false);
				binding.geofencingSwitchRow.setValue(getString(R.string.GeofencingOff), ColorResolver.resolve(R.color.cool_gray));
			}
		}
	}

	/**
	 * The detection mask is passed as last received, so it is 0 before onStatusChanged first runs.
	 */
	public final void openCameraDetections() {
		startActivity(CameraDetectionsActivity.newIntent(this, cameraId, enabledDetectionsMask));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * Nothing opens until a SIM status string has arrived. Ignored, Unconfirmed and Confirmed
	 * share one setup entry code, PinRequired uses another, and any other status opens nothing.
	 */
	public final void openSetup() {
		Intent intent = null;
		if (simStatus != null && simStatus.getSimStatus() != null) {
			String str = simStatus.getSimStatus();

			switch (str){
				case "Ignored":
				case "Unconfirmed":
				case "Confirmed":
					intent = SetupActivity.createIntentForCamera(this, 9, cameraId);
					break;
				case "PinRequired":
					intent = SetupActivity.createIntentForCamera(this, 8, cameraId);
					break;

				default:
					intent = null;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	public final void openMicrophone() {
		startActivity(MicrophoneActivity.createIntent(this, cameraId, camera.microphoneEnabled));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * Cellular cameras get the setup dialog; all others start the doorbell wizard with the same
	 * zone and camera ids.
	 */
	public final void openDoorbellSetup() {
		if (camera.isCellular()) {
			new DoorbellSetupDialog(zoneId, cameraId, true).show(this);
		}
		else {
			startActivity(DoorbellWizardActivity.newIntent(this, zoneId, cameraId));
		}
	}

	/**
	 * Started for a result so that a changed zone can set returnToHome in onActivityResult.
	 */
	public final void openZoneSettings(long zoneId) {
		startActivityForResult(ZoneSettingsActivity.newIntent(this, zoneId, cameraId), REQUEST_ZONE_SETTINGS);
	}

	public final void openArmMode() {
		startActivity(SwitchArmModeActivity.createIntent(this, cameraId));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	public final void openFirmwareSettings() {
		startActivity(FirmwareSettingsActivity.createIntent(this, cameraId));
	}

	public final void openSmartDetections() {
		startActivity(SmartDetectionsActivity.newIntent(this, cameraId, enabledDetectionsMask));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * The guard must be set before the change, because setSwitchChecked fires the switch listener.
	 */
	public final void setCameraSwitchChecked(boolean latestChecked) {
		ignoreSwitchChange.set(true);
		binding.cameraSwitch.setSwitchChecked(latestChecked);
	}

	public final void showFirmwareVersion(String version) {
		binding.firmwareRow.setValue(version, ColorResolver.resolve(R.color.dark));
		binding.firmwareRow.setClickableStyle(false);
	}

	public final void showUnknownFirmware() {
		binding.firmwareRow.setValue(getString(R.string.UnknownStatus), ColorResolver.resolve(R.color.cool_gray));
		binding.firmwareRow.setClickableStyle(false);
	}

	/**
	 * Only the download and install phases write text; any other state leaves the row's current
	 * text and just makes it unclickable.
	 */
	public final void showFirmwareUpdateStatus(FirmwareUpdateEvent firmwareUpdateEvent) {
		binding.firmwareRow.setClickableStyle(false);
		String status;
		switch (firmwareUpdateEvent.getState()) {
			case Uploading:
			case Initializing:
				status = String.format("%s", getString(R.string.Downloading));
				binding.firmwareRow.setValue(status, ColorResolver.resolve(R.color.cool_gray));
				break;
			case Upgrading:
			case Restarting:
				status = getString(R.string.Installing);
				binding.firmwareRow.setValue(status, ColorResolver.resolve(R.color.cool_gray));
				break;
			default:
				break;
		}
	}

	/**
	 * Owners are left untouched. For other users the settings-modification right enables or
	 * disables the editable rows and the name field, and the delete right alone decides the
	 * options button.
	 */
	public final void updateControlStates() {
		if (!M2Application.getUserManager().isOwner()) {
			UserRights rights = M2Application.getUserRightsManager().getUserRights();
			boolean modify = rights.canModifySettings();
			boolean manage = rights.canDeleteCamera();
			binding.wifiRow.setEnabled(modify);
			binding.mobileRow.setEnabled(modify);
			binding.smartDetectionsRow.setEnabled(modify);
			binding.nameInput.setEnabled(modify);
			binding.firmwareRow.setEnabled(modify);
			binding.subscriptionRow.setEnabled(modify);
			binding.optionsButton.setVisibility(manage ? View.VISIBLE : View.GONE);
		}
	}

	/** Owners and users with delete rights get the options button. */
	private void updateOptionsButton() {
		binding.optionsButton.setVisibility(M2Application.getUserManager().isOwner()
				|| M2Application.getUserRightsManager().getUserRights().canDeleteCamera() ? View.VISIBLE : View.GONE);
	}

	public final void updateLayoutForCameraState() {
		if (camera.isOnline()) {
			showEnabledLayout();
		}
		else {
			showCameraOfflineLayout();
		}
	}

	/**
	 * Any open info dialog is dismissed first, so at most one is held and onStop can close it.
	 */
	public final void showInfoDialog(String title, String message) {
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		infoDialog = new AlertDialogBuilder(this).setTitle(title).setButtonText(getString(R.string.GotIt)).setButtonAction(
				() -> this.dismissInfoDialog()).setMessage(message).singleButton().setCancelable(
						true).build();
		infoDialog.show();
	}

	/**
	 * Without the feature the row is left as setupViews made it. Example: mask 48 (bits 16 and 32)
	 * shows Person, mask 16 shows Object, and a mask without bit 16 shows Disabled in gray.
	 */
	public final void updateSubscriptionCapabilities(ClvrStatus subscriptionCapabilities) {
		if (subscriptionCapabilities.getHasClvr()) {
			binding.smartDetectionsRow.setVisibility(View.VISIBLE);
			binding.smartDetectionsRow.setEnabled(true);
			binding.smartDetectionsRow.setClickableStyle(true);
			binding.smartDetectionsRow.setOnClickListener(v -> onSmartDetectionsClick(v));
			if ((enabledDetectionsMask & 0x10) == 16) {
				int text = (enabledDetectionsMask & 0x20) == 32 ? R.string.Person : R.string.Object;
				binding.smartDetectionsRow.setValue(getString(text), ColorResolver.resolve(R.color.dark));
			}
			else {
				binding.smartDetectionsRow.setValue(getString(R.string.Disabled), ColorResolver.resolve(R.color.cool_gray));
			}
		}
	}

	/**
	 * Only the mode fields are copied into the held camera. The switch is set before the listener
	 * is attached, so a load (the first or a later one) does not send an arm-mode change.
	 */
	public final void onCameraModeLoaded(Camera camera) {
		this.camera.setArmMode(camera.getArmMode());
		this.camera.setPreviousArmMode(camera.getPreviousArmMode());
		this.camera.setRecordingMode(camera.getRecordingMode());
		binding.cameraSwitch.setSwitchListener(null);
		binding.cameraSwitch.setSwitchChecked(isCameraPublic(camera));
		binding.cameraSwitch.setSwitchListener((buttonView, isChecked) -> onCameraSwitchChanged(buttonView, isChecked));
		binding.armModeRow.setOnClickListener(this::onArmModeClick);
		// The arm-mode row state follows the same public test as the switch, with user rights
		// applied inside updateCameraEnabledState. The recording mode row is bound after the mode
		// fields are copied.
		updateCameraEnabledState(isCameraPublic(camera));
		bindRecordingMode();
	}

	/**
	 * Every mode except Private counts as public, including a null arm mode.
	 */
	public final boolean isCameraPublic(Camera camera) {
		return camera.getArmMode() != Camera.ArmMode.Private;
	}

	/**
	 * The network section shows only for an online camera that supports Wi-Fi or is cellular, and
	 * cellular then forces it visible even when offline. Example: an offline Wi-Fi camera gets
	 * GONE; an offline cellular camera gets VISIBLE. The Wi-Fi row follows only the capability.
	 */
	public final void applyGeneralCapabilities(MotionCapability generalCapabilities) {
		boolean supportsWifi = generalCapabilities.supportsWifi();
		int gone = View.GONE;
		networkVisibility = !supportsWifi && !camera.isCellular() || !camera.isOnline() ? View.GONE : View.VISIBLE;
		if (camera.isCellular()) {
			networkVisibility = View.VISIBLE;
		}
		wifiVisibility = generalCapabilities.supportsWifi() ? View.VISIBLE : gone;
		binding.networkHeader.setVisibility(networkVisibility);
		binding.networkSection.setVisibility(networkVisibility);
		binding.wifiRow.setVisibility(wifiVisibility);
		binding.setSupportsAudio(generalCapabilities.supportsAudio());
	}

	/**
	 * A successful read also restores clickable styling that onMicStateError may have removed.
	 */
	private void showMicState(Microphone microphone) throws Exception {
		String micState = getString(microphone.isEnabled() ? R.string.On : R.string.Off);
		binding.microphoneRow.setValue(micState, ColorResolver.resolve(R.color.dark));
		binding.microphoneRow.setClickableStyle(true);
	}

	/**
	 * Status texts are gray and hide the arrow; whether a click does anything is decided
	 * separately by setWifiClickEnabled.
	 */
	public final void showWifiStatusText(String text) {
		binding.wifiRow.setValue(text, ColorResolver.resolve(R.color.cool_gray));
		binding.wifiRow.setClickableStyle(true);
		binding.wifiRow.setArrowVisible(false);
	}

	public final void setWifiClickEnabled(boolean clickable) {
		binding.wifiRow.setOnClickListener(clickable ? this::onWifiClick : null);
	}

	/**
	 * Sets the camera settings layout to its default state.
	 */
	public final void showEnabledLayout() {
		cameraUnavailable.set(false);
		binding.cameraSwitch.setVisibility(View.VISIBLE);
		// Reapplies the network visibility from the last applyGeneralCapabilities, so the section
		// stays GONE until capabilities have arrived.
		binding.networkHeader.setVisibility(networkVisibility);
		binding.networkSection.setVisibility(networkVisibility);
		binding.videoHeader.setVisibility(View.VISIBLE);
		binding.videoSection.setVisibility(View.VISIBLE);
		binding.detectionsHeader.setVisibility(View.VISIBLE);
		binding.detectionsSection.setVisibility(View.VISIBLE);
		binding.subscriptionHeader.setVisibility(View.VISIBLE);
		binding.subscriptionSection.setVisibility(View.VISIBLE);
		binding.geofencingHeader.setVisibility(View.VISIBLE);
		binding.geofencingSection.setVisibility(View.VISIBLE);
		binding.generalHeader.setVisibility(View.VISIBLE);
		binding.generalSection.setVisibility(View.VISIBLE);

		binding.firmwareProgressLayout.setVisibility(View.GONE);
		binding.offlineLayout.setVisibility(View.GONE);
		binding.doorbellButton.setVisibility(View.GONE);
		updateOptionsButton();
	}

	/**
	 * Sets the camera settings layout to an unavailable state.
	 */
	public final void showCameraOfflineLayout() {
		cameraUnavailable.set(true);
		binding.cameraSwitch.setVisibility(View.GONE);
		// A cellular camera keeps its network section while offline so the mobile row stays
		// visible; other cameras hide it.
		if (camera.isCellular()) {
			binding.networkHeader.setVisibility(View.VISIBLE);
			binding.networkSection.setVisibility(View.VISIBLE);
		}
		else {
			binding.networkHeader.setVisibility(View.GONE);
			binding.networkSection.setVisibility(View.GONE);
		}
		binding.videoHeader.setVisibility(View.GONE);
		binding.videoSection.setVisibility(View.GONE);
		binding.simHeader.setVisibility(View.GONE);
		binding.simSection.setVisibility(View.GONE);
		binding.detectionsHeader.setVisibility(View.GONE);
		binding.detectionsSection.setVisibility(View.GONE);
		binding.subscriptionHeader.setVisibility(View.GONE);
		binding.subscriptionSection.setVisibility(View.GONE);
		binding.geofencingHeader.setVisibility(View.GONE);
		binding.geofencingSection.setVisibility(View.GONE);
		binding.generalHeader.setVisibility(View.GONE);
		binding.generalSection.setVisibility(View.GONE);
		binding.firmwareProgressLayout.setVisibility(View.GONE);
		binding.offlineLayout.setVisibility(View.VISIBLE);
		// The doorbell button appears only here; both the enabled and the firmware layouts hide
		// it.
		if (camera.isVideoDoorbell() || camera.isDoorbell()) {
			binding.doorbellButton.setVisibility(View.VISIBLE);
		}
		updateOptionsButton();
	}

	/**
	 * With the gate disabled the camera is removed at once. Otherwise only a successful
	 * fingerprint check reaches deleteCamera. A gate result that arrives through onActivityResult
	 * starts the removal directly, without the progress dialog.
	 */
	public final void onDeleteRequested() {
		if (!authHelper.isEnabled()) {
			deleteCamera();
		}
		else {
			authHelper.requestPermission(this, new LoggingFingerprintCallback() {

				@Override
				public void onSucceeded() {
					super.onSucceeded();
					CameraSettingsActivity.onDeleteConfirmed(CameraSettingsActivity.this);
				}

			});
		}
	}

	/**
	 * The progress dialog stays up until onError dismisses it or onSuccess finishes the activity;
	 * onStop also closes it.
	 */
	public final void deleteCamera() {
		progressDialog = new ProgressDialogBuilder(this).indeterminate().setMessage(getString(R.string.DeletingCamera)).build();
		progressDialog.show();
		cameraRemover.removeCamera(camera.getId(), null, true);
	}

	/**
	 * The back arrow is routed to onClick, and the title is emptied so the toolbar shows only the
	 * layout's own views.
	 */
	public final void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_camera_settings_toolbar);
		toolbar.findViewById(R.id.activity_camera_settings_back_arrow).setOnClickListener(this);
		setSupportActionBar(toolbar);
		final ActionBar abar = getSupportActionBar();
		if (abar != null) {
			abar.setTitle("");
		}
	}

	/**
	 * Focus is cleared so the field starts unfocused; refreshUi then writes the stored name into
	 * it.
	 */
	public final void setupNameField() {
		binding.nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		binding.nameInput.clearFocus();
		binding.nameInput.setOnFocusChangeListener(this::onNameFocusChanged);
		binding.nameInput.setOnEditorActionListener(this::onNameEditorAction);
	}

	/**
	 * Runs on every resume, so listeners are attached again each time. The smart detections row
	 * starts disabled until subscription capabilities enable it.
	 */
	public final void setupViews() {
		setupToolbar();
		setupNameField();
		setupTouchListener();
		updateControlStates();
		ButtonUtils.setPurpleButtonText((ViewGroup) binding.noConnectionLayout.getRoot(), getString(R.string.Refresh));
		binding.getRoot().findViewById(R.id.layout_purple_button_view).setOnClickListener(view -> onNetworkRetryClick(view));
		binding.microphoneRow.setOnClickListener(this::onMicClick);
		binding.doorbellButton.setOnClickListener(this::onDoorbellClick);
		binding.optionsButton.setOnClickListener(this::onOptionsClick);
		binding.smartDetectionsRow.setEnabled(false);
	}

	public final void setupAdvancedInfo() {
		binding.advancedInfoRow.setEnabled(true);
		binding.advancedInfoRow.setArrowVisible(true);
		binding.advancedInfoRow.setOnClickListener((View) -> onAdvancedInfoClick(View));
	}

	public final void setupAdvancedVideo() {
		binding.advancedVideoRow.setVisibility(View.VISIBLE);
		binding.advancedVideoRow.setEnabled(true);
		binding.advancedVideoRow.setArrowVisible(true);
		binding.advancedVideoRow.setOnClickListener((View) -> onAdvancedVideoClick(View));
	}

	/**
	 * The result replaces only the mode fields of the held camera, through onCameraModeLoaded.
	 */
	public final void loadCameraDetails() {
		disposables.add(cameraStore.getCameraMode(camera.getId()).observeOn(
				AndroidSchedulers.mainThread()).subscribe(
						this::onCameraModeLoaded,
						(throwable) -> onCameraModeError(throwable)));
	}

	/**
	 * Labels are appended in fixed bit order 2, 4, 1, 8, whatever their numeric order. Example:
	 * mask 7 gives video motion, infrared and sound, comma separated. Mask 0, or a mask holding
	 * only bits 16 and 32, shows Disabled in gray.
	 */
	public final void updateDetectionsLabel() {
		String status = "";
		if ((enabledDetectionsMask & 2) == 2) {
			status = status + appendDetectionLabel(status, R.string.VideoMotion);
		}
		if ((enabledDetectionsMask & 4) == 4) {
			status = status + appendDetectionLabel(status, R.string.Infrared);
		}
		if ((enabledDetectionsMask & 1) == 1) {
			status = status + appendDetectionLabel(status, R.string.Sound);
		}
		if ((enabledDetectionsMask & 8) == 8) {
			status = status + appendDetectionLabel(status, R.string.VideoDoorbell);
		}
		binding.detectionsRow.setEnabled(true);
		binding.detectionsRow.setClickableStyle(true);
		binding.detectionsRow.setOnClickListener(this::onDetectionsClick);
		if (status.isEmpty()) {
			binding.detectionsRow.setValue(getString(R.string.Disabled), ColorResolver.resolve(R.color.cool_gray));
		}
		else {
			binding.detectionsRow.setValue(status, ColorResolver.resolve(R.color.dark));
		}
	}

	/**
	 * Returns only the piece to add, with a leading separator when base is non-empty; the caller
	 * concatenates it.
	 */
	public final String appendDetectionLabel(String base, int detectionStrId) {
		return (base.isEmpty() ? "" : ", ") + getString(detectionStrId);
	}

	/**
	 * The subscription comes back as a Camera whose retention days fill the row; failures show an
	 * error value.
	 */
	public final void loadSubscriptionRights() {
		disposables.add(M2Application.getCameraManager().getSubscription(
				cameraId).observeOn(AndroidSchedulers.mainThread()).subscribe(
						this::showSubscriptionDays,
						(throwable) -> onSubscriptionError(throwable)));
	}

	public final void loadCapabilities() {
		// Each source falls back to an empty object on error, so zip always emits. The zip
		// function returns TRUE because RxJava 2 does not allow a null result.
		// Both sources answer on the main thread, where the zip function sets the rows.
		disposables.add(Single.zip(M2Application.getSubscriptionRepository().getBilling(cameraId).onErrorReturnItem(new BillingInfo())
						.observeOn(AndroidSchedulers.mainThread()),
				cameraStore.getFootageSettings(cameraId).onErrorReturnItem(new FootageSettings()).observeOn(AndroidSchedulers.mainThread()),
				(capabilities, settings) -> onCapabilitiesAndSettings(capabilities, settings)).subscribe());
	}

	private Boolean onCapabilitiesAndSettings(BillingInfo capabilities, FootageSettings settings) throws Exception {
		applyCameraCapabilities(capabilities, settings);
		return Boolean.TRUE;
	}

	/**
	 * Resolution always shows. A capability list of exactly one resolution disables the row, and
	 * otherwise a click listener is bound. blockingGet returns at once because fromIterable over
	 * an in-memory list completes synchronously. The value list is the allowed values of the
	 * current resolution.
	 */
	public final void applyCameraCapabilities(BillingInfo capabilities, FootageSettings settings) {
		int valueColor = ColorResolver.resolve(R.color.dark);
		FootageSettings.Options options = settings.getOptions();
		String resolution = options.getResolution();
		String brightness = Integer.toString(options.getBrightness());
		String exposure = Integer.toString(options.getExposure());
		binding.resolutionRow.setValue(resolution, valueColor);
		if (capabilities.getResolutions().size() == 1) {
			binding.resolutionRow.setEnabled(false);
		}
		else {
			runOnUiThread(() -> this.bindVideoSettingClick(capabilities, resolution));
		}
		List<String> values = Observable.fromIterable(capabilities.getResolutionCapabilities(resolution).getValues())
				.map(integer -> integerToString(integer)).toList().blockingGet();
		runOnUiThread(() -> this.bindVideoSettings(brightness, valueColor, values, exposure));
	}

	public static String integerToString(Integer integer) throws Exception {
		return Integer.toString(integer);
	}

	/**
	 * The brightness row opens a list picker over the allowed values. The exposure row shows the
	 * label that OptionLabels maps for the exposure text and opens a slider over all labels.
	 */
	private void bindVideoSettings(String sliderText, int valueRes, List<String> sliderValues, String exposureText) {
		binding.brightnessRow.setEnabled(true);
		binding.brightnessRow.setValue(sliderText, valueRes);
		binding.brightnessRow.setOnClickListener(v -> {
			this.onVideoListSettingClick(sliderValues, sliderText, v);
		});
		String label = (String) OptionLabels.get(getApplicationContext(), 8, OptionLabels.getAll()).get(exposureText);
		binding.exposureRow.setEnabled(true);
		binding.exposureRow.setValue(label, valueRes);
		binding.exposureRow.setOnClickListener(v -> {
			this.onSliderSettingClick(exposureText, v);
		});
	}

	private void onVideoListSettingClick(List<String> sliderValues, String sliderText, View __v) {
		openVideoSettingDetails(7, sliderValues, sliderText, false);
	}

	private void bindVideoSettingClick(BillingInfo capabilities, String resolution) {
		binding.resolutionRow.setEnabled(true);
		binding.resolutionRow.setOnClickListener(v -> {
			this.onVideoSettingClick(capabilities, resolution, v);
		});
	}

	private void onVideoSettingClick(BillingInfo capabilities, String resolution, View __v) {
		openVideoSettingDetails(6, capabilities.getResolutions(), resolution, false);
	}

	private void onSliderSettingClick(String currentValue, View __v) {
		openVideoSettingDetails(8, OptionLabels.getAll(), currentValue, true);
	}

	/**
	 * Example: with no plan and 7 retention days the row reads "7" and the localized days word.
	 * With a plan, the plan's enum name and a dash come first.
	 */
	private void showSubscriptionDays(Camera subscription) throws Exception {
		String days;
		int value = subscription.getRetentionDays();
		String plan = cameraInfo != null ? cameraInfo.getPlan().name() : null;
		if (TextUtils.isEmpty(plan)) {
			days = String.format(Locale.getDefault(), "%d %s", value, getString(R.string.days));
		}
		else {
			days = String.format(Locale.getDefault(), "%s - %d %s", plan, value, getString(R.string.days));
		}
		binding.subscriptionRow.setValue(days, ColorResolver.resolve(R.color.dark));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a changed zone matters from zone settings; Wi-Fi list results are not acted on
		// here.
		if (requestCode == REQUEST_ZONE_SETTINGS && resultCode == ZoneSettingsActivity.RESULT_ZONE_CHANGED) {
			returnToHome = true;
		}
		else if (requestCode == LocationPermissionGate.REQUEST_CODE) {
			// A successful unlock starts the removal directly. A refused one closes the options
			// sheet instead.
			boolean unlocked = resultCode == RESULT_OK;
			Logger2.info(TAG, "onActivityResult()::Unlocked=" + unlocked);
			if (unlocked) {
				cameraRemover.removeCamera(cameraId, null, true);
			}
			else if (optionsSheet != null) {
				optionsSheet.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The home branch starts HomeActivity with the settings tab and the camera's zone but does
		// not finish this activity; the reverse transition runs in both branches.
		if (returnToHome) {
			startActivity(HomeActivity.createIntentWithZone(this, HomeActivity.TAB_SETTINGS, camera.getZoneId(), zoneName));
		}
		else {
			finish();
		}
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface Methods
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	@Override// DeviceStatusListener
	public void onStatusChanged(int enabledDetectionsMask) {
		// The mask is stored before relabelling, and the subscription capability fetch then uses
		// it to label smart detections.
		this.enabledDetectionsMask = enabledDetectionsMask;
		updateDetectionsLabel();
		disposables.add(M2Application.getSubscriptionRepository().getSubscriptionCapabilities().observeOn(AndroidSchedulers.mainThread()).subscribe(
				capabilities -> updateSubscriptionCapabilities(capabilities),
				throwable -> Logger2.error(TAG, "getSubscriptionCapabilities()::Failed: " + throwable.getMessage())));

		// The infrared row is never styled clickable here. While the camera is unavailable all
		// three detection rows are hidden.
		binding.infraredRow.setClickableStyle(false);
		if (cameraUnavailable.get()) {
			binding.detectionsRow.setVisibility(View.GONE);
			binding.smartDetectionsRow.setVisibility(View.GONE);
			binding.infraredRow.setVisibility(View.GONE);
		}
	}

	@Override // CameraRemovalListener
	public void onSuccess() {
		finish();
	}

	@Override // CameraRemovalListener
	public void onError(MobileSdkError error) {
		// The progress dialog is closed before the error dialog opens, so only one of them is on
		// screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		showInfoDialog(error.getGeneralMessage(), error.getDetailMessage());
	}

	@Override
	public void onCancelled() {
	}

	@Override // Activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_camera_settings);
		this.context = this;
		this.cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
		this.zoneId = getIntent().getLongExtra("ZONE_ID", -1L);
		this.cameraEventListener = new CameraSettingsPresenter(M2Application.getRepositories(), cameraId);
		this.cameraInfo = M2Application.getSubscriptionRepository().getSubscription(cameraId);
		this.cameraStore = M2Application.getApiClient().getVehicleApi();
		this.cameraRepository = M2Application.getRepositories().getScheduleRepository();
		this.firmwareFlowHelper = M2Application.getRepositories().getDialogHelper();
		this.geofencingRepository = M2Application.getRepositories().getDeviceRepository();
		this.cameraRemover = new CameraRemover(this, this);
		this.authHelper = M2Application.getManagers().getAccessManager();
		this.cameraSettingsRepository = M2Application.getRepositories().getStatusRepository();
		this.simRepository = M2Application.getRepositories().getMediaRepository();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Event Methods
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Reloads the current displayed camera's status.
	 *
	 * @param cameraUpdateEvent The event describing which part of the camera changed.
	 * @see CameraUpdateEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCameraUpdate(final CameraUpdateEvent cameraUpdateEvent) {
		// Events for other cameras are ignored. A Complete update re-lays the sections before
		// reloading every row, so refreshUi writes into the right layout.
		if (cameraUpdateEvent != null && cameraUpdateEvent.getCameraId() == cameraId) {
			switch (cameraUpdateEvent.getType()) {
				case Snapshot:
					refreshSnapshot();
					break;
				case Firmware:
					refreshFirmwareStatus();
					break;
				case Complete:
					updateLayoutForCameraState();
					refreshUi();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Leaves the screen if the camera is no longer part of the camera collection.
	 *
	 * @param collectionUpdateType The change status of the camera collection.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCollectionUpdate(final CollectionEventType collectionUpdateType) {
		// Only camera collection changes are checked. If the held camera is gone, the sheet is
		// closed and back navigation runs, which may open home when returnToHome is set.
		if (collectionUpdateType != CollectionEventType.Camera) {
			return;
		}
		if (isCameraRemoved()) {
			if (optionsSheet != null && optionsSheet.isShowing()) {
				optionsSheet.dismiss();
			}
			onBackPressed();
		}
	}

	/**
	 * Checks by the held camera's id against the camera manager's current collection.
	 */
	public final boolean isCameraRemoved() {
		return !M2Application.getCameraManager().containsCamera(camera.getId());
	}

	/**
	 * Updates the connection status UI according to the new state.
	 *
	 * @param internetConnectionEvent The new connectivity state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInternetConnectionChange(final InternetConnectionEvent internetConnectionEvent) {
		switch (internetConnectionEvent) {
			case Offline:
				showOfflineState();
				break;
			case Online:
				showOnlineState();
				break;
			case ServerDown:
				showServerError();
				break;
			default:
				break;
		}
	}

	@Override // Activity
	public void onPause() {
		// Bus events stop before the presenter detaches and the schedule stops. Clearing
		// disposables then cancels every stream started since resume.
		super.onPause();
		BusProvider.BUS.unregister(this);
		cameraEventListener.detach();
		cameraRepository.clearSchedule(cameraId);
		disposables.clear();
	}

	@Override // Activity
	public void onResume() {
		super.onResume();
		BusProvider.BUS.register(this);
		// Reloaded on every resume so changes made on detail screens show. A missing camera
		// finishes the screen before any view is touched.
		this.camera = M2Application.getCameraManager().getCamera(cameraId);
		if (camera == null) {
			finish();
			return;
		}

		// The cached SIM status shows the usage panel before the SIM stream emits.
		CameraExtras simInfo = cameraSettingsRepository.getSimStatus(cameraId);
		if (simInfo != null && simInfo.isDataUsageAvailable()) {
			binding.setShowSimUsage(true);
		}

		disposables.add(M2Application.getSubscriptionRepository().getRenewalInfo(camera).observeOn(AndroidSchedulers.mainThread())
				.subscribe(capabilities -> applyGeneralCapabilities(capabilities), throwable -> onGeneralCapabilitiesError(throwable)));
		binding.setIsCellular(this.camera.isCellular());
		// Statuses arrive on the thread that fetched them; the rows are set on the main thread. The
		// cached (or Unknown) Wi-Fi status shows first, and Unknown asks for a fresh one.
		disposables.add(cameraSettingsRepository.observeWifiStatus(cameraId).observeOn(AndroidSchedulers.mainThread())
				.subscribe((status) -> onWifiStatusUpdate(status)));
		this.wifiStatus = cameraSettingsRepository.getLatestWifi(cameraId);
		refreshWifiInfo();
		disposables.add(cameraSettingsRepository.observeMobileStatus(cameraId).observeOn(AndroidSchedulers.mainThread())
				.subscribe((status) -> onMobileStatusUpdate(status)));
		// Starting from Unknown makes the first refresh show Loading and, for an online camera,
		// request a fresh mobile status.
		this.mobileStatus = new MobileStatus(ConnectionState.Unknown);
		refreshMobileStatus();
		if (simInfo != null && simInfo.getIccid() != null && simInfo.isDataUsageAvailable()) {
			binding.setShowSimUsage(true);
			loadSimDataUsage(simInfo.getIccid());
		}

		disposables.add(cameraSettingsRepository.observeSimStatus(cameraId).observeOn(AndroidSchedulers.mainThread())
				.subscribe((status) -> onSimStatusUpdate(status)));
		setupViews();
		// States 1 and 2 both show the online layout and 3 the server error. Any other value
		// leaves the layout as it is, and refreshUi runs in every case.
		switch (NetworkChangeReceiver.getLastState()) {
			case 2:
				showOnlineState();
				break;
			case 3:
				showServerError();
				break;
			case 1:
				showOnlineState();
				break;
		}
		refreshUi();
		// Attached and started after the views are ready; onPause detaches the presenter and
		// clears the schedule for the same camera.
		cameraEventListener.attach(this);
		cameraRepository.startSchedule(cameraId);

		// Firmware events from the schedule can switch the screen into or out of the install
		// layout through onFirmwareUpdateEvent.
		disposables.add(
				cameraRepository.observeRecords(cameraId).observeOn(
					AndroidSchedulers.mainThread()).subscribe(
					event -> onFirmwareUpdateEvent(event),
					error -> onFirmwareFlowableError(error)));

		// Geofencing loads last, using the zoneId from the Intent or from the most recent
		// onZoneNamed.
		loadGeofencing();
	}

	public static void onFirmwareFlowableError(Throwable error) throws Exception {
		Logger2.error(TAG, "getFirmwareUpgradeFlowable()::Failed: " + error.getMessage());
	}

	@Override // Activity
	public void onStop() {
		super.onStop();
		// Each held dialog is dismissed only if it is showing; the references are kept, and later
		// code rebuilds them when needed.
		if (optionsSheet != null && optionsSheet.isShowing()) {
			optionsSheet.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
	}

	@Override // View.OnClickListener
	public void onClick(View _view) {
		int id = _view.getId();
		// The back arrow listener comes from setupToolbar. The retry button id is handled here
		// too, with the same connection check as its own listener.
		if (id == R.id.activity_camera_settings_back_arrow) {
			onBackPressed();
		}
		else if (id == R.id.layout_purple_button_view) {
			NetworkChangeReceiver.checkConnection();
		}
	}

	private void onRecordingModeClick(List<String> recordingModes, View __v) {
		// The current recording mode is passed by enum name, matching the names listed in
		// bindRecordingMode.
		openVideoSettingDetails(5, recordingModes, camera.getRecordingMode().name(), false);
	}

}
