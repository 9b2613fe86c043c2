package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Factory for camera updates. Each result is an ObjectWrapper, the form that
 * GoogleMapDelegate.moveCamera and animateCamera accept.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    /**
     * The focus point is given as int coordinates, while scrollBy takes float pixel offsets.
     */
    @annotations.NonNull2
    maps.wrapper.ObjectWrapper zoomByAt(float amount, int focusX, int focusY) throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper zoomIn() throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper zoomTo(float zoom) throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper newLatLngZoom(@annotations.NonNull2 LatLng latLng, float zoom)
            throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper scrollBy(float xPixel, float yPixel) throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper newLatLng(@annotations.NonNull2 LatLng latLng)
            throws RemoteException;

    /**
     * Takes an explicit width and height as well as padding, unlike newLatLngBounds, which takes
     * padding alone.
     */
    @annotations.NonNull2
    maps.wrapper.ObjectWrapper newLatLngBoundsWithPadding(
            @annotations.NonNull2 LatLngBounds latLngBounds,
            int width, int height, int padding) throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper zoomOut() throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper newCameraPosition(
            @annotations.NonNull2 CameraPosition cameraPosition)
            throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper newLatLngBounds(@annotations.NonNull2 LatLngBounds latLngBounds,
                              int padding)
            throws RemoteException;

    @annotations.NonNull2
    maps.wrapper.ObjectWrapper zoomBy(float amount) throws RemoteException;
}
