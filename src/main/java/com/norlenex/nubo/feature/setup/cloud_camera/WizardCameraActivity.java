/*
 * Runs the cloud-camera setup wizard as a chain of fragments shown one at a time in a single
 * container; each fragment publishes events, and this activity answers them by showing the next
 * step. On the sniff path the user reads instructions, then either sniffs or enters an address,
 * names the camera and adds the Device. On the MAC path the user reads instructions, names the
 * camera, enters a MAC and adds it by MAC. Adding and sniffing go through the SDK's wizard and
 * sniffer, wrapped in Completable or Single by the listener classes, and their results are posted
 * back to the UI thread. When no zone id was passed in, a zone is looked up before adding and is
 * stored for the final screen. The visible step is saved as a number and replayed by restoreStep
 * on restore and on every start, with 100 meaning the error screen.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import com.zenvalin.mobile_sdk.wizard.CameraWizard;
import com.zenvalin.mobile_sdk.wizard.CameraWizardListener;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.SupportedWizardModel;
import com.norlenex.nubo.feature.setup.WizardActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.supported_models.DisplayCameraModel;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;

import logging.Logger2;
import screennav.ScreenId;

import androidx.annotation.NonNull;

import auth.AuthProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import app.contract.WizardRepository;

import wizardsteps.AddressFragment;
import camera.wizard.BaseWizardFragment;
import camera.wizard.CameraAddedFragment;
import camera.wizard.CameraNameFragment;
import wizardsteps.ConnectionFragment;
import wizardsteps.ErrorFragment;
import wizardsteps.InstructionsFragment;
import wizardsteps.MacInputFragment;

import us.InitialDataTask;

import errors.StringDecoderHelper;

import camerasearch.BitSourceCursor;

import login.task.LoginSucceededTask;

import supportedmodels.SupportedModelsFragment;
import supportedmodels.SupportedModelsWebFragment;

import launch.WizardLauncher;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Fields are public and are written both from the UI thread and from io-thread callbacks;
 * wizardStep, addingCamera and lastError together decide what restoreStep and showError draw.
 */
public class WizardCameraActivity extends WizardActivity {

    public static final String NUBO_TYPE = "Nubo";
    public static final String PLUG_N_PLAY_TYPE = "PlugNPlay";
    public static final String TAG = "WizardCameraActivity";
    public static final String SUPPORTED_MODELS_KEY = "SUPPORTED_WIZARD_MODELS";
    /**
     * Keyed by mode: key 0 holds the PlugNPlay details and key 1 the Nubo details, as filled by
     * setSupportedModels, and the keys become the mode list.
     */
    public SparseArray<List<SupportedWizardModel.Detail>> supportedModels = new SparseArray<>();
    public CameraWizard cameraWizard;
    public Device device;
    public String cameraName;
    public boolean addingCamera;
    /**
     * Step to replay: -1 means the initial mode list, 100 means the error screen, and other values
     * match the cases in restoreStep.
     */
    public int wizardStep = -1;
    /**
     * Kept so restoreStep can redraw the same error after a restart while the step is 100.
     */
    public MobileSdkError lastError;
    /**
     * Cleared while an add-by-MAC request runs; onBackPressed then does nothing.
     */
    public boolean backPressEnabled = true;
    public boolean cameraAdded;
    /**
     * Retry stream of the sniffing fragment; it stays null until that step has been shown.
     */
    public Subject<Integer> retrySubject;
    /**
     * Holds -1 when the intent carried no zone; the add paths then look one up and overwrite this
     * field with it.
     */
    public long zoneId;
    public WizardRepository cameraCatalog;

