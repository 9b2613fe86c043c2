/*
 * Binder callback interface that receives the dragged marker as a MarkerDelegate at the drag's
 * start, during it and at its end; each call may throw RemoteException.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import maps.shared.MarkerDelegate;

/** Binder callback for a marker being dragged (IOnMarkerDragListener). */
public interface OnMarkerDragListener extends IInterface {
    void onMarkerDragStart(MarkerDelegate marker) throws RemoteException;

    void onMarkerDrag(MarkerDelegate marker) throws RemoteException;

    void onMarkerDragEnd(MarkerDelegate marker) throws RemoteException;
}
