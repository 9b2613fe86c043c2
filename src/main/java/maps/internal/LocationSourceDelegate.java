/*
 * Binder contract for the location source set through GoogleMapDelegate.setLocationSource:
 * activate receives a listener, and deactivate takes nothing.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface LocationSourceDelegate extends IInterface {
    void activate(OnLocationChangedListener listener) throws RemoteException;

    void deactivate() throws RemoteException;
}
