package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Abstract receiving side of the panorama long-click listener. Code 1 rebuilds a
 * StreetViewPanoramaOrientation from the parcel with its CREATOR and passes it to
 * onStreetViewPanoramaLongClick, and any other code returns false.
 */
public abstract class OnStreetViewPanoramaLongClickListenerStub extends maps.shared.BaseStub implements OnStreetViewPanoramaLongClickListener {
    public OnStreetViewPanoramaLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        onStreetViewPanoramaLongClick(maps.shared.ParcelHelper.createParcelable(data, StreetViewPanoramaOrientation.CREATOR));
        // The reply holds only the no-exception marker, since the callback returns nothing.
        reply.writeNoException();
        return true;
    }
}
