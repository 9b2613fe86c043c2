/*
 * Shows a bottom-styled confirmation for removing a camera. The constructor inflates the layout,
 * dims the window, reads the access manager and wires both buttons. confirm either opens
 * RemoveCameraPasswordActivity for the camera's id or calls the registered listener, and closes
 * the dialog in both cases. show creates the Handler that dismiss clears, so show must run before
 * dismiss.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.camerasettings.removecamera.password.RemoveCameraPasswordActivity;

import app.camera2.Camera;
import app.contract.LocationPermissionGate;
import listener.ActionListener;

public class RemoveCameraDialog extends Dialog {

    public Button cancelButton;
    public Button confirmButton;
    public ActionListener listener;
    public Handler handler;
    public LocationPermissionGate settings;
    public Camera camera;

    public RemoveCameraDialog(Context context, Camera camera) {
        super(context, R.style.BottomScreenDialog);
        setContentView(R.layout.dialog_remove_camera);
        dimWindow();
        this.camera = camera;
        settings = M2Application.getRepositories().getAccessManager();
        setCancelable(true);

        cancelButton = findViewById(R.id.cancel_button);
        confirmButton = findViewById(R.id.confirm_button);
        bindClickListeners();
    }

    public final void bindClickListeners() {
        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    private void onConfirmClicked(View view) {
        confirm();
    }

    /**
     * Opens the password screen unless the user settings skip the prompt, or the access manager
     * reports both shouldShowRationale and isEnabled. For example, skip=false, rationale=true and
     * enabled=false opens the password screen, while skip=true always goes to the listener.
     */
    public final void confirm() {
        if (!M2Application.getUserSettings().skipsPasswordPrompt()
                && (!settings.shouldShowRationale() || !settings.isEnabled())) {
            getContext().startActivity(RemoveCameraPasswordActivity.newIntent(getContext(), camera.getId()));
        } else {
            // Copied to a local before the null check. With no listener set, this branch only
            // dismisses.
            ActionListener listener = this.listener;
            if (listener != null) {
                listener.onAction();
            }
        }

        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final void dimWindow() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Half-strength dim; the FLAG_DIM_BEHIND flag added below makes the dim take effect.
            layoutParams.dimAmount = 0.5f;
            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show() {
        super.show();
        handler = new Handler();
    }
}
