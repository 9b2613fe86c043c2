/*
 * Binder callback that receives a CameraPosition on each call and is registered through
 * GoogleMapDelegate.setOnCameraChangeListener.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface OnCameraChangeListener extends IInterface {
    void onCameraChange(CameraPosition cameraPosition) throws RemoteException;
}
