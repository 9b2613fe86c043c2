package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnMapReadyCallback. On code 1 it reads a binder from the parcel,
 * turns it into a GoogleMapDelegate and calls onMapReady, and any other code returns false.
 */
public abstract class OnMapReadyCallbackStub extends maps.shared.BaseStub implements OnMapReadyCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        GoogleMapDelegate delegate;
        // A null binder is passed on as a null delegate, so onMapReady implementations have to
        // cope with null.
        if (binder == null) {
            delegate = null;
        } else {
            // Use the local implementation when the binder lives in this process, otherwise wrap it in a proxy.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            // A null result from queryLocalInterface fails the instanceof test, so that case also
            // ends up wrapped in a GoogleMapDelegateProxy.
            delegate = localInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) localInterface : new GoogleMapDelegateProxy(binder);
        }
        onMapReady(delegate);
        reply.writeNoException();
        return true;
    }
}
