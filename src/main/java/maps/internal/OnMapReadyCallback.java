package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that receives a GoogleMapDelegate; it is passed to getMapAsync on the map, view
 * and fragment delegates.
 */
public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMapDelegate) throws RemoteException;
}
