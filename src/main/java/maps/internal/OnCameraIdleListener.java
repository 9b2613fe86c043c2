package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback with a single argument-free method, onCameraIdle, which OnCameraIdleListenerStub
 * decodes.
 */
public interface OnCameraIdleListener extends IInterface {
    void onCameraIdle() throws RemoteException;
}
