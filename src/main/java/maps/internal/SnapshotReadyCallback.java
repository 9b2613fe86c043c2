package maps.internal;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Binder callback for a map snapshot, as a Bitmap or wrapped (ISnapshotReadyCallback). */
public interface SnapshotReadyCallback extends IInterface {
    void onSnapshotReady(Bitmap bitmap) throws RemoteException;

    void onSnapshotWrapperReady(IObjectWrapper bitmapWrapper) throws RemoteException;
}
