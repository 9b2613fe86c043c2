package maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnStreetViewPanoramaReadyCallback, with the same shape as
 * OnMapReadyCallbackStub. On code 1 it reads a binder, resolves it to a StreetViewPanoramaDelegate
 * and calls onStreetViewPanoramaReady, and any other code returns false.
 */
public abstract class OnStreetViewPanoramaReadyCallbackStub extends maps.shared.BaseStub implements OnStreetViewPanoramaReadyCallback {
    public OnStreetViewPanoramaReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        StreetViewPanoramaDelegate delegate;
        // A null binder is passed on as a null delegate, so implementations of
        // onStreetViewPanoramaReady have to handle null.
        if (binder == null) {
            delegate = null;
        } else {
            // Use the local implementation when the binder lives in this process, otherwise wrap it in a proxy.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
            // A null result from queryLocalInterface fails the instanceof test, so that case is
            // also wrapped in a StreetViewPanoramaDelegateProxy.
            delegate = localInterface instanceof StreetViewPanoramaDelegate ? (StreetViewPanoramaDelegate) localInterface : new StreetViewPanoramaDelegateProxy(binder);
        }
        onStreetViewPanoramaReady(delegate);
        reply.writeNoException();
        return true;
    }
}
