package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Binder contract for a map projection, obtained from GoogleMapDelegate.getProjection. It converts
 * screen points to LatLng and back, with points carried inside IObjectWrapper, and reports the
 * VisibleRegion.
 */
public interface ProjectionDelegate extends IInterface {
    @androidx.annotation.NonNull
    LatLng fromScreenLocation(
            @androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper pointWrapper)
            throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper toScreenLocation(@androidx.annotation.NonNull LatLng latLng)
            throws RemoteException;

    @androidx.annotation.NonNull
    VisibleRegion getVisibleRegion() throws RemoteException;
}
