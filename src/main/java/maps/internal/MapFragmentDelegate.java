package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

/**
 * Binder interface for a map hosted in a fragment. Lifecycle hooks are named after the fragment
 * callbacks. Bundles are required non-null unless marked otherwise.
 */
public interface MapFragmentDelegate extends IInterface {
    /**
     * googleMapOptions may be null, but the host wrapper and bundle must not be.
     */
    void initialize(@annotations.NonNull2 maps.wrapper.ObjectWrapper hostWrapper, @Nullable GoogleMapOptions googleMapOptions, @annotations.NonNull2 Bundle bundle) throws RemoteException;

    /**
     * Inflater, container and the returned view all cross the boundary as ObjectWrappers.
     */
    @annotations.NonNull2
    maps.wrapper.ObjectWrapper onCreateView(@annotations.NonNull2 maps.wrapper.ObjectWrapper inflaterWrapper, @annotations.NonNull2 maps.wrapper.ObjectWrapper containerWrapper, @annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onStop() throws RemoteException;

    boolean isReady() throws RemoteException;

    void onStart() throws RemoteException;

    void onCreate(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onSaveInstanceState(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    /**
     * A synchronous, non-null getter; getMapAsync delivers the map through a callback instead.
     */
    @annotations.NonNull2
    GoogleMapDelegate getMap() throws RemoteException;

    void onInflate(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onPostResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
