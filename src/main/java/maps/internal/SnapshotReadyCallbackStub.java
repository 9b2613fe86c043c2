package maps.internal;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of SnapshotReadyCallback with two entry points. Code 1 rebuilds a Bitmap
 * from the parcel for onSnapshotReady, and code 2 passes a wrapped object to
 * onSnapshotWrapperReady.
 */
public abstract class SnapshotReadyCallbackStub extends maps.shared.BaseStub implements SnapshotReadyCallback {
    public SnapshotReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Any code other than 1 or 2 returns false without writing a reply. Both handled codes
        // share the writeNoException below.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            onSnapshotWrapperReady(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
        } else {
            onSnapshotReady(maps.shared.ParcelHelper.createParcelable(data, Bitmap.CREATOR));
        }
        reply.writeNoException();
        return true;
    }
}
