/*
 * Collects the account password and starts the camera's removal through CameraRemover, with this
 * screen as its listener. A progress dialog covers the request and is dismissed by every listener
 * callback and by onStop. On success the remover is called again with the application's shared
 * stores to drop the camera locally, and the screen finishes. On error the message is shown under
 * the input and the screen stays open for another try. onStop also resets the remover's state.
 */
package com.norlenex.nubo.feature.camerasettings.removecamera.password;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

import app.camera.removal.CameraRemover;
import app.contract.CameraEventStore;
import app.contract.DeviceCache;
import app.contract.ZoneRepository;
import manager.CameraManagerHolder;
import dialog.ProgressDialogBuilder;

/** Asks for the account password, then removes the camera from the account with it. */
public class RemoveCameraPasswordActivity extends BaseTrackedActivity implements CameraRemover.CameraRemovalListener {

    private static final String EXTRA_CAMERA_ID = "CAMERA_ID";

    /**
     * -1 when the intent carries no camera id.
     */
    private long cameraId;
    private EditText passwordInput;
    private TextView errorText;
    /**
     * Built in onCreate, with this activity passed as both arguments.
     */
    private CameraRemover cameraRemover;
    /**
     * Null until the first remove tap, which is why dismissProgress checks it.
     */
    private Dialog progressDialog;

    public static Intent newIntent(Context context, long cameraId) {
        Intent intent = new Intent(context, RemoveCameraPasswordActivity.class);
        intent.putExtra(EXTRA_CAMERA_ID, cameraId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_camera_password);
        cameraId = getIntent().getLongExtra(EXTRA_CAMERA_ID, -1L);
        cameraRemover = new CameraRemover(this, this);
        passwordInput = findViewById(R.id.password_input);
        errorText = findViewById(R.id.error_text);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.remove_button).setOnClickListener(this::onRemoveClicked);
    }

    private void onRemoveClicked(View view) {
        String password = passwordInput.getText().toString();
        // An empty password is refused here, with no request sent.
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.InvalidPassword));
            return;
        }
        // Hides the error of an earlier attempt before a new one starts.
        errorText.setVisibility(View.GONE);
        progressDialog = new ProgressDialogBuilder(this).indeterminate().setMessage(getString(R.string.DeletingCamera)).build();
        progressDialog.show();
        cameraRemover.removeCamera(cameraId, password, true);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private void dismissProgress() {
        // The null check covers callbacks or onStop arriving before any dialog was built;
        // isShowing skips a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The camera is gone from the account: the remover drops it here too (cache, events, store), so the
     * settings screen below closes, and opens the zone wizard when its zone is now empty.
     */
    @Override
    public void onSuccess() {
        dismissProgress();
        // The anonymous holder reads the application's device cache, zone repository and event
        // store each time the remover asks for them.
        cameraRemover.removeCamera(new CameraManagerHolder() {
            @Override
            public DeviceCache getDeviceCache() {
                return M2Application.getDeviceCache();
            }

            @Override
            public ZoneRepository getZoneRepository() {
                return M2Application.getZoneRepository();
            }

            @Override
            public CameraEventStore getCameraEventStore() {
                return M2Application.getEventStore();
            }
        }, cameraId);
        // Closes this screen once the camera has been dropped locally.
        finish();
    }

    @Override
    public void onError(MobileSdkError error) {
        dismissProgress();
        // The dialog is closed and the input kept, so the user can correct the password and tap
        // remove again.
        showError(error.getGeneralMessage());
    }

    @Override
    public void onCancelled() {
        // A cancelled removal only closes the dialog; the entered password stays.
        dismissProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes the dialog even while a request is running, so it is not left
        // over the window.
        dismissProgress();
        cameraRemover.resetState();
    }
}
