/*
 * Shows network and access details for one camera. The MAC address comes from the cached Camera.
 * IP and netmask, the Wi-Fi password and the camera username and password each come from a
 * separate asynchronous request. Each request is observed on the main thread and held in
 * disposables until onDestroy, so a pause does not cancel loading. The detail views are hidden on
 * every pause and are revealed when the Wi-Fi password row is tapped for the eighth time. Failed
 * requests are only logged, and their fields keep whatever they showed before.
 */
package com.norlenex.nubo.feature.camerasettings.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import logging.Logger2;

import settings.ConnectionCredentials;
import settings.ConnectionDetails;

import app.databinding.AdvancedCameraInfoBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import app.camera2.Camera;
import app.camera2.CameraNetworkDetails;

import api.CameraRepository;

import util.ColorResolver;

public class AdvancedCameraInfoActivity extends BaseTrackedActivity {

	public static final String TAG = "AdvancedCameraInfoActiv";

	public static final long TIMEOUT_MS = 8 * 1000;

	public AdvancedCameraInfoBinding binding;

	public final CompositeDisposable disposables = new CompositeDisposable();

	public int tapCount = 0;

	public Handler handler;

	public CameraRepository configStore;

	public static Intent createIntent(Context context, long cameraId) {
		Intent intent = new Intent(context, AdvancedCameraInfoActivity.class);
		intent.putExtra("CAMERA_ID", cameraId);
		return intent;
	}

	/**
	 * The slide-back animation plays after the default back handling; the layout's back button
	 * routes here as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_advanced_camera_info);

		// With no intent there is no camera ID, so the screen closes instead of showing empty
		// data.
		if (getIntent() == null) {
			finish();
			return;
		}

		// A missing extra gives -1; if the camera manager returns no camera for the ID, the screen
		// closes below.
		long cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
		Camera camera = M2Application.getCameraManager().getCamera(cameraId);

		if (camera == null) {
			finish();
			return;
		}

		configStore = M2Application.getApiClient().getVehicleApi();

		handler = new Handler();

		setupListeners();

		bindCamera(camera);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the detail views whenever the activity is paused.
		setContentVisible(false);

	}

	@Override
	public void onDestroy() {
		// The subscriptions are made only in onCreate, so they are kept across pauses and cleared here.
		disposables.clear();
		super.onDestroy();
	}

	public final void setupListeners() {
		binding.buttonBack.setOnClickListener(this::onBackClicked);
	}

	public final void bindCamera(Camera camera) {
		long cameraId = camera.getId();
		// The color is resolved once and passed into each callback, so every value is drawn in the
		// same text color.
		int defaultTextColor = ColorResolver.getColor(R.color.dark);

		M2Application app = M2Application.getInstance();

		// Get the network details for this camera
		disposables.add(M2Application.getApiClient().getVehicleApi().getDeviceInfo(cameraId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(networkDetails -> showNetworkDetails(defaultTextColor, networkDetails),
						throwable -> Logger2.logError(TAG, "getDeviceInfo()::Failed: " + throwable.getMessage())));

		String macAddress = camera.getMacAddress();
		// An empty MAC address, or one made entirely of zero octets, is shown as "n/a".
		if (TextUtils.isEmpty(macAddress) || macAddress.equals("00-00-00-00-00-00")) {
			macAddress = "n/a";
		}
		binding.textMacAddress.setValue(macAddress, defaultTextColor);

		// Get the connection details for this camera
		disposables.add(configStore.getConnectionDetails(cameraId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(connectionDetails -> showPassword(defaultTextColor, connectionDetails),
						AdvancedCameraInfoActivity::logNetworkDetailsError));

		// The Wi-Fi password row is also the tap target that counts toward revealing the hidden
		// details.
		binding.textWifiPassword.setOnClickListener(this::onTitleTapped);

		disposables.add(configStore.getConnectionCredentials(cameraId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(connectionCredentials -> showCredentials(defaultTextColor, connectionCredentials),
						AdvancedCameraInfoActivity::logCredentialsError));
	}

	private void showNetworkDetails(int defaultTextColor, CameraNetworkDetails networkDetails) throws Exception {
		// TextUtils.isEmpty accepts null, so a null or empty field falls back to "n/a".
		binding.textIpAddress.setValue(!TextUtils.isEmpty(networkDetails.ipAddress) ? networkDetails.ipAddress : "n/a", defaultTextColor);
		binding.textNetmask.setValue(!TextUtils.isEmpty(networkDetails.netmask) ? networkDetails.netmask : "n/a", defaultTextColor);
	}

	private void showPassword(int defaultTextColor, ConnectionDetails connectionDetails) throws Exception {
		final String password = !TextUtils.isEmpty(connectionDetails.getPassword())
				? connectionDetails.getPassword()
				: "n/a";

		binding.textWifiPassword.setValue(password, defaultTextColor);
	}

	public static void logNetworkDetailsError(Throwable throwable) throws Exception {
		Logger2.logError(TAG, "getConnectionDetails()::Failed: " + throwable.getMessage());
	}


	private void onTitleTapped(View v) {
		tapCount++;
		// Only the eighth tap reveals the details; later taps keep raising tapCount without any
		// effect.
		if (tapCount == 8) {
			setContentVisible(true);
		}
	}

	private void showCredentials(int defaultTextColor, ConnectionCredentials credentials) throws Exception {
		// Unlike the other fields, the credentials are shown as returned, with no "n/a" fallback.
		binding.textCameraPassword.setValue(credentials.getPassword(), defaultTextColor);
		binding.textCameraUsername.setValue(credentials.getUsername(), defaultTextColor);
	}

	public final void setContentVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden rows take no layout space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		binding.layoutNetwork.setVisibility(visibility);
		binding.textCameraPassword.setVisibility(visibility);
		binding.groupDetails.setVisibility(visibility);
		binding.textCameraUsername.setVisibility(visibility);
	}

	public static void logCredentialsError(Throwable throwable) throws Exception {
		Logger2.logError(TAG, "getConnectionCredentials()::Failed: " + throwable.getMessage());
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

}
