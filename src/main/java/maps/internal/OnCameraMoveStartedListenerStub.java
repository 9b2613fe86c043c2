package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnCameraMoveStartedListener. Code 1 reads one int from the parcel and
 * passes it to onCameraMoveStarted, and other codes return false.
 */
public abstract class OnCameraMoveStartedListenerStub extends maps.shared.BaseStub implements OnCameraMoveStartedListener {
    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        // The int is passed on exactly as read. This stub gives it no meaning and checks no range.
        onCameraMoveStarted(data.readInt());
        reply.writeNoException();
        return true;
    }
}
