/*
 * Shows a doorbell reset animation and, on continue, makes sure coarse location permission is
 * granted and the phone's location settings are satisfied before emitting on continueSubject. The
 * chain starts at checkLocationPermission. That leads either to a runtime permission request,
 * whose result re-enters checkLocationPermission, or to requestLocationSettings, whose Play
 * services task emits on success. A resolvable settings failure launches the system resolution
 * dialog against the activity, so its result goes to the activity rather than to this fragment.
 * notifyContinue and showLocationServicesError are public, so outside code can finish or fail the
 * step.
 */
package doorbell.wizard;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import camera.wizard.BaseWizardFragment;

public class HotspotResetFragment extends BaseWizardFragment {
  /**
   * Request codes that identify this fragment's permission request and the settings resolution
   * dialog. onRequestPermissionsResult ignores any other code.
   */
  public static final int REQUEST_LOCATION_PERMISSION = 121;
  public static final int REQUEST_RESOLUTION = 144;

  public Subject<Integer> continueSubject = PublishSubject.create();

  @Override
  public int getTitleResId() {
    return R.string.ConnectionLabel;
  }

  @Override
  public boolean isBackEnabled() {
    return false;
  }

  @Override
  public boolean isCancelEnabled() {
    return true;
  }

  @Override
  public int getStep() {
    return 51;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_hotspot, container, false);

    // Loading the doorbell reset gif
    ImageView doorbellImage = view.findViewById(R.id.image_doorbell);
    Glide.with(getActivity())
        .asGif()
        .load(R.raw.doorbell_reset)
        .into(doorbellImage);

    View continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this::onContinueClicked);

    return view;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != REQUEST_LOCATION_PERMISSION) {
      return;
    }

    // Reads the permission again instead of using grantResults. When it is granted,
    // checkLocationPermission now goes straight to requestLocationSettings. A denial only shows a
    // dialog and emits nothing, so the user has to press continue again.
    if (hasLocationPermission()) {
      checkLocationPermission();
    } else {
      new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Ooops))
          .setMessage(String.format(getString(R.string.AllowLocationPermissionWizardError),
              getString(R.string.app_name), getString(R.string.VideoDoorbell)))
          .create()
          .show();
    }
  }

  /**
   * Every attempt starts again at the permission check.
   */
  private void onContinueClicked(View view) {
    checkLocationPermission();
  }

  public final boolean hasLocationPermission() {
    int permissionState = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    return permissionState == PackageManager.PERMISSION_GRANTED;
  }

  public final void checkLocationPermission() {
    if (!hasLocationPermission()) {
      // The answer arrives in onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
      requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
          REQUEST_LOCATION_PERMISSION);
    } else {
      requestLocationSettings();
    }
  }

  public final void requestLocationSettings() {
    LocationRequest locationRequest = new LocationRequest();
    // Low-power priority is the requirement the settings check tests the phone against.
    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

    Task<LocationSettingsResponse> task =
        LocationServices.getSettingsClient(getContext()).checkLocationSettings(builder.build());
    // Listeners bound to the activity are removed when it stops, so a result that arrives after
    // that is not delivered here.
    task.addOnSuccessListener(getActivity(), this::onLocationSettingsSatisfied);
    task.addOnFailureListener(getActivity(), this::handleLocationResolution);
  }

  private void onLocationSettingsSatisfied(LocationSettingsResponse response) {
    notifyContinue();
  }

  private void handleLocationResolution(Exception exception) {
    // A failure that is not resolvable, or a failed launch of the resolution intent, ends the flow
    // with no emission and no message.
    if (exception instanceof ResolvableApiException) {
      try {
        ((ResolvableApiException) exception).startResolutionForResult(getActivity(), REQUEST_RESOLUTION);
      } catch (IntentSender.SendIntentException e) {
        // Ignoring the error
      }
    }
  }

  /**
   * Returns the observable which signals the click on the continue button.
   *
   * @return a observable of signals for the click on the continue button.
   */
  public Observable<Integer> getContinueObservable() {
    return continueSubject;
  }

  /**
   * Shows the error if the the location services are disabled on the phone.
   */
  public void showLocationServicesError() {
    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Ooops))
        .setMessage(String.format(getString(R.string.EnableLocationServicesWizardError),
            getString(R.string.VideoDoorbell)))
        .create()
        .show();
  }

  /**
   * Pushes the click on the next button.
   */
  public void notifyContinue() {
    // Also reached on the success path of requestLocationSettings.
    continueSubject.onNext(0);
  }
}
