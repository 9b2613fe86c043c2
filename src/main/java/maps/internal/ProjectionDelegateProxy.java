package maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Caller-side proxy for ProjectionDelegate. Each method obtains a data parcel, writes its
 * argument, sends transaction 1, 2 or 3 through transactForReply, decodes the reply and recycles
 * it. The codes have to match the receiving side's numbering of fromScreenLocation,
 * toScreenLocation and getVisibleRegion.
 */
public final class ProjectionDelegateProxy extends maps.shared.BaseProxy implements ProjectionDelegate {
    public ProjectionDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng fromScreenLocation(com.google.android.gms.dynamic.IObjectWrapper pointWrapper) throws RemoteException {
        Parcel data = obtainData();
        maps.shared.ParcelHelper.writeStrongInterface(data, pointWrapper);
        // The LatLng has to be read from the reply before it is recycled, because recycling
        // returns the parcel for reuse.
        Parcel reply = transactForReply(1, data);
        LatLng latLng = maps.shared.ParcelHelper.createParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final com.google.android.gms.dynamic.IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel data = obtainData();
        maps.shared.ParcelHelper.writeParcelable(data, latLng);
        Parcel reply = transactForReply(2, data);
        // The point comes back as a strong binder and is turned into an IObjectWrapper with
        // Stub.asInterface before the reply is recycled.
        com.google.android.gms.dynamic.IObjectWrapper pointWrapper = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return pointWrapper;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        // getVisibleRegion takes no arguments, so the newly obtained data parcel is sent without
        // anything written to it.
        Parcel reply = transactForReply(3, obtainData());
        VisibleRegion visibleRegion = maps.shared.ParcelHelper.createParcelable(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
