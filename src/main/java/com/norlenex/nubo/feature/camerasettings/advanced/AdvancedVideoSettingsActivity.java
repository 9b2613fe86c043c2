/*
 * Shows and edits a camera's rotation, exposure, backlight and night-view settings by combining
 * what the camera supports with its current values. Each resume shows a loading state and reloads
 * both sources together; each pause clears the subscriptions. Each supported setting becomes a row
 * showing the label of its current value, and a row with a real choice opens
 * VideoSettingDetailsActivity. The numbers 1 to 4 identify these four settings, both to
 * OptionLabels and to the details screen. The restore button, after confirmation, deletes the
 * stored settings and reloads.
 */
package com.norlenex.nubo.feature.camerasettings.advanced;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import dialog.AlertDialogBuilder;

import logging.Logger2;

import settings.VideoSettings;

import video.VideoCapabilities;

import app.databinding.AdvancedVideoSettingsBinding;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

import app.contract.SubscriptionRepository;

import options.OptionLabels;

import api.CameraRepository;

import util.ColorResolver;

public class AdvancedVideoSettingsActivity extends BaseTrackedActivity {

	public static final String TAG = "AdvancedVideoSettingsAc";

	/**
	 * Supplies VideoCapabilities: which settings the camera supports and the options allowed for
	 * each.
	 */
	public SubscriptionRepository capabilitiesRepository;

	/**
	 * Reads the current VideoSettings and deletes them when defaults are restored.
	 */
	public CameraRepository settingsStore;

	public AdvancedVideoSettingsBinding binding;

	public final CompositeDisposable disposables = new CompositeDisposable();

	public int defaultTextColor;

	public long cameraId;

	/**
	 * Kept in a field so the restore dialog's button actions can dismiss it.
	 */
	public Dialog dialog;

	public static Intent createIntent(Context context, long cameraId) {
		Intent intent = new Intent(context, AdvancedVideoSettingsActivity.class);
		intent.putExtra("CAMERA_ID", cameraId);
		return intent;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_advanced_video_settings);

		// The repositories, text color and listeners are set up only when the camera ID extra is
		// present; otherwise the activity finishes.
		if (getIntent() != null && getIntent().hasExtra("CAMERA_ID")) {
			cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
			capabilitiesRepository = M2Application.getSubscriptionRepository();
			settingsStore = M2Application.getApiClient().getVehicleApi();
			defaultTextColor = ColorResolver.getColor(R.color.dark);

			setupListeners();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume reloads from scratch, so returning from the details screen shows freshly
		// fetched values.
		showLoading();

		loadSettings();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing, unlike disposing, leaves the composite usable for the loads that the next
		// onResume adds.
		disposables.clear();
	}

	public final void setupListeners() {
		binding.buttonBack.setOnClickListener(this::onBackClicked);
	}

