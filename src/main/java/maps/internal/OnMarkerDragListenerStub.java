package maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract receiving side of OnMarkerDragListener. Code 1 maps to onMarkerDragStart, 2 to
 * onMarkerDrag and 3 to onMarkerDragEnd, and each receives a marker delegate read from the parcel
 * as a binder.
 */
public abstract class OnMarkerDragListenerStub extends maps.shared.BaseStub implements OnMarkerDragListener {
    public OnMarkerDragListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // The nested checks test 1, then 2, then 3. Any other code returns false before anything
        // is written to the reply.
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    return false;
                }
                onMarkerDragEnd(maps.shared.MarkerDelegateStub.asInterface(data.readStrongBinder()));
            } else {
                onMarkerDrag(maps.shared.MarkerDelegateStub.asInterface(data.readStrongBinder()));
            }
        } else {
            onMarkerDragStart(maps.shared.MarkerDelegateStub.asInterface(data.readStrongBinder()));
        }
        // A single writeNoException covers all three branches and runs only after the chosen
        // callback has returned.
        reply.writeNoException();
        return true;
    }
}
