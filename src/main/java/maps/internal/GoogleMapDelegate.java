/*
 * Binder-facing contract for one map, covering camera control, overlays, listener registration,
 * setting toggles and the host lifecycle. Camera moves take the IObjectWrapper values that
 * CameraUpdateFactoryDelegate produces. The add methods return maps.shared delegates for the
 * marker, shape or overlay they create. Listener setters take callback interfaces from this
 * package, and several of those have Stub classes that decode incoming transactions into calls.
 * The lifecycle methods mirror the ones on MapViewDelegate and MapFragmentDelegate, which hand
 * this delegate out through getMap or, via OnMapReadyCallback, through getMapAsync. Every method
 * can throw RemoteException.
 */
package maps.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import javax.annotation.Nullable;

public interface GoogleMapDelegate extends IInterface {
    void setOnCameraMoveCanceledListener(@Nullable OnCameraMoveCanceledListener onCameraMoveCanceledListener) throws RemoteException;

    /**
     * This overload takes an optional bitmap wrapper alongside the callback, whereas takeSnapshot
     * takes only the callback. SnapshotReadyCallbackStub shows that results come back either as a
     * Bitmap or as a wrapped object.
     */
    void snapshot(SnapshotReadyCallback callback, @Nullable com.google.android.gms.dynamic.IObjectWrapper bitmapWrapper) throws RemoteException;

    /**
     * Of the enable toggles in this interface, only setIndoorEnabled returns a boolean;
     * setTrafficEnabled, setCompassEnabled and the rest return void.
     */
    boolean setIndoorEnabled(boolean enabled) throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    void setOnMapClickListener(@Nullable OnMapClickListener onMapClickListener) throws RemoteException;

    boolean isMyLocationEnabled() throws RemoteException;

    maps.shared.GroundOverlayDelegate addGroundOverlay(GroundOverlayOptions groundOverlayOptions) throws RemoteException;

    /**
     * Min and max zoom preferences are set by separate calls and pair with
     * resetMinMaxZoomPreference. getMinZoomLevel and getMaxZoomLevel are separate reads.
     */
    void setMinZoomPreference(float zoom) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMaxZoomPreference(float zoom) throws RemoteException;

    void setLatLngBoundsForCameraTarget(@Nullable LatLngBounds latLngBounds) throws RemoteException;

