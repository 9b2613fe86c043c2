/*
 * Shows one camera's alias and firmware label and follows a firmware update while the screen is
 * visible. onCreate loads the camera named by the CAMERA_ID extra and closes the activity if the
 * camera is not found. onResume starts the camera's schedule and subscribes to its firmware events
 * on the main thread; onPause clears both. An unfinished event switches the upgrade button to a
 * progress panel, and a finished event is handed to the firmware navigator to show details. The
 * upgrade button opens a dialog built by that same navigator.
 */
package com.norlenex.nubo.feature.firmware.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import logging.Logger2;

import event.FirmwareUpdateEvent;

import databinding.FirmwareSettingsBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import app.contract.DialogHelper;
import app.contract.PreferenceStore;
import app.contract.ScheduleRepository;

import app.camera2.Camera;

import util.ColorResolver;

public class FirmwareSettingsActivity extends BaseTrackedActivity
{
    /**
     * The tag is 23 characters long, the limit Android has long placed on log tags.
     */
    public static final String TAG = "FirmwareSettingsActivit";
    /**
     * Holds the firmware event subscription made in onResume; onPause clears it, and clear rather
     * than dispose keeps the container usable on the next resume.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public FirmwareSettingsBinding binding;
    public Camera camera;
    public ScheduleRepository firmwareManager;
    public DialogHelper firmwareNavigator;

    /**
     * Factory method for creating an intent for starting {@link FirmwareSettingsActivity}.
     *
     * @param from     the application context.
     * @param cameraId the id of the camera.
     * @return the intent.
     */
    public static Intent createIntent(Context from, long cameraId)
    {
        Intent intent = new Intent(from, FirmwareSettingsActivity.class);
        // The key has to match the literal that onCreate reads with getLongExtra.
        intent.putExtra("CAMERA_ID", cameraId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_firmware_settings);

        if (getIntent() != null) {
            // If the extra is missing, the id is -1, and it is passed to the repository like any
            // other id.
            long cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
            camera = M2Application.getCameraRepository().getCamera(cameraId);
            if (camera == null) {
                Logger2.error(TAG, "onCreate()::No camera found for ID=" + cameraId);
                // Calling finish inside onCreate makes Android skip onStart, onResume and onPause
                // and go to onDestroy, so the lifecycle methods that use camera do not run with a
                // null camera here.
                finish();
                return;
            }
        }
        firmwareManager = M2Application.getScheduleRepository();
        firmwareNavigator = M2Application.getComponent().getFirmwareNavigator();
        setupListeners();
        setupFirmwareInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with startSchedule in onResume, so the schedule for this camera runs only while
        // the screen is in front.
        firmwareManager.clearSchedule(camera.getId());
        disposables.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        firmwareManager.startSchedule(camera.getId());

        // Events are moved to the main thread because onFirmwareEvent changes views and may open
        // the details screen.
        disposables.add(firmwareManager.observeRecords(camera.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFirmwareEvent,
                           FirmwareSettingsActivity::onFirmwareFlowableError));
    }

    public final void setupListeners()
    {
        // Only the back button is wired here; setupFirmwareInfo sets the upgrade button's
        // listener.
        binding.buttonBack.setOnClickListener(this::onBackClick);
    }

    /**
     * On back click.
     *
     * @param view the view.
     */
    private void onBackClick(View view)
    {
        onBackPressed();
    }

    /**
     * On upgrade click.
     *
     * @param view the view.
     */
    private void onUpgradeClick(View view)
    {
        showUpgradeDialog();
    }

    private void onFirmwareEvent(FirmwareUpdateEvent firmwareEvent) throws Exception
    {

        if (firmwareEvent.isFinished()) {
            // A finished event goes to the navigator with the camera's name. The progress panel
            // that updateProgress showed is not reset here.
            firmwareNavigator.showDetails(this, firmwareEvent, camera.getName());
        } else {
            updateProgress(firmwareEvent);
        }
    }

    public static void onFirmwareFlowableError(Throwable throwable) throws Exception
    {
        // The error is only logged. The stream has ended, so no more events arrive until onPause
        // and onResume subscribe again.
        Logger2.error(TAG, "getFirmwareUpgradeFlowable()::Failed: " + throwable.getMessage());
    }

    public final void setupFirmwareInfo()
    {
        PreferenceStore dataStore = M2Application.getPreferenceStore();

        // The alias and the firmware label are read from the preference store by camera id, not
        // from the Camera object.
        String alias = dataStore.getAlias(camera.getId());

        binding.itemCameraName.setValue(alias, ColorResolver.getColor(R.color.dark));
        binding.itemCameraName.setActionEnabled(false);

        String firmwareVersion = dataStore.getLabel(camera.getId());

        binding.itemFirmwareVersion.setValue(firmwareVersion, ColorResolver.getColor(R.color.dark));
        binding.itemFirmwareVersion.setActionEnabled(false);

        binding.buttonUpgrade.setOnClickListener(this::onUpgradeClick);
    }

    public final void showUpgradeDialog()
    {
        Dialog dialog = firmwareNavigator.createDialog(this, camera, false);

        dialog.show();
    }

    public final void updateProgress(FirmwareUpdateEvent progress)
    {
        // The first unfinished event hides the upgrade button and shows the progress panel, and
        // nothing in this class reverses that.
        binding.buttonUpgrade.setVisibility(View.GONE);
        binding.layoutProgress.setVisibility(View.VISIBLE);

        // Only the listed states change the text. For example, an Uploading event with progress 42
        // shows DownloadingFirmware and "42%"; Locale.US keeps the digits ASCII. Any other state
        // keeps the previous text.
        switch (progress.getState()) {
            case Initializing:
            case Uploading:
                binding.textProgressStatus.setText(R.string.DownloadingFirmware);
                binding.textProgressPercent.setText(String.format(Locale.US, "%d%%", progress.getProgress()));
                break;
            case Upgrading:
            case Restarting:
            case Ping:
                binding.textProgressStatus.setText(R.string.InstallingFirmware);
                // The install phases report no percentage, so the field is cleared rather than
                // left at the last download value.
                binding.textProgressPercent.setText("");
                break;
        }
    }
}
