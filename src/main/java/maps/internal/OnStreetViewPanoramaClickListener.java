package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Binder callback that receives a StreetViewPanoramaOrientation and is registered through
 * StreetViewPanoramaDelegate.setOnStreetViewPanoramaClickListener.
 */
public interface OnStreetViewPanoramaClickListener extends IInterface {
    void onStreetViewPanoramaClick(StreetViewPanoramaOrientation streetViewPanoramaOrientation) throws RemoteException;
}