    void setOnMapLongClickListener(@Nullable OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    float getMaxZoomLevel() throws RemoteException;

    void setOnMyLocationChangeListener(@Nullable OnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

    /**
     * Padding is four int edges in left, top, right, bottom order. All four share one type, so a
     * swapped argument still compiles.
     */
    void setPadding(int left, int top, int right, int bottom) throws RemoteException;

    maps.shared.TileOverlayDelegate addTileOverlay(TileOverlayOptions tileOverlayOptions) throws RemoteException;

    maps.shared.CircleDelegate addCircle(CircleOptions circleOptions) throws RemoteException;

    void setOnPoiClickListener(@Nullable OnPoiClickListener onPoiClickListener) throws RemoteException;

    /**
     * The returned settings delegate has the IUiSettingsDelegate type from
     * com.google.android.gms.maps.internal, not a type from this package.
     */
    com.google.android.gms.maps.internal.IUiSettingsDelegate getUiSettings() throws RemoteException;

    /**
     * The map type is a plain int for both setMapType and getMapType, and the interface puts no
     * range on it.
     */
    void setMapType(int mapType) throws RemoteException;

    void setInfoWindowAdapter(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper adapterWrapper) throws RemoteException;

    void stopAnimation() throws RemoteException;

    void setOnCameraMoveListener(@Nullable OnCameraMoveListener onCameraMoveListener) throws RemoteException;

    void resetMinMaxZoomPreference() throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    void setLocationSource(@Nullable LocationSourceDelegate locationSourceDelegate) throws RemoteException;

    void setOnMapLoadedCallback(@Nullable OnMapLoadedCallback onMapLoadedCallback) throws RemoteException;

    maps.shared.PolygonDelegate addPolygon(PolygonOptions polygonOptions) throws RemoteException;

    @androidx.annotation.NonNull
    Location getMyLocation() throws RemoteException;

    void setOnPolygonClickListener(@Nullable OnPolygonClickListener onPolygonClickListener) throws RemoteException;

    boolean isBuildingsEnabled() throws RemoteException;

    void setOnInfoWindowLongClickListener(@Nullable OnInfoWindowLongClickListener onInfoWindowLongClickListener) throws RemoteException;

    void setOnGroundOverlayClickListener(@Nullable OnGroundOverlayClickListener onGroundOverlayClickListener) throws RemoteException;

    void clear() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    /**
     * The wrapper is expected to come from CameraUpdateFactoryDelegate. animateCamera takes the
     * same kind of wrapper plus a duration and a callback.
     */
    void moveCamera(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper cameraUpdate) throws RemoteException;

    maps.shared.MarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException;

    @androidx.annotation.NonNull
    IndoorBuildingDelegate getFocusedBuilding() throws RemoteException;

    void onResume() throws RemoteException;

    void setOnIndoorStateChangeListener(@Nullable OnIndoorStateChangeListener onIndoorStateChangeListener) throws RemoteException;

    void onStop() throws RemoteException;

    void setOnMarkerClickListener(@Nullable OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    void onStart() throws RemoteException;

    void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    void setMapId(@Nullable String mapId) throws RemoteException;

    void onCreate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    @androidx.annotation.NonNull
    CameraPosition getCameraPosition() throws RemoteException;

    /**
     * Accepts null style options and reports its outcome as a boolean.
     */
    boolean setMapStyle(@Nullable MapStyleOptions mapStyleOptions) throws RemoteException;

    void setOnCircleClickListener(@Nullable OnCircleClickListener onCircleClickListener) throws RemoteException;

    void onSaveInstanceState(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void setOnPolylineClickListener(@Nullable OnPolylineClickListener onPolylineClickListener) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void animateCamera(com.google.android.gms.dynamic.IObjectWrapper cameraUpdate, int durationMs, @Nullable CameraAnimationCallback callback) throws RemoteException;

    void setOnMarkerDragListener(@Nullable OnMarkerDragListener onMarkerDragListener) throws RemoteException;

    void setOnInfoWindowCloseListener(@Nullable OnInfoWindowCloseListener onInfoWindowCloseListener) throws RemoteException;

    void setOnCameraIdleListener(@Nullable OnCameraIdleListener onCameraIdleListener) throws RemoteException;

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    /**
     * This listener is handed a CameraPosition on each call. The move and idle listeners take no
     * argument, and the move-started listener gets a single int.
     */
    void setOnCameraChangeListener(@Nullable OnCameraChangeListener onCameraChangeListener) throws RemoteException;

    float getMinZoomLevel() throws RemoteException;

    void setOnMapIdleListener(@Nullable OnMapIdleListener onMapIdleListener) throws RemoteException;

    void setOnMyLocationClickListener(@Nullable OnMyLocationClickListener onMyLocationClickListener) throws RemoteException;

    void onInflate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void setOnCameraMoveStartedListener(@Nullable OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

    @androidx.annotation.NonNull
    ProjectionDelegate getProjection() throws RemoteException;

    void setOnMyLocationButtonClickListener(@Nullable OnMyLocationButtonClickListener onMyLocationButtonClickListener) throws RemoteException;

    boolean isZoomControlsEnabled() throws RemoteException;

    maps.shared.PolylineDelegate addPolyline(PolylineOptions polylineOptions) throws RemoteException;

    void onPostResume() throws RemoteException;

    void takeSnapshot(SnapshotReadyCallback callback) throws RemoteException;

    int getMapType() throws RemoteException;

    /**
     * The delegate arrives through OnMapReadyCallback. Its stub turns the incoming binder into a
     * GoogleMapDelegate, using an in-process object when one is found and a proxy otherwise.
     */
    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;

    void setInfoWindow(com.google.android.gms.dynamic.IObjectWrapper wrapper, @Nullable CameraAnimationCallback callback) throws RemoteException;
}
