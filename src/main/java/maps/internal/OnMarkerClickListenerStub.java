package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnMarkerClickListener. Code 1 turns the incoming binder into a marker
 * delegate with MarkerDelegateStub.asInterface, calls onMarkerClick and writes the boolean result
 * to the reply.
 */
public abstract class OnMarkerClickListenerStub extends maps.shared.BaseStub implements OnMarkerClickListener {
    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        boolean onMarkerClick = onMarkerClick(maps.shared.MarkerDelegateStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        // The boolean is written after the no-exception marker, so the sender must read the marker
        // first and then the value.
        maps.shared.ParcelHelper.writeBoolean(reply, onMarkerClick);
        return true;
    }
}
