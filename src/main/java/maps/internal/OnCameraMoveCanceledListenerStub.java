package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnCameraMoveCanceledListener. dispatchTransaction maps code 1 to
 * onCameraMoveCanceled and returns false for any other code.
 */
public abstract class OnCameraMoveCanceledListenerStub extends maps.shared.BaseStub implements OnCameraMoveCanceledListener {
    public OnCameraMoveCanceledListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        onCameraMoveCanceled();
        // writeNoException runs only after the callback returns, so if onCameraMoveCanceled
        // throws, this line is skipped.
        reply.writeNoException();
        return true;
    }
}