    public static Intent createIntent(Context context,
                                      List<SupportedWizardModel> supportedModels,
                                      long zoneId) {
        Intent intent = new Intent(context, WizardCameraActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra only takes that type;
        // restoreStep reads it back under the same key at step -1.
        intent.putParcelableArrayListExtra(SUPPORTED_MODELS_KEY, new ArrayList<>(supportedModels));
        intent.putExtra("ZONE_ID", zoneId);
        return intent;
    }

    @Override
    public int getTargetScreen() {
        // With at least one linked camera the next screen is home; with none it is the no-camera
        // screen.
        return M2Application.getCameraManager().size() > 0 ? ScreenId.HOME : ScreenId.NO_CAMERA_LINKED;
    }

    /**
     * Runs inside Completable.create. A new CameraWizard replaces any earlier one, so the later
     * callback from loadZonesForDevice calls addDevice on this wizard, and its listener then
     * finishes this emitter.
     */
    private void addCameraDeviceEmit(Device device, String cameraName, CompletableEmitter emitter)
            throws Exception {
        CameraWizardListener instance = new AddDeviceListener(this, emitter);
        cameraWizard = new CameraWizard(instance, M2Application.getServerUrl() + "/rest/v2.2/");
        cameraWizard.setProvider(new AuthProvider());
        if (zoneId != -1) {
            cameraWizard.addDevice(device, cameraName, zoneId);
        } else {
            loadZonesForDevice(device, cameraName);
        }
    }

    private void onAddCameraError(Throwable throwable) {
        // Assumes the Throwable is a MobileSdkError, which is what the listener emits.
        showError((MobileSdkError) throwable);
        addingCamera = false;
    }

    private void logAddCameraError(Throwable throwable) throws Exception {
        Logger2.error(TAG,
                "addCamera()::Failed: " + ((MobileSdkError) throwable).getDetailMessage());
        // The subscription observes on Schedulers.io, so the UI work is posted to the main thread.
        runOnUiThread(() -> onAddCameraError(throwable));
    }

    private void addCameraByMacEmit(String groupAddress, String cameraName, CompletableEmitter emitter)
            throws Exception {
        // Same setup as addCameraDeviceEmit, but the device is given by its MAC string instead of
        // a sniffed Device.
        CameraWizardListener instance = new AddByMacListener(this, emitter);
        cameraWizard = new CameraWizard(instance, M2Application.getServerUrl() + "/rest/v2.2/");
        cameraWizard.setProvider(new AuthProvider());
        if (zoneId != -1) {
            cameraWizard.addDevice(groupAddress, cameraName, zoneId);
        } else {
            loadZonesForMac(groupAddress, cameraName);
        }
    }

    private void onAddCameraByMacError(Throwable throwable) {
        // Turns back and touch on again, since addCameraByMacAsync turned them off before
        // starting.
        setBackEnabledAsync(true);
        showError((MobileSdkError) throwable);
        addingCamera = false;
    }

    private void logAddCameraByMacError(Throwable throwable) throws Exception {
        Logger2.error(TAG,
                "addCameraByMac()::Failed: " + ((MobileSdkError) throwable).getDetailMessage());
        runOnUiThread(() -> onAddCameraByMacError(throwable));
    }

    /**
     * The zone looked up becomes the wizard's zone, so Continue after the add opens it.
     */
    private void addMacCameraToZone(String groupAddress, String cameraName, Long realZoneId)
            throws Exception {
        zoneId = realZoneId;
        // Reuses the wizard created in addCameraByMacEmit, so the result still reaches that
        // emitter.
        cameraWizard.addDevice(groupAddress, cameraName, realZoneId);
    }

    /**
     * A failed zone lookup shows the generic error, and the add is not attempted.
     */
    private void onZoneListError(Throwable throwable) throws Exception {
        setBackEnabledAsync(true);
        showErrorOnUi();
        addingCamera = false;
    }

    public final void loadZonesForMac(String groupAddress, String cameraName) {
        // loadZoneToAddTo belongs to the base activity and takes one callback for the zone id and
        // one for errors.
        loadZoneToAddTo(realZoneId -> addMacCameraToZone(groupAddress, cameraName, realZoneId),
                error -> onZoneListError(error));
    }

    private void addDeviceToZone(Device realDevice, String cameraName, Long realZoneId)
            throws Exception {
        // Stored as in addMacCameraToZone, so startNextScreen opens the zone the camera was added
        // to.
        zoneId = realZoneId;
        cameraWizard.addDevice(realDevice, cameraName, realZoneId);
    }

    private void onDeviceZonesError(Throwable throwable) throws Exception {
        // Back is not re-enabled here because addCameraAsync never disabled it.
        showErrorOnUi();
        addingCamera = false;
    }

    public final void loadZonesForDevice(Device realDevice, String cameraName) {
        loadZoneToAddTo(realZoneId -> addDeviceToZone(realDevice, cameraName, realZoneId),
                error -> onDeviceZonesError(error));
    }

    /**
     * Runs inside Single.create. Only the address's IP is searched; its MAC is merged in
     * afterwards by onSniffDeviceFound.
     */
    private void sniffAddressEmit(Address address, SingleEmitter emitter) throws Exception {
        SniffEmitterListener instance = new SniffEmitterListener(this, emitter);
        CameraSniffer cameraSniffer = new CameraSniffer(getApplicationContext(), instance, M2Application.getServerUrl() + "/rest/v2.2/");
        cameraSniffer.setProvider(new AuthProvider());
        cameraSniffer.searchDeviceManuallyAt(address.getIp());
    }

    private void onSniffDeviceFound(Address address, Device sdkFound) throws Exception {
        device = sdkFound;
        String mac = device.getAddress().getMac();
        // Example: the sniffer returns a device with an empty MAC and the chosen address has one,
        // so the address's MAC is copied into the device. If both are empty, the device keeps its
        // empty MAC.
        if (TextUtils.isEmpty(mac) && !TextUtils.isEmpty(address.getMac())) {
            mac = address.getMac();
            device.getAddress().setMac(mac);
        }
        // Passing false shows the name step without confirming it automatically; only restoreStep
        // passes true, for step 6.
        showAddingCameraStep(false);
    }

    private void onSniffError(Throwable throwable) throws Exception {
        showError((MobileSdkError) throwable);
    }

    private void showGenericError() {
        // Used after a failed zone lookup, where there is no SDK error to show.
        showError(MobileSdkErrorFactory.getErrorByCode(1));
    }

    private void onRetryClicked(View view) {
        onRetryRequested();
    }

    private void onAddCameraDone(int action) {
        showCameraAddedOnUi();
    }

    private void onMacStepDone(Integer action) throws Exception {
        showCameraNameStep();
    }

    private void onModeSelected(Integer mode) throws Exception {
        // DOORBELL and NUBO hand off to other wizards and return, MANUAL does nothing, and unknown
        // values are only logged.
        int i = mode;
        switch (i) {
            case AddCameraModeFragment.CameraMode.MAC -> showAddByMacStep();

            case AddCameraModeFragment.CameraMode.CLOUD -> showUserStepsStep();

            // Key 0 holds the PlugNPlay details.
            case AddCameraModeFragment.CameraMode.CLOUD_INFO -> showModelListStep(supportedModels.get(0));

            case AddCameraModeFragment.CameraMode.DOORBELL -> {
                startActivity(DoorbellWizardActivity.createIntent(this, zoneId));
                overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                return;
            }

            case AddCameraModeFragment.CameraMode.NUBO -> {
                new WizardLauncher(zoneId, -1, false).launch(this);
                return;
            }

            case AddCameraModeFragment.CameraMode.MANUAL -> {
            }

            case AddCameraModeFragment.CameraMode.MAC_INFO -> {
                showUnsupportedStep();
            }

            default -> Logger2.error(TAG, "Unsupported mode: " + i);
        }
    }

    private void onCameraAddedDone(Integer action) throws Exception {
        startNextScreen();
    }

    private void onCameraNameEntered(String name) throws Exception {
        // The device field was set by onDeviceSniffed or onSniffDeviceFound before the name step
        // opened.
        addCameraAsync(this.device, name);
    }

    private void onDeviceSniffed(Device sniffedDevice) throws Exception {
        device = sniffedDevice;
        showAddingCameraStep(false);
    }

    private void onModelStepDone(Integer action) throws Exception {
        showConnectionStep();
    }

    private void onConnectionAction(Integer action) throws Exception {
        int i = action;
        // Action 0 goes back, action 1 moves to manual address entry, and any other value is
        // ignored.
        switch (i) {
            case 0 -> onBackPressed();

            case 1 -> showAddressStep();
        }
    }

    private void onErrorDismissed(Integer action) throws Exception {
        onBackPressed();
    }

    private void onAddressSelectionDone(Boolean selected) throws Exception {
        showModelListStep(supportedModels.get(0));
    }

    private void onCameraNameStepDone(String cameraName) throws Exception {
        // Kept in a field because the MAC only arrives later, from the MAC input step.
        this.cameraName = cameraName;
        showMacInputStep();
    }

    private void onMacEntered(String mac) {
        addCameraByMacAsync(mac, cameraName);
    }

    private void onUserStepsDone(Integer action) throws Exception {
        showSniffingStep();
    }

    /**
     * Must run on the UI thread since it changes window flags; setBackEnabledAsync posts it there.
     */
    private void setBackPressEnabled(Boolean enable) {
        backPressEnabled = enable;
        // While disabled, the window ignores all touches
        if (enable) {
            getWindow().clearFlags(16);
        } else {
            getWindow().setFlags(16, 16);
        }
    }

    /**
     * Reuses a name fragment that is already visible so it is not stacked twice; only a new
     * fragment is subscribed, so each name reaches onCameraNameEntered once.
     */
    public final void showAddingCameraStep(boolean force) {
        BaseWizardFragment fragment = this.getCurrentFragment();
        boolean fromCurrent = fragment instanceof CameraNameFragment;
        CameraNameFragment nameFragment = null;
        if (fromCurrent) {
            nameFragment = (CameraNameFragment) fragment;
        } else {
            nameFragment = new CameraNameFragment();
        }

        // force makes the fragment confirm its name as soon as it can, which resumes an add that
        // was running (step 6) before a restart.
        if (force) {
            nameFragment.confirmWhenReady();
        }

        if (!fromCurrent) {
            addLifecycleDisposable(nameFragment.nameEvents().subscribe(name -> onCameraNameEntered(name)));
            replaceFragment(nameFragment);
        }
    }

    /**
     * A sniffing fragment that is already visible is resumed in place and keeps its subscriptions
     * and retrySubject.
     */
    public final void showSniffingStep() {
        BaseWizardFragment fragment = this.getCurrentFragment();
        boolean fromCurrent = fragment instanceof BitSourceCursor;
        BitSourceCursor bitSourceCursor = null;
        if (fromCurrent) {
            bitSourceCursor = (BitSourceCursor) fragment;
        } else {
            bitSourceCursor = new BitSourceCursor();
        }
        if (fromCurrent) {
            bitSourceCursor.onResume();
        } else {
            addLifecycleDisposable(bitSourceCursor.deviceEvents().subscribe(onDeviceSniffed -> onDeviceSniffed(onDeviceSniffed)));
            addLifecycleDisposable(bitSourceCursor.manualSetupEvents().subscribe(onModelStepDone -> onModelStepDone(onModelStepDone)));
            // Icon-mode values drive the loader and the refresh icon through updateRefreshIcon.
            addLifecycleDisposable(bitSourceCursor.iconModeEvents().subscribe(stage -> updateRefreshIcon((int) stage)));
            retrySubject = bitSourceCursor.retryEvents();
            replaceFragment(bitSourceCursor);
        }
    }

    @Override
    public boolean isFinalStep() {
        return cameraAdded;
    }

    public final void showConnectionStep() {
        if (!(this.getCurrentFragment() instanceof ConnectionFragment)) {
            ConnectionFragment fragment = new ConnectionFragment();
            addLifecycleDisposable(fragment.actionEvents().subscribe(onConnectionAction -> onConnectionAction(onConnectionAction)));
            replaceFragment(fragment);
        }
    }

    public final void showSupportedModels() {
        hideLoading();
        // With no models the loader is hidden and the screen is left as it is.
        if (supportedModels.size() == 0) {
            Logger2.error(TAG, "displaySupportedModels()::No supported models");
            return;
        }

        ArrayList<Integer> modes = new ArrayList<>();
        // SparseArray keys come out in ascending order, so having both types gives the modes [0,
        // 1].
        for (int i = 0; i < supportedModels.size(); i++) {
            int key = supportedModels.keyAt(i);
            modes.add(key);
        }
        showModeList(modes);
    }

    public final void showModeList(ArrayList<Integer> modes) {
        AddCameraModeFragment modeFragment = AddCameraModeFragment.newInstance(modes);
        addLifecycleDisposable(modeFragment.getModeSelections().subscribe(onModeSelected -> onModeSelected(onModeSelected)));
        replaceFragment(modeFragment);
    }

    @SuppressLint("StringFormatInvalid")
    public final void showError(MobileSdkError error) {

        // getWizardStep reads the visible fragment, not this field, so setting 100 first does not
        // change which branch runs.
        wizardStep = 100;

        String errorTitle;
        String errorMessage;

        if (getWizardStep() == 6) {
            MobileSdkError customError = StringDecoderHelper.mapAddingError(getResources(), error, MobileSdkError.MobileSdkModule.CLOUDCAM.value());
            errorTitle = customError.getGeneralMessage();
            errorMessage = customError.getDetailMessage();
        } else if (getWizardStep() == 8) {
            MobileSdkError customError = StringDecoderHelper.mapStepError(getResources(), error, MobileSdkError.MobileSdkModule.CLOUDCAM.value());
            errorTitle = customError.getGeneralMessage();
            errorMessage = customError.getDetailMessage();
        } else if (error != null) {
            errorTitle = getString(R.string.SomethingWentWrong);
            // Example: code 6 keeps the generic title and shows the other-account message, while
            // code 5 also swaps in the duplicate-resource title.
            errorMessage = switch (error.getCode()) {
                case 5 -> {
                    errorTitle = getString(R.string.WizardErrorDuplicateResourceTitle);
                    yield String.format(getString(R.string.WizardErrorDuplicateResourceMessage), "2.a.1.5.20");
                }

                case 6 -> getString(R.string.YourCameraIsAddedToAnotherAccountOrNotDefaultCredentials);

                case 14 -> getString(R.string.CameraSnifferenterCameraIperrorgeneric);

                case 10 -> getString(R.string.CameraSnifferenterCameraIperrornotSupported);

                default -> getString(R.string.ThereIsAProblemAddingYourCamera);
            };

        } else {
            errorTitle = getString(R.string.SomethingWentWrong);
            errorMessage = getString(R.string.ThereIsAProblemAddingYourCamera);
        }

        wizardStep = 100;
        this.lastError = error;
        // If an error screen is already visible it is kept, and only lastError is updated.
        if (!(this.getCurrentFragment() instanceof ErrorFragment)) {
            ErrorFragment errorFragment = ErrorFragment.newInstance(errorTitle, errorMessage);
            errorFragment.setHeader(R.string.FailedAddingCamera);
            addLifecycleDisposable(errorFragment.actionEvents().subscribe(onErrorDismissed -> onErrorDismissed(onErrorDismissed)));
            replaceFragment(errorFragment);
        }
    }

    public final void sniffCameraAt(Address address) {
        // Results are observed on the main thread, so the success and error handlers can change
        // fragments directly.
        addTransientDisposable(Single.<Device>create(sniffEmitter -> sniffAddressEmit(address, sniffEmitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSniffDeviceFound -> onSniffDeviceFound(address, onSniffDeviceFound), onSniffError -> onSniffError(onSniffError)));
    }

    public final void showAddressStep() {
        if (!(this.getCurrentFragment() instanceof AddressFragment)) {
            AddressFragment addressFragment = new AddressFragment();
            // Each selected address starts its own sniff at that address.
            addLifecycleDisposable(addressFragment.addressEvents().subscribe(onCameraSelected -> sniffCameraAt(onCameraSelected)));
            addLifecycleDisposable(addressFragment.modelListEvents().subscribe(onAddressSelectionDone -> onAddressSelectionDone(onAddressSelectionDone)));
            replaceFragment(addressFragment);
        }
    }

    public final int getWizardStep() {
        // Returns -1 with no fragment, 6 while a name fragment is visible during an add, and
        // otherwise the fragment's own step; onSaveInstanceState stores this value.
        BaseWizardFragment currentFragment = this.getCurrentFragment();
        int step;
        if (currentFragment == null) {
            step = -1;
        } else if (currentFragment instanceof CameraNameFragment && addingCamera) {
            step = 6;
        } else {
            step = currentFragment.getStep();
        }
        return step;
    }

    public final void showCameraNameStep() {
        Log.i(TAG, "step::showMacCameraNameFragment()");
        // The same fragment class serves the MAC path here, but its name goes to
        // onCameraNameStepDone instead of starting an add.
        if (!(this.getCurrentFragment() instanceof CameraNameFragment)) {
            CameraNameFragment nameFragment = new CameraNameFragment();
            addLifecycleDisposable(nameFragment.nameEvents().subscribe(onCameraNameStepDone -> onCameraNameStepDone(onCameraNameStepDone)));
            replaceFragment(nameFragment);
        }
    }

    @NonNull
    public final ArrayList<DisplayCameraModel> toDisplayModels(List<SupportedWizardModel.Detail> modelDetails) {
        ArrayList<DisplayCameraModel> displayModels = new ArrayList<>();
        for (SupportedWizardModel.Detail detail : modelDetails) {
            List<String> names = new ArrayList<>();
            for (int productId : detail.getProductIds()) {
                names.add(cameraCatalog.getModelName(productId));
            }

            DisplayCameraModel displayModel = new DisplayCameraModel(detail.getName(), names);
            displayModels.add(displayModel);
        }

        return displayModels;
    }

    public final void showModelListStep(List<SupportedWizardModel.Detail> detailInfo) {
        if (!(getCurrentFragment() instanceof SupportedModelsFragment)) {
            // No events are subscribed on this fragment; it only lists the models.
            SupportedModelsFragment modelsFragment = SupportedModelsFragment.newInstance(toDisplayModels(detailInfo));
            replaceFragment(modelsFragment);
        }
    }

    public final void showMacInputStep() {
        Log.i(TAG, "step::showMacInputFragment()");
        // A new fragment is created even when one is already visible, and its listener is set
        // directly instead of through a lifecycle disposable.
        MacInputFragment fragment = MacInputFragment.newInstance();
        fragment.setOnMacEnteredListener(mac -> onMacEntered(mac));
        replaceFragment(fragment);
    }

    public final void showUnsupportedStep() {
        if (!(this.getCurrentFragment() instanceof SupportedModelsWebFragment)) {
            replaceFragment(new SupportedModelsWebFragment());
        }
    }

    public final void showAddByMacStep() {
        Log.i(TAG, "step::showAddByMacStepFragment()");
        // Both instruction steps check only for InstructionsFragment, so whichever one is already
        // visible is kept.
        if (!(this.getCurrentFragment() instanceof InstructionsFragment)) {
            InstructionsFragment fragment = InstructionsFragment.newInstance(getString(R.string.AddByMacInstructions));
            addLifecycleDisposable(fragment.nextEvents().subscribe(onMacStepDone -> onMacStepDone(onMacStepDone)));
            replaceFragment(fragment);
        }
    }

    public final void showUserStepsStep() {
        Log.i(TAG, "step::showUserStepsFragment()");
        if (!(this.getCurrentFragment() instanceof InstructionsFragment)) {
            InstructionsFragment fragment = new InstructionsFragment();
            addLifecycleDisposable(fragment.nextEvents().subscribe(onUserStepsDone -> onUserStepsDone(onUserStepsDone)));
            replaceFragment(fragment);
        }
    }

    public final void setBackEnabledAsync(Boolean enable) {
        // Posted to the UI thread because some callers, such as onCameraAddSuccess and the error
        // handlers, run on an io thread.
        runOnUiThread(() -> setBackPressEnabled(enable));
    }

    public final void addCameraByMacAsync(String groupAddress, String cameraName) {
        // Marks an add as running and blocks back and touch; success and each error handler undo
        // both.
        addingCamera = true;
        setBackEnabledAsync(false);
        addTransientDisposable(Completable.create(macEmitter -> addCameraByMacEmit(groupAddress, cameraName, macEmitter))
                .observeOn(Schedulers.io())
                .subscribe(() -> onCameraAddSuccess(),
                        throwable -> logAddCameraByMacError(throwable)));
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // parseActivityResult returns null for results that did not come from the barcode scanner,
        // and those go to the base class.
        IntentResult activityResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (activityResult != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);
            // Scanned contents reach the MAC input only if that step is still visible; otherwise
            // the scan is dropped.
            if (fragment instanceof MacInputFragment) {
                MacInputFragment macInputFragment = (MacInputFragment) fragment;
                macInputFragment.setScannedCode(activityResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!backPressEnabled) {
            return;
        }

        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);
        // The mode list is the first screen, so back closes the activity instead of popping a
        // fragment.
        if (current instanceof AddCameraModeFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneId = getIntent().getLongExtra("ZONE_ID", -1);
        cameraCatalog = M2Application.getWizardRepository();
        if (savedInstanceState != null) {
            // The step read here is replayed by onStart.
            wizardStep = savedInstanceState.getInt("WIZARD_STEP", -1);
        } else {
            wizardStep = -1;
        }
        Logger2.debug(TAG, "onCreate()::" + wizardStep);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wizardStep = savedInstanceState.getInt("WIZARD_STEP", -1);
        Logger2.debug(TAG, "onRestoreInstanceState()::" + wizardStep);
        // Android calls this after onStart, which has already replayed the same step once.
        restoreStep(wizardStep);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Recomputed from the visible fragment, so an add in progress on the name step is saved as
        // 6.
        wizardStep = getWizardStep();
        Logger2.debug(TAG, "onSaveInstanceState()::" + wizardStep);
        outState.putInt("WIZARD_STEP", wizardStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start replays the stored step; on a fresh launch, -1 builds the mode list from the
        // intent.
        restoreStep(wizardStep);
    }

    public final void showCameraAddedOnUi() {
        runOnUiThread(() -> showCameraAddedStep());
    }

    public final void showErrorOnUi() {
        runOnUiThread(() -> showGenericError());
    }

    public final void onRetryRequested() {
        if (retrySubject != null) {
            // Pushes 0 into the sniffing fragment's retry stream.
            retrySubject.onNext(0);
        }
    }

    public final void updateRefreshIcon(int i) {
        // 1 shows the loader, 0 replaces it with a refresh icon that requests a retry, and any
        // other value hides both.
        switch (i) {
            case 1 -> showLoading();

            case 0 -> {
                hideLoading();
                binding.refreshIcon.setVisibility(View.VISIBLE);
                binding.refreshIcon.setImageResource(R.drawable.ic_refresh_white_36dp);
                binding.refreshIcon.setOnClickListener(view -> onRetryClicked(view));
            }

            default -> {
                binding.refreshIcon.setVisibility(View.INVISIBLE);
                hideLoading();
            }
        }
    }

    public final void setSupportedModels(List<SupportedWizardModel> models) {
        for (SupportedWizardModel model : models) {
            String type = model.getType();
            switch (type) {
                // A type seen twice overwrites the earlier details, and unknown types are skipped.
                case NUBO_TYPE -> supportedModels.put(1, model.getDetails());

                case PLUG_N_PLAY_TYPE -> supportedModels.put(0, model.getDetails());
            }
        }

        showSupportedModels();
    }

    public final void onCameraAddSuccess() {
        // Runs on an io thread. Step 7 is stored so a restart shows the added screen, and that
        // screen only appears once InitialDataTask calls onAddCameraDone.
        setBackEnabledAsync(true);
        wizardStep = 7;
        new InitialDataTask(new LoginSucceededTask(), action -> onAddCameraDone(action)).run();
        addingCamera = false;
    }

    public final void restoreStep(int step) {
        Logger2.info(TAG, "restoreFragment()::" + step);
        // Step 100 redraws lastError, and -1 rebuilds the mode list only when the intent has
        // models. Steps not listed here, 8 among them, show nothing new.
        if (step != 100) {
            switch (step) {
                case -1 -> {
                    List<SupportedWizardModel> models = getIntent().getParcelableArrayListExtra(SUPPORTED_MODELS_KEY);
                    if (models != null && !models.isEmpty()) {
                        setSupportedModels(models);
                    }
                }

                case 0 -> showUserStepsStep();

                case 1 -> showSniffingStep();

                case 2 -> showConnectionStep();

                case 3 -> showAddressStep();

                case 4 -> showModelListStep(supportedModels.get(0));

                // Step 6 means an add was running when the state was saved, so the name is
                // confirmed again to resume it.
                case 6 -> showAddingCameraStep(true);

                case 5 -> showAddingCameraStep(false);

                case 7 -> runOnUiThread(() -> showCameraAddedStep());
            }
        } else {
            showError(lastError);
        }
    }

    @Override
    public void startNextScreen() {
        if (getTargetScreen() == ScreenId.HOME) {
            // The zone the wizard was started for, or the one the camera was added to.
            openZoneHome(zoneId);
        } else {
            super.startNextScreen();
        }
    }

    public final void showCameraAddedStep() {
        // Set before the fragment swap so isFinalStep reports true from now on.
        cameraAdded = true;
        Log.wtf(TAG, "cameraAddedFragment");
        boolean visible = getCurrentFragment() instanceof CameraAddedFragment;
        CameraAddedFragment fragment = CameraAddedFragment.newInstance();
        addLifecycleDisposable(fragment.confirmEvents().subscribe(onCameraAddedDone -> onCameraAddedDone(onCameraAddedDone)));
        replaceFragment(fragment);
    }

    public final void addCameraAsync(Device device, String cameraName) {
        // With addingCamera set, getWizardStep reports 6 while the name fragment is visible, so
        // errors are mapped as adding errors and a restart resumes the add.
        addingCamera = true;
        addTransientDisposable(Completable.create(deviceEmitter -> addCameraDeviceEmit(device, cameraName, deviceEmitter))
                .observeOn(Schedulers.io())
                .subscribe(() -> onCameraAddSuccess(), throwable -> logAddCameraError(throwable)));
    }
}
