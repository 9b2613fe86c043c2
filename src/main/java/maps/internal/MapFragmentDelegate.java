/*
 * Binder contract behind a map fragment. initialize receives the wrapped host, optional
 * GoogleMapOptions and a Bundle. onCreateView builds the view from a wrapped inflater and
 * container and returns it wrapped. The other methods forward fragment lifecycle events. The map
 * is reached through getMap, or through getMapAsync with an OnMapReadyCallback, and isReady
 * reports a boolean status.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

public interface MapFragmentDelegate extends IInterface {
    /**
     * GoogleMapOptions may be null here but the Bundle is NonNull, whereas
     * StreetViewFragmentDelegate.initialize also allows a null Bundle.
     */
    void initialize(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper hostWrapper, @Nullable GoogleMapOptions googleMapOptions, @androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper onCreateView(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper inflaterWrapper, @androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper containerWrapper, @androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onStop() throws RemoteException;

    boolean isReady() throws RemoteException;

    void onStart() throws RemoteException;

    void onCreate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onSaveInstanceState(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    @androidx.annotation.NonNull
    GoogleMapDelegate getMap() throws RemoteException;

    void onInflate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    /**
     * onDestroyView is declared here and on StreetViewFragmentDelegate, but MapViewDelegate has no
     * such method.
     */
    void onDestroyView() throws RemoteException;

    void onPostResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
