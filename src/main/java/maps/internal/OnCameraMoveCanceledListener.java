package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback with a single argument-free method, onCameraMoveCanceled, which its stub
 * decodes.
 */
public interface OnCameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled() throws RemoteException;
}
