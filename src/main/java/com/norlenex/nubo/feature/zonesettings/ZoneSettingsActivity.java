/*
 * Lets the user move a camera to another zone. onCreate reads the zone and camera ids, looks up
 * the camera, creates a ZoneSettingsPresenter and sets up the list. onResume attaches the
 * presenter and subscribes to the adapter's selection and empty events, and onPause detaches and
 * disposes them. Picking a zone asks for confirmation; switchZone then sets RESULT_ZONE_CHANGED,
 * shows a progress dialog and asks the presenter to switch, which reports back through the
 * ZoneSettingsView callbacks. An empty list starts the zone wizard, whose result may name a new
 * zone to switch to.
 */
package com.norlenex.nubo.feature.zonesettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;

import app.camera2.Camera;

import dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;

import logging.Logger2;

import adapter.ZoneAdapter;

import presenter.ZoneSettingsPresenter;

import views.ZoneSettingsView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import androidx.core.content.ContextCompat;

import settings.DividerItemDecoration;

public class ZoneSettingsActivity extends BaseTrackedActionBarActivity implements ZoneSettingsView {

  public static final int REQUEST_CREATE_ZONE = 1;
  public static final int RESULT_ZONE_CHANGED = 2;

  public static final String LOG_TAG = "ZoneSettingsActivity";
  public Camera camera;
  public long cameraId;
  public Zone currentZone;
  public ZoneSettingsPresenter presenter;
  public Dialog progressDialog;
  public ZoneAdapter zoneAdapter;
  public CompositeDisposable disposables;

  public static Intent newIntent(Context context, long zoneId, long cameraId) {
    Intent intent = new Intent(context, ZoneSettingsActivity.class);
    intent.putExtra("ZONE_ID", zoneId);
    intent.putExtra("CAMERA_ID", cameraId);
    return intent;
  }

  /**
   * Needs camera and currentZone to be set, the latter by onCurrentZoneLoaded. The AddZoneInfo
   * string is filled with the camera name, the current zone name and the picked zone name, in that
   * order.
   */
  public final void confirmZoneSwitch(Zone zone) {
    String message = String
        .format(getString(R.string.AddZoneInfo), camera.getName(), currentZone.getName(),
            zone.getName());
    new AlertDialogBuilder(this)
        .withIcon()
        .setTitle(zone.getName())
        .setMessage(message)
        .setCancelable(true)
        .withCancelButton()
        .setNegativeText(getString(R.string.No))
        .setPositiveText(getString(R.string.Change))
        .setPositiveAction(() -> switchToZone(zone))
        .create()
        .show();
  }

  private void onBackButtonClicked(View view) {
    onBackPressed();
  }

  /**
   * Runs each time the adapter reports an empty list; the emitted value is ignored.
   */
  private void onZonesEmpty(Object o) throws Exception {
    startZoneCreation();
  }

  private void showCurrentZone(Zone zone) {
    TextView currentZoneView = (TextView) findViewById(R.id.current_zone_view);
    currentZoneView.setText(zone.getName());
    findViewById(R.id.current_zone_check_view).setVisibility(View.VISIBLE);
  }

  private void showZoneList(List<Zone> zones) {
    zoneAdapter.setZones(zones);
  }

  public final void startZoneCreation() {
    Intent intent = ZoneWizardActivity.createIntent(this, 0);
    startActivityForResult(intent, REQUEST_CREATE_ZONE);
  }

  private void switchToZone(Zone zone) {
    switchZone(zone.getId());
  }

  public final void switchZone(long zoneId) {
    // The result is set as soon as a switch starts, so the caller sees RESULT_ZONE_CHANGED even if
    // the presenter later reports a switch error.
    setResult(RESULT_ZONE_CHANGED);
    showSwitchingDialog();
    presenter.switchZone(zoneId, cameraId);
  }

  @Override
  public void hideSwitchingDialog() {
    // Each showSwitchingDialog call replaces progressDialog, so only the latest dialog is
    // dismissed. The null check covers a call made before any switch started.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // result code > 0 defines whether the zone was created (if so, result code contains the new zone id)
    if (resultCode > 0) {
      switchZone(resultCode);
    } else {
      Logger2.log(LOG_TAG, "onActivityResult()::New zone was not created");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_zone_settings);
    findViewById(R.id.toolbar_button_back).setOnClickListener(this::onBackButtonClicked);
    disposables = new CompositeDisposable();

    long zoneId = getIntent().getLongExtra("ZONE_ID", -1);
    cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
    camera = M2Application.getCameraStore().getCamera(cameraId);
    presenter = new ZoneSettingsPresenter(M2Application.getZoneRepository(),
        M2Application.getCameraStore(), zoneId);

    setupZoneList();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Mirrors onResume: the presenter is detached and the adapter subscriptions end, so selections
    // and empty events between pause and resume reach no handler here.
    presenter.detach();
    if (disposables != null) {
      disposables.dispose();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.attach(this);

    // recreate dispoables, otherwise cannot be reused
    disposables = new CompositeDisposable();

    disposables.add(
        zoneAdapter
            .selections()
            .subscribe(this::confirmZoneSwitch));

    disposables.add(
        zoneAdapter
            .emptyEvents()
            .subscribe(this::onZonesEmpty));
  }

  @Override
  public void onZonesLoaded(final List<Zone> zones) {
    // The adapter update touches views, so it is posted to the UI thread instead of running on the
    // callback's thread.
    ThreadUtils.runOnUiThread(() -> showZoneList(zones));
  }

  @Override
  public void onCurrentZoneLoaded(final Zone zone) {
    // currentZone is set at once on the calling thread, before the posted view update runs, so
    // confirmZoneSwitch can read it as soon as this callback returns.
    currentZone = zone;
    ThreadUtils.runOnUiThread(() -> showCurrentZone(zone));
  }

  @Override
  public void showSwitchError() {
    new AlertDialogBuilder(this)
        .setTitle(getString(R.string.Error))
        .setMessage(getString(R.string.SwitchingZoneError))
        .setPositiveText(getString(R.string.Continue))
        .create()
        .show();
  }

  public final void setupZoneList() {
    RecyclerView zoneRecyclerView = (RecyclerView) findViewById(R.id.zone_recycler_view);
    zoneAdapter = new ZoneAdapter();
    // Stable ids tell RecyclerView that each item's id identifies it across setZones calls, so the
    // adapter must give each zone a fixed id.
    zoneAdapter.setHasStableIds(true);
    zoneRecyclerView.setAdapter(zoneAdapter);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
        RecyclerView.VERTICAL,
        false);
    zoneRecyclerView.setLayoutManager(linearLayoutManager);
    zoneRecyclerView.addItemDecoration(new DividerItemDecoration(
        ContextCompat.getDrawable(this, R.drawable.divider_light_gray)));
  }

  public final void showSwitchingDialog() {
    progressDialog = new ProgressDialogBuilder(this)
        .withSpinner()
        .setIndeterminate()
        .setMessage(getString(R.string.SwitchingZone))
        .create();
    progressDialog.show();
  }
}
