package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnCameraMoveListener. Code 1 calls onCameraMove, and any other code
 * returns false.
 */
public abstract class OnCameraMoveListenerStub extends maps.shared.BaseStub implements OnCameraMoveListener {
    public OnCameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        onCameraMove();
        // The reply carries only the no-exception marker, because onCameraMove returns nothing.
        reply.writeNoException();
        return true;
    }
}
