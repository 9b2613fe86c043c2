/*
 * Offers three actions for a zone whose id and name arrive as the extras newIntent sets: go back,
 * add a camera, or start the zone wizard. For a connected-camera user, the camera button goes
 * straight to WizardLauncher. Otherwise loadSupportedModels fetches the account's camera slots,
 * fails early when none are free, loads the supported wizard models and hands them to
 * WizardCameraActivity. The fetch is held in disposables, which both result handlers and onPause
 * clear, so a result that arrives after the activity pauses is dropped.
 */
package com.norlenex.nubo.feature.zonesettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.SupportedWizardModel;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;

import databinding.ZoneSettingNewCameraBinding;

import logging.Logger2;

import androidx.annotation.Nullable;

import user.CameraSlots;

import launch.WizardLauncher;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.List;

public class ZoneSettingNewCameraActivity extends BaseTrackedActionBarActivity {

  public static final String LOG_TAG = "ZoneSettingNewCameraAct";
  public ZoneSettingNewCameraBinding binding;
  public long zoneId;
  public String zoneName;
  public final CompositeDisposable disposables = new CompositeDisposable();

  private void onBackButtonClicked(View view) {
    onBackPressed();
  }

  private void onCameraButtonClicked(View view) {
    if (M2Application.getUserRightsManager().getUserRights().isConnectedCameraUser()) {
      openConnectedCameraSetup(null);
    } else {
      loadSupportedModels();
    }
  }

  private void onZoneButtonClicked(View view) {
    startZoneWizard();
  }

  /**
   * Compares used slots with total slots. For 3 used of 3 total, 3 >= 3 yields an
   * IllegalStateException error, which onLoadModelsFailed turns into the no-slots screen. For 2 of
   * 3 it returns the repository's model load instead.
   */
  public static SingleSource checkSlotsAndFetchModels(CameraSlots cameraSlots) throws Exception {
    if (cameraSlots.getUsedSlots() >= cameraSlots.getTotalSlots()) {
      return Single.error(new IllegalStateException("No camera slots available"));
    } else {
      return M2Application.getWizardRepository().loadWizards();
    }
  }

  public static Intent newIntent(Context context, long zoneId, String zoneName) {
    Intent intent = new Intent(context, ZoneSettingNewCameraActivity.class);
    intent.putExtra("ZONE_ID", zoneId);
    intent.putExtra("ZONE_NAME", zoneName);
    return intent;
  }

  public final void loadSupportedModels() {
    // The button keeps its loading state until a result handler calls setLoading(false). observeOn
    // moves both handlers to the main thread so they may touch the binding.
    binding.cameraButton.showLoading();
    disposables.add(M2Application.getInstance().getAccountService().getCameraSlots()
        .flatMap((Function<CameraSlots, SingleSource<List<SupportedWizardModel>>>) cameraSlots -> checkSlotsAndFetchModels(cameraSlots))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onModelsLoaded, throwable -> onLoadModelsFailed(throwable)));
  }

  public final void onLoadModelsFailed(Throwable error) {
    Logger2.log(LOG_TAG, "Failed to get supported Wizard models: " + error.getMessage());
    binding.cameraButton.setLoading(false);
    disposables.clear();

    // Any IllegalStateException reaching this handler opens NoCameraSlotsAvailableActivity,
    // whichever step raised it; other errors are only logged.
    if (error instanceof IllegalStateException) {
      Intent intent = new Intent(this, NoCameraSlotsAvailableActivity.class);
      startActivity(intent);
    }
  }

  public final void onModelsLoaded(List<SupportedWizardModel> supportedWizardModels) {
    binding.cameraButton.setLoading(false);
    disposables.clear();
    startCameraWizard(supportedWizardModels);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_zone_settings_new_camera);
    // Missing extras leave zoneId at -1 and zoneName null, and both are passed on unchanged to the
    // wizards.
    zoneId = getIntent().getLongExtra("ZONE_ID", -1);
    zoneName = getIntent().getStringExtra("ZONE_NAME");
    setupClickListeners();
  }

  @Override
  public void onPause() {
    super.onPause();
    disposables.clear();
  }

  public final void startCameraWizard(List<SupportedWizardModel> supportedModels) {
    startActivity(WizardCameraActivity.createIntent(this, supportedModels, zoneId));
  }

  public final void startZoneWizard() {
    startActivity(ZoneWizardActivity.createIntentWithZone(this, 5, zoneId, zoneName));
  }

  public final void setupClickListeners() {
    binding.backButton.setOnClickListener(this::onBackButtonClicked);
    binding.cameraButton.setOnClickListener(this::onCameraButtonClicked);
    binding.zoneButton.setOnClickListener(this::onZoneButtonClicked);
  }

  /** Starts the Nubo camera setup for this zone; a non-null intent is started instead, as given. */
  public final void openConnectedCameraSetup(@Nullable Intent setupIntent) {
    if (setupIntent != null) {
      startActivity(setupIntent);
    } else {
      new WizardLauncher(zoneId, -1, false).launch(this);
    }
  }
}
