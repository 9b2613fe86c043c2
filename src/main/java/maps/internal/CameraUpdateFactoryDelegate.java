/*
 * Binder-facing factory for camera updates. Each method takes a zoom amount, pixel offsets,
 * coordinates, bounds or a whole CameraPosition and returns an IObjectWrapper that stands for the
 * update. GoogleMapDelegate.moveCamera and animateCamera accept these wrappers, so an update made
 * here is passed back across the same boundary instead of being unpacked by the caller. Every
 * method can throw RemoteException.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface CameraUpdateFactoryDelegate extends IInterface {
    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper zoomByAt(float amount, int focusX, int focusY) throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper zoomIn() throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper zoomTo(float zoom) throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper newLatLngZoom(@androidx.annotation.NonNull LatLng latLng, float zoom)
            throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper scrollBy(float xPixel, float yPixel) throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper newLatLng(@androidx.annotation.NonNull LatLng latLng)
            throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper newLatLngBoundsWithPadding(
            @androidx.annotation.NonNull LatLngBounds latLngBounds,
            int width, int height, int padding) throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper zoomOut() throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper newCameraPosition(
            @androidx.annotation.NonNull CameraPosition cameraPosition)
            throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper newLatLngBounds(@androidx.annotation.NonNull LatLngBounds latLngBounds,
                              int padding)
            throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper zoomBy(float amount) throws RemoteException;
}
