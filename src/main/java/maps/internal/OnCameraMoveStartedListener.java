package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/** Binder callback for the camera starting to move, with the reason code (IOnCameraMoveStartedListener). */
public interface OnCameraMoveStartedListener extends IInterface {
    void onCameraMoveStarted(int reason) throws RemoteException;
}
