package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Abstract receiving side of the panorama click listener. Code 1 rebuilds a
 * StreetViewPanoramaOrientation with its CREATOR through ParcelHelper and passes it to
 * onStreetViewPanoramaClick, and any other code returns false.
 */
public abstract class OnStreetViewPanoramaClickListenerStub extends maps.shared.BaseStub implements OnStreetViewPanoramaClickListener {
    public OnStreetViewPanoramaClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        onStreetViewPanoramaClick(maps.shared.ParcelHelper.createParcelable(data, StreetViewPanoramaOrientation.CREATOR));
        // The reply holds only the no-exception marker, since the callback returns nothing.
        reply.writeNoException();
        return true;
    }
}
