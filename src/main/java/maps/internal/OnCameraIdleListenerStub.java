package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnCameraIdleListener. Subclasses supply onCameraIdle, and
 * dispatchTransaction routes transaction code 1 to it.
 */
public abstract class OnCameraIdleListenerStub extends maps.shared.BaseStub implements OnCameraIdleListener {
    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Any other code returns false and leaves the transaction unhandled. Code 1 reads nothing
        // from data because the call carries no arguments.
        if (code != 1) {
            return false;
        }
        onCameraIdle();
        reply.writeNoException();
        return true;
    }
}
