package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback that receives a marker delegate and returns a boolean that goes back to the
 * caller.
 */
public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(maps.shared.MarkerDelegate marker) throws RemoteException;
}
