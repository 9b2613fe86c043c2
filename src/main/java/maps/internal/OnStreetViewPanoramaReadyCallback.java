package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that receives a StreetViewPanoramaDelegate; it is passed to
 * StreetViewFragmentDelegate.getStreetViewPanoramaAsync.
 */
public interface OnStreetViewPanoramaReadyCallback extends IInterface {
    void onStreetViewPanoramaReady(StreetViewPanoramaDelegate streetViewPanoramaDelegate) throws RemoteException;
}
