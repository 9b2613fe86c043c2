package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Abstract receiving side of OnMapLongClickListener. Code 1 rebuilds a LatLng from the parcel and
 * calls onMapLongClick, and any other code returns false.
 */
public abstract class OnMapLongClickListenerStub extends maps.shared.BaseStub implements OnMapLongClickListener {
    public OnMapLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        // ParcelHelper.createParcelable rebuilds the LatLng from the data parcel with
        // LatLng.CREATOR, so the sender must have written a LatLng in that format.
        onMapLongClick(maps.shared.ParcelHelper.createParcelable(data, LatLng.CREATOR));
        reply.writeNoException();
        return true;
    }
}
