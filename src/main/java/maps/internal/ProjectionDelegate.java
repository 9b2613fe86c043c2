package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen points, which travel as ObjectWrappers, and LatLng coordinates, and
 * reports the visible region.
 */
public interface ProjectionDelegate extends IInterface {
    @annotations.NonNull2
    LatLng fromScreenLocation(
            @annotations.NonNull2 maps.wrapper.ObjectWrapper pointWrapper)
            throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper toScreenLocation(@annotations.NonNull2 LatLng latLng)
            throws RemoteException;

    @annotations.NonNull2
    VisibleRegion getVisibleRegion() throws RemoteException;
}
