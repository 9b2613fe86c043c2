/*
 * Binder-facing contract for one Street View panorama. It sets the position in four variants,
 * animates or reads the panorama camera, switches panning, zoom, tilt and user navigation on and
 * off, converts between wrapped screen points and orientations, and registers click, long-click,
 * camera-change and panorama-change listeners. The listener setters accept null. Every method can
 * throw RemoteException.
 */
package maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

import javax.annotation.Nullable;

public interface StreetViewPanoramaDelegate extends IInterface {
    void setOnStreetViewPanoramaCameraChangeListener(@Nullable OnStreetViewPanoramaCameraChangeListener listener) throws RemoteException;

    @androidx.annotation.NonNull
    StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException;

    /**
     * Each enable method has a matching is-query: enablePanning with isPanningEnabled, enableZoom
     * with isZoomEnabled, enableTilt with isTiltEnabled and enableUserNavigation with
     * isUserNavigationEnabled.
     */
    void enablePanning(boolean enabled) throws RemoteException;

    void setOnStreetViewPanoramaLongClickListener(@Nullable OnStreetViewPanoramaLongClickListener onStreetViewPanoramaLongClickListener) throws RemoteException;

    @androidx.annotation.NonNull
    StreetViewPanoramaOrientation pointToOrientation(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper pointWrapper) throws RemoteException;

    /**
     * The duration is a long here, whereas GoogleMapDelegate.animateCamera takes an int
     * durationMs.
     */
    void animateTo(@androidx.annotation.NonNull StreetViewPanoramaCamera streetViewPanoramaCamera, long duration) throws RemoteException;

    boolean isPanningEnabled() throws RemoteException;

    @androidx.annotation.Nullable
    com.google.android.gms.dynamic.IObjectWrapper orientationToPoint(@androidx.annotation.NonNull StreetViewPanoramaOrientation streetViewPanoramaOrientation) throws RemoteException;

    void setPosition(@androidx.annotation.NonNull LatLng latLng) throws RemoteException;

    /**
     * The panorama id is NonNull, so there is no null value for clearing it.
     */
    void setPanoramaId(@androidx.annotation.NonNull String panoramaId) throws RemoteException;

    void setOnStreetViewPanoramaChangeListener(@Nullable OnStreetViewPanoramaChangeListener listener) throws RemoteException;

    void setPositionWithSource(@androidx.annotation.NonNull LatLng latLng, @Nullable StreetViewSource streetViewSource) throws RemoteException;

    boolean isUserNavigationEnabled() throws RemoteException;

    void enableZoom(boolean enabled) throws RemoteException;

    @androidx.annotation.NonNull
    StreetViewPanoramaLocation getStreetViewPanoramaLocation() throws RemoteException;

    void setPositionWithRadius(@androidx.annotation.NonNull LatLng latLng, int radius) throws RemoteException;

    void enableUserNavigation(boolean enabled) throws RemoteException;

    void enableTilt(boolean enabled) throws RemoteException;

    boolean isZoomEnabled() throws RemoteException;

    boolean isTiltEnabled() throws RemoteException;

    void setOnStreetViewPanoramaClickListener(@Nullable OnStreetViewPanoramaClickListener onStreetViewPanoramaClickListener) throws RemoteException;

    void setPositionWithRadiusAndSource(@androidx.annotation.NonNull LatLng latLng, int radius, @Nullable StreetViewSource streetViewSource) throws RemoteException;
}