	public final void loadSettings() {
		// Each source falls back to a default object on error. This means zip always receives both
		// values and the screen always leaves the loading state.
		disposables.add(Single
				.zip(capabilitiesRepository.getVideoCapabilities(cameraId).onErrorReturnItem(new VideoCapabilities()),
						settingsStore.getVideoSettings(cameraId).onErrorReturnItem(new VideoSettings()),
						this::applySettingsOnUi)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onSettingsLoaded));
	}

	private Boolean applySettingsOnUi(VideoCapabilities capabilities, VideoSettings settings) throws Exception {
		// The zip combiner may run off the main thread, so the binding is posted to the UI thread.
		// The true result only signals onSettingsLoaded that binding was queued.
		runOnUiThread(() -> applySettings(capabilities, settings));
		return true;
	}

	private void applySettings(VideoCapabilities capabilities, VideoSettings settings) {
		bindCapabilities(capabilities, settings);
	}

	private void onSettingsLoaded(Boolean success) throws Exception {
		// The restore listener is attached only after the zipped load has emitted.
		setupRestoreButton();
	}

	public final void bindCapabilities(VideoCapabilities capabilities, VideoSettings settings) {
		// When none of the four settings is supported, no row is bound and only the "not
		// supported" status shows.
		if (!capabilities.isRotationSupported() && !capabilities.isExposureSupported()
				&& !capabilities.isBacklightSupported() && !capabilities.isNightviewSupported()) {
			showUnsupported();
		} else {
			// The numeric rotation is turned into a string so it can be matched against the string
			// option list built in bindRotation.
			String currentRotation = capabilities.isRotationSupported() && settings.getRotation() != null
					? Integer.toString(settings.getRotation())
					: null;
			bindRotation(capabilities, currentRotation);

			String currentExposure = capabilities.isExposureSupported() ? settings.getExposure() : null;
			bindExposure(capabilities, currentExposure);

			String currentBacklight = capabilities.isBacklightSupported() ? settings.getBacklight() : null;
			bindBacklight(capabilities, currentBacklight);

			String currentNightview = capabilities.isNightviewSupported() ? settings.getNightview() : null;
			bindNightview(capabilities, currentNightview);

			showSettingsContent();
		}
	}

	public final void bindRotation(VideoCapabilities capabilities, String currentRotation) {
		if (capabilities.isRotationSupported()) {
			// Integer rotations become strings; blockingGet returns at once because fromIterable
			// emits synchronously.
			List<String> rotations = Observable.fromIterable(capabilities.getRotations())
					.map(AdvancedVideoSettingsActivity::formatRotation)
					.toList().blockingGet();
			// OptionLabels maps setting 1's option values to display labels. No current value, or
			// a value with no label, becomes "n/a".
			String rotationLabel = currentRotation != null
					? (String) OptionLabels.get(getApplicationContext(), 1, rotations).get(currentRotation)
					: null;
			if (rotationLabel == null) {
				rotationLabel = "n/a";
			}
			Logger2.logInfo(TAG, "initRotationUi()::" + rotationLabel + "::" + Arrays.toString(rotations.toArray()));
			binding.textRotation.setVisibility(View.VISIBLE);
			binding.textRotation.setValue(rotationLabel, defaultTextColor);

			// The row is disabled when there is nothing to choose or the current value cannot be
			// labelled. For example, options [0, 180] with a labelled current value "180" stay
			// tappable, while a single option [0] disables the row.
			if (rotations.size() == 1 || rotationLabel.equals("n/a")) {
				binding.textRotation.setEnabled(false);
			} else {
				binding.textRotation.setEnabled(true);
				// The listener captures this load's option list and current value; the next bind
				// replaces it with newer data.
				binding.textRotation.setOnClickListener(
						v -> onRotationClicked(rotations, currentRotation, v));
			}

			binding.labelRotation.setVisibility(View.VISIBLE);
		} else {
			Logger2.logWarning(TAG, "initRotationUi()::Not supported");
			binding.textRotation.setVisibility(View.GONE);
			binding.labelRotation.setVisibility(View.GONE);
		}
	}

	public static String formatRotation(Integer value) throws Exception {
		return Integer.toString(value);
	}

	private void onRotationClicked(List<String> rotations, String selected, View v) {
		openSettingDetails(1, rotations, selected);
	}

	public final void bindExposure(VideoCapabilities capabilities, String currentExposure) {
		if (capabilities.isExposureSupported()) {
			String exposureLabel = currentExposure != null
					? (String) OptionLabels.get(getApplicationContext(), 2, capabilities.getExposureOptions()).get(currentExposure)
					: null;
			if (exposureLabel == null) {
				exposureLabel = "n/a";
			}
			Logger2.logInfo(TAG, "initExposureUi()::" + exposureLabel + "::" + Arrays.toString(capabilities.getExposureOptions().toArray()));
			binding.textExposure.setVisibility(View.VISIBLE);
			binding.textExposure.setValue(exposureLabel, defaultTextColor);

			// Same rules as rotation, applied to setting 2 and the exposure options as delivered.
			if (capabilities.getExposureOptions().size() == 1 || exposureLabel.equals("n/a")) {
				binding.textExposure.setEnabled(false);
			} else {
				binding.textExposure.setEnabled(true);
				binding.textExposure.setOnClickListener(v -> onExposureClicked(capabilities, currentExposure, v));
			}

			binding.labelExposure.setVisibility(View.VISIBLE);
		} else {
			Logger2.logWarning(TAG, "initExposureUi()::Not supported");
			binding.textExposure.setVisibility(View.GONE);
			binding.labelExposure.setVisibility(View.GONE);
		}
	}

	private void onExposureClicked(VideoCapabilities capabilities, String currentExposure, View v) {
		openSettingDetails(2, capabilities.getExposureOptions(), currentExposure);
	}

	public final void bindBacklight(VideoCapabilities capabilities, String currentBacklight) {
		if (capabilities.isBacklightSupported()) {
			// Setting 3 labels the backlight options, with the same "n/a" and enable rules.
			String backlightLabel = currentBacklight != null
					? (String) OptionLabels.get(getApplicationContext(), 3, capabilities.getBacklightOptions()).get(currentBacklight)
					: null;
			if (backlightLabel == null) {
				backlightLabel = "n/a";
			}
			Logger2.logInfo(TAG, "initBacklightUi()::" + backlightLabel + "::" + Arrays.toString(capabilities.getBacklightOptions().toArray()));
			binding.textBacklight.setVisibility(View.VISIBLE);
			binding.textBacklight.setValue(backlightLabel, defaultTextColor);

			if (capabilities.getBacklightOptions().size() == 1 || backlightLabel.equals("n/a")) {
				binding.textBacklight.setEnabled(false);
			} else {
				binding.textBacklight.setEnabled(true);
				binding.textBacklight.setOnClickListener(v -> onBacklightClicked(capabilities, currentBacklight, v));
			}

			binding.labelBacklight.setVisibility(View.VISIBLE);
		} else {
			Logger2.logWarning(TAG, "initBacklightUi()::Not supported");
			binding.textBacklight.setVisibility(View.GONE);
			binding.labelBacklight.setVisibility(View.GONE);
		}
	}

	private void onBacklightClicked(VideoCapabilities capabilities, String currentBacklight, View v) {
		openSettingDetails(3, capabilities.getBacklightOptions(), currentBacklight);
	}

	public final void bindNightview(VideoCapabilities capabilities, String currentNightview) {
		if (capabilities.isNightviewSupported()) {
			// Setting 4 labels the night-view options, with the same "n/a" and enable rules.
			String nightviewLabel = currentNightview != null
					? (String) OptionLabels.get(getApplicationContext(), 4, capabilities.getNightviewOptions()).get(currentNightview)
					: null;
			if (nightviewLabel == null) {
				nightviewLabel = "n/a";
			}
			Logger2.logInfo(TAG, "initNightviewUi()::" + nightviewLabel + "::" + Arrays.toString(capabilities.getNightviewOptions().toArray()));
			binding.textNightview.setVisibility(View.VISIBLE);
			binding.textNightview.setValue(nightviewLabel, defaultTextColor);

			if (capabilities.getNightviewOptions().size() == 1 || nightviewLabel.equals("n/a")) {
				binding.textNightview.setEnabled(false);
			} else {
				binding.textNightview.setEnabled(true);
				binding.textNightview.setOnClickListener(v -> onNightviewClicked(capabilities, currentNightview, v));
			}

		} else {
			Logger2.logWarning(TAG, "initNightviewUi()::Not supported");
			binding.textNightview.setVisibility(View.GONE);
		}
	}

	private void onNightviewClicked(VideoCapabilities capabilities, String currentNightview, View v) {
		openSettingDetails(4, capabilities.getNightviewOptions(), currentNightview);
	}

	public final void setupRestoreButton() {
		binding.buttonRestore.setOnClickListener(this::onRestoreClicked);
	}

	private void onRestoreClicked(View v) {
		showRestoreDialog();
	}

	public final void showRestoreDialog() {
		// The dialog is stored in the field so that its positive and negative actions dismiss this
		// exact instance.
		dialog = new AlertDialogBuilder(this)
				.setTitle(getString(R.string.Warning))
				.setMessage(getString(R.string.ConfirmRestoreDefaults))
				.setPositiveButtonText(getString(R.string.Continue))
				.setPositiveAction(AdvancedVideoSettingsActivity.this::onRestoreConfirmed)
				.showNegativeButton().setNegativeButtonText(getString(R.string.Cancel))
				.setNegativeAction(AdvancedVideoSettingsActivity.this::onRestoreCancelled)
				.build();
		dialog.show();
	}

	private void onRestoreConfirmed() {
		dialog.dismiss();
		restoreDefaults();
	}

	private void onRestoreCancelled() {
		dialog.dismiss();
	}

	public final void restoreDefaults() {
		// Showing the loading state first hides the rows and the restore button while the delete
		// runs.
		showLoading();
		// Whether the delete completes or fails, loadSettings runs again, so the screen shows
		// whatever the store now holds.
		disposables.add(settingsStore.deleteVideoSettings(cameraId)
				.subscribe(this::loadSettings,
						AdvancedVideoSettingsActivity.this::onRestoreError));
	}

	private void onRestoreError(final Throwable throwable) throws Exception {
		Logger2.logError(TAG, "restoreDefaults()::Failed: " + throwable.getMessage());
		loadSettings();
	}

	public final void showUnsupported() {
		// Stops the loading animation, since no settings content will replace it.
		binding.loadingView.setVisibility(View.GONE);
		binding.loadingView.stopAnimation();
		binding.textStatus.setText(R.string.AdvancedVideoSettingsNotSupported);
		binding.layoutStatus.setVisibility(View.VISIBLE);
	}

	public final void showLoading() {
		// Hides the settings and the restore button while the status area shows the loading text
		// and animation.
		binding.layoutSettings.setVisibility(View.GONE);
		binding.buttonRestore.setVisibility(View.GONE);
		binding.loadingView.setVisibility(View.VISIBLE);
		binding.loadingView.playAnimation();
		binding.textStatus.setText(R.string.AdvancedVideoSettingsLoading);
		binding.layoutStatus.setVisibility(View.VISIBLE);
	}

	public final void showSettingsContent() {
		binding.layoutSettings.setVisibility(View.VISIBLE);
		binding.buttonRestore.setVisibility(View.VISIBLE);
		binding.layoutStatus.setVisibility(View.GONE);
	}

	public final void openSettingDetails(int setting,
	                                List<String> options,
	                                String currentSetting) {
		// The setting number (1 rotation, 2 exposure, 3 backlight, 4 night view) tells the details
		// screen which setting the options belong to.
		startActivity(VideoSettingDetailsActivity.createIntent(this,
				cameraId, setting,
				options,
				currentSetting,
				false));
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}
}
