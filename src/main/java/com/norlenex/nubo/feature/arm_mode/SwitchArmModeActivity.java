/*
 * Lists a camera's arm modes and lets the user switch between them through an ArmModePresenter
 * built from the camera ID in the launching intent. A tap on a list row asks for confirmation.
 * Confirming shows a progress dialog that cannot be cancelled and hands the mode to the presenter.
 * The presenter is attached only between onResume and onPause, as is the adapter click
 * subscription. The view methods post list and current-mode updates onto the UI thread.
 */
package com.norlenex.nubo.feature.arm_mode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;

import logging.Logger2;

import app.databinding.ActivitySwitchArmModeBinding;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import androidx.core.content.ContextCompat;

import pl.ArmModeAdapter;
import pl.ArmModePresenter;
import pl.ArmModeView;

import app.camera2.Camera;

import settings.DividerItemDecoration;

public class SwitchArmModeActivity extends BaseTrackedActionBarActivity implements ArmModeView {

	public static final String TAG = "SwitchArmModeActivity";

	public ArmModePresenter presenter;

	public ArmModeAdapter adapter;

	public ActivitySwitchArmModeBinding binding;

	public Dialog progressDialog;

	public CompositeDisposable disposables;

	/**
	 * The ID travels under the "CAMERA_ID" extra, which onCreate reads back.
	 */
	public static Intent createIntent(Context context, long cameraId) {
		Intent intent = new Intent(context, SwitchArmModeActivity.class);
		intent.putExtra("CAMERA_ID", cameraId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_switch_arm_mode);

		binding.toolbarButtonBack.setOnClickListener(this::onBackClicked);

		// Get the camera ID
		long cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
		// A missing extra reads as -1, so launching without an ID fails here at once instead of
		// creating a presenter for no camera.
		if (cameraId < 0) {
			throw new IllegalArgumentException("Camera ID is invalid: " + cameraId);
		}

		disposables = new CompositeDisposable();

		presenter = new ArmModePresenter(M2Application.getCameraManager(), cameraId);

		setupRecyclerView();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Detaching first stops the presenter from calling back into a paused activity. Disposing
		// then drops the adapter click subscription, so taps are not handled while paused.
		presenter.detachView();

		if (disposables != null) {
			disposables.dispose();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		presenter.attachView(this);

		// A disposed CompositeDisposable rejects new additions, so each resume needs a fresh one
		// after onPause disposed the previous one.
		disposables = new CompositeDisposable();

		// Subscribe to the arm modes selected in the adapter
		disposables.add(adapter.getArmModeClicks().subscribe(this::onArmModeSelected,
				SwitchArmModeActivity::logArmModeError));
	}

	@Override
	public void showArmModes(final List<Camera.ArmMode> armModes) {
		// Posting through ThreadUtils lets this view method be called from any thread while the
		// adapter is touched only on the UI thread.
		ThreadUtils.runOnUiThread(() -> setArmModes(armModes));
	}

	@Override
	public void showArmMode(final Camera.ArmMode armMode) {
		ThreadUtils.runOnUiThread(() -> displayArmMode(armMode));
	}

	@Override
	public void dismissProgress() {
		// The field is null until the first switch starts, because showSwitchingDialog is the only
		// place that creates the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showSwitchError() {
		new AlertDialogBuilder(this)
				.setTitle(getString(R.string.Error))
				.setMessage("Failed to switch Mode")
				.setPositiveButtonText(getString(R.string.Continue))
				.build().show();
	}

	/**
	 * Entry point for adapter row taps; nothing is switched until the user confirms.
	 */
	public final void onArmModeSelected(final Camera.ArmMode armMode) {
		showConfirmDialog(armMode);
	}

	/**
	 * Each call builds a new dialog and overwrites the field, so dismissProgress closes only the
	 * latest one.
	 */
	public final void showSwitchingDialog() {
		progressDialog = new ProgressDialogBuilder(this)
				.indeterminate()
				.notCancelable()
				.setMessage(getString(R.string.SwitchingMode))
				.build();

		progressDialog.show();
	}

	public final void showConfirmDialog(final Camera.ArmMode armMode) {

		// The dialog can be cancelled and has a No button; only the Change action goes on to
		// switchArmMode.
		new AlertDialogBuilder(this)
		.asConfirmation()
		.setTitle(armMode.name())
		.setMessage("Switch to new Mode?")
		.setCancelable(true)
		.showNegativeButton().setNegativeButtonText(getString(R.string.No))
		.setPositiveButtonText(getString(R.string.Change))
		.setPositiveAction(() -> onArmModeConfirmed(armMode))
		.build().show();
	}

	private void onArmModeConfirmed(final Camera.ArmMode armMode) {
		switchArmMode(armMode);
	}

	/**
	 * The progress dialog is shown before the presenter call, so it is already visible when any
	 * result arrives. It cannot be cancelled, so it stays up until dismissProgress runs.
	 */
	public final void switchArmMode(final Camera.ArmMode armMode) {
		showSwitchingDialog();
		presenter.switchArmMode(armMode);
	}

	public static void logArmModeError(Throwable throwable) throws Exception {
		Logger2.logException(TAG, "onArmModeChosen", throwable);
	}

	public final void setupRecyclerView() {
		// Hook up the adapter to the RecyclerView
		adapter = new ArmModeAdapter();
		// Stable IDs must be set before setAdapter, because RecyclerView refuses the change once
		// the adapter has registered observers.
		adapter.setHasStableIds(true);
		binding.recyclerArmModes.setAdapter(adapter);

		binding.recyclerArmModes.setLayoutManager(
				new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		binding.recyclerArmModes.addItemDecoration(new DividerItemDecoration(
				ContextCompat.getDrawable(this, R.drawable.divider_light_gray)));
	}

	private void setArmModes(List<Camera.ArmMode> armModes) {
		adapter.setArmModes(armModes);
	}

	private void displayArmMode(Camera.ArmMode armMode) {
		// The mode's resource IDs fill the name and description, then the current-zone icon is
		// made visible.
		binding.textCurrentModeName.setText(armMode.getTranslatedId());
		binding.textCurrentModeDesc.setText(armMode.getDescriptionId());
		binding.iconCurrentZone.setVisibility(View.VISIBLE);
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}
}
