package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback with a single argument-free method, onCameraMove, which its stub decodes.
 */
public interface OnCameraMoveListener extends IInterface {
    void onCameraMove() throws RemoteException;
}
