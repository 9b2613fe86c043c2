/*
 * Shows dialogs against a caller-supplied Context: error, message and firmware-update detail
 * dialogs, a per-camera Dialog handed back to the caller, and a multi-camera selection that
 * reports toggles through ToggleCallback.
 */
package app.contract;

import android.app.Dialog;
import android.content.Context;

import app.camera2.Camera;
import event.FirmwareUpdateEvent;

import java.util.Set;

public interface DialogHelper extends Lifecycle {

    void showError(Context context, String message);

    void showDetails(Context context, FirmwareUpdateEvent event, String title);

    void showMessage(Context context, final String message);

    /**
     * Redeclares Lifecycle.start without changing it; implementers still owe stop and release.
     */
    @Override
    void start();

    Dialog createDialog(Context context, final Camera device, final boolean updateOnSelect);

    void showSelection(Context context, final Set<Camera> devices, final boolean selectAll, final ToggleCallback callback);

    interface ToggleCallback {
        void onToggle(long deviceId, final boolean enabled);
    }

    boolean isChecked(long deviceId);
}
