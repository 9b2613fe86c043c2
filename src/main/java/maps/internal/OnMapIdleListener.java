package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback with a single argument-free method, onMapIdle, registered through
 * GoogleMapDelegate.setOnMapIdleListener.
 */
public interface OnMapIdleListener extends IInterface {
    void onMapIdle() throws RemoteException;
}
