/*
 * Hosts the geofencing settings fragment and the area map fragment for one zone and camera, but
 * only once fine location permission is held. Each onResume checks the permission: if it is
 * granted, the current fragment is shown or subscribed again; if not, a rationale dialog points to
 * the app settings or the runtime request is made. When the settings fragment emits through
 * observeEnabled, the map fragment is shown, and the map fragment's place stream drives
 * showPlaceOnMap. These subscriptions are held in one container that onPause clears and
 * showInitialFragment fills again. Each fragment change is added to the back stack, which
 * onBackPressed walks.
 */
package com.norlenex.nubo.feature.geofencing.ui;

import app.setarea.GeofencingSettingsFragment;
import app.setarea.SetAreaFragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.norlenex.nubo.R;

import logging.Logger2;

import io.reactivex.disposables.CompositeDisposable;

import permission.ContextPermissionChecker;

import dialog.AlertDialogBuilder;

/**
 * Geofencing activity.
 */
public class GeofencingActivity extends FragmentActivity
{
    public static final String TAG = "GeofencingActivity";
    public static final String PACKAGE_SCHEME = "package";
    /**
     * onRequestPermissionsResult matches this code to the request made in
     * requestLocationPermission.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 630;
    public static final int REQUEST_CODE_SETTINGS = 632;

    public Dialog permissionDialog;
    /**
     * -1 marks an id not given in the intent; both ids are passed unchanged to the fragments.
     */
    public long zoneId = -1L;
    public long cameraId = -1L;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Creates the intent for using this activity.
     *
     * @param context  the context.
     * @param zoneId   the id of the zone.
     * @param cameraId the id of the camera.
     * @return the intent.
     */
    public static Intent createIntent(Context context, long zoneId, long cameraId)
    {
        Intent intent = new Intent(context, GeofencingActivity.class);
        intent.putExtra("ZONE_ID", zoneId);
        intent.putExtra("CAMERA_ID", cameraId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing);

        if (getIntent() != null) {
            zoneId = getIntent().getLongExtra("ZONE_ID", -1L);
            cameraId = getIntent().getLongExtra("CAMERA_ID", -1L);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        checkLocationPermission();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is closed on pause, and the permission check in the next onResume can show it
        // again.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        // Drops the fragment subscriptions; showInitialFragment subscribes again on resume.
        disposables.clear();
    }

    /**
     * On away mode selected.
     *
     * @param view the mode view.
     */
    public void onAwayModeChosen(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Only the click that leaves the button checked is forwarded, and only while the settings
        // fragment is current; the button's view id serves as the mode value.
        if (checked) {
            Fragment current = getCurrentFragment();
            if (current instanceof GeofencingSettingsFragment) {
                ((GeofencingSettingsFragment) current).setAwayMode(view.getId());
            }
        }
    }

    /**
     * On home mode selected.
     *
     * @param view the mode view.
     */
    public void onHomeModeChosen(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Same rule as for the away mode: only a checked button is forwarded, and only to a
        // current settings fragment.
        if (checked) {
            Fragment current = getCurrentFragment();
            if (current instanceof GeofencingSettingsFragment) {
                ((GeofencingSettingsFragment) current).setHomeMode(view.getId());
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The pop happens before the count is read. With settings then map shown, the count is 2,
        // the pop leaves 1, and the settings fragment is subscribed again; with only settings
        // shown, the pop leaves 0 and the activity closes.
        getSupportFragmentManager().popBackStackImmediate();
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            super.onBackPressed();
        } else {
            Fragment current = getCurrentFragment();
            if (current instanceof GeofencingSettingsFragment) {
                disposables.add(((GeofencingSettingsFragment) current).observeEnabled()
                                        .subscribe(this::showMapFragment));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, which the system gives when the request is interrupted,
            // closes the activity.
            if (grantResults.length > 0) {
                // For the requestCode, check if permission was granted or not.
                boolean isAllGranted = true;

                // A single denied entry is enough to treat the request as refused.
                for (int permissionGranted : grantResults) {
                    if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    showInitialFragment();
                } else {

                    // A denial closes the activity only when the system would no longer show a
                    // rationale. Otherwise the activity stays open.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        finish();
                    }

                }
            } else {
                finish();
            }
        }
    }

    public final void checkLocationPermission()
    {
        if (new ContextPermissionChecker().hasLocationPermission()) {
            showInitialFragment();
        } else {
            // On the first ask no rationale is due, so the system request is made; once the system
            // reports that a rationale should be shown, the dialog sends the user to the app
            // settings instead.
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionRationale();
            } else {
                requestLocationPermission();
            }
        }

    }

    public final void showInitialFragment()
    {
        Fragment current = getCurrentFragment();
        // A null fragment means nothing has been shown yet. An existing settings fragment needs a
        // new subscription because onPause cleared it. A map fragment gets its place stream
        // subscribed again for the same reason.
        if (current == null) {
            showSettingsFragment();
        } else if (current instanceof GeofencingSettingsFragment) {
            disposables.add(((GeofencingSettingsFragment) current).observeEnabled()
                                    .subscribe(this::showMapFragment));
        } else if (current instanceof SetAreaFragment) {
            disposables.add(((SetAreaFragment) current).getPlaceStream()
                                    .subscribe(this::showPlaceOnMap));
        }
    }

    public final Fragment getCurrentFragment()
    {
        // The current fragment is whatever occupies the container, or null before the first
        // replace.
        return getSupportFragmentManager().findFragmentById(R.id.container_geofencing_settings);
    }

    public final void requestLocationPermission()
    {
        // The answer comes back through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    public final void showPermissionRationale()
    {
        // The message format takes the app name twice. Because the dialog cannot be cancelled, its
        // single button is the only way to close it.
        permissionDialog = new AlertDialogBuilder(this)
                .withDefaults()
                .setTitle(getString(R.string.UnableToUseGeofencing))
                .setMessage(String.format(getString(R.string.AllowPermisionToUseLocationServices),
                                          getString(R.string.app_name),
                                          getString(R.string.app_name)))
                .setCancelable(false)
                .setButtonText(getString(R.string.GotIt))
                .setOnButtonClick(this::onSettingsDialogConfirmed)
                .create();
        permissionDialog.show();
    }

    private void onSettingsDialogConfirmed()
    {
        // After the user returns from the settings page, onResume runs the permission check again.
        permissionDialog.dismiss();
        openAppSettings();
    }

    public final void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app makes the settings intent open this app's details page.
        Uri uri = Uri.fromParts(PACKAGE_SCHEME, getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void showPlaceOnMap(Place place)
    {
        // The location and address are only logged; goToLatestLocation is called without the
        // place.
        LatLng latLng = place.getLocation();
        String address = place.getFormattedAddress();

        Fragment current = getCurrentFragment();
        if (current instanceof SetAreaFragment) {
            Logger2.info(TAG, "showMapFragment()::Existing::" + address + "::" + latLng);
            ((SetAreaFragment) current).goToLatestLocation();
        } else {
            Logger2.warn(TAG, "showMapFragment()::Unavailable");
        }
    }

    public final void showMapFragment(boolean isAreaSet)
    {
        // Clearing first drops the settings subscription that led here, so a later emission from
        // it does not open a second map; it also drops every other subscription.
        disposables.clear();
        Logger2.info(TAG, "showMapFragment()::" + isAreaSet);
        Fragment fragment = SetAreaFragment.newInstance(zoneId, cameraId, isAreaSet);

        // The subscription is made on the new instance before the transaction, because commit is
        // asynchronous and getCurrentFragment would still return the old fragment.
        disposables.add(((SetAreaFragment) fragment).getPlaceStream()
                                .subscribe(this::showPlaceOnMap));

        replaceFragment(fragment);
    }

    public final void showSettingsFragment()
    {
        Logger2.info(TAG, "showSettingsFragment()::");
        Fragment fragment = GeofencingSettingsFragment.newInstance(zoneId, cameraId);

        // As with the map fragment, the new instance is subscribed directly, before it is
        // attached.
        disposables.add(((GeofencingSettingsFragment) fragment).observeEnabled()
                                .subscribe(this::showMapFragment));

        replaceFragment(fragment);
    }

    public final void replaceFragment(Fragment fragment)
    {
        // Every fragment, the first one included, becomes a back-stack entry, and the counting in
        // onBackPressed depends on that; commit applies the change later, not immediately.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_geofencing_settings, fragment)
                .addToBackStack(null)
                .commit();
    }

}
