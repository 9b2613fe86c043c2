/*
 * Binder contract behind a Street View fragment, shaped like MapFragmentDelegate. initialize
 * receives the wrapped host with optional panorama options and Bundle, onCreateView returns a
 * wrapped view, and the lifecycle methods forward fragment events. The panorama is reached through
 * getStreetViewPanorama or through getStreetViewPanoramaAsync with an
 * OnStreetViewPanoramaReadyCallback.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

import javax.annotation.Nullable;

public interface StreetViewFragmentDelegate extends IInterface {
    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper onCreateView(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper inflaterWrapper, @androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper containerWrapper, @androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    @androidx.annotation.NonNull
    StreetViewPanoramaDelegate getStreetViewPanorama() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback onStreetViewPanoramaReadyCallback) throws RemoteException;

    void onResume() throws RemoteException;

    void onStop() throws RemoteException;

    /**
     * isReady reports a boolean status, just as MapFragmentDelegate.isReady does.
     */
    boolean isReady() throws RemoteException;

    void onStart() throws RemoteException;

    void onCreate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onSaveInstanceState(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void initialize(@androidx.annotation.NonNull com.google.android.gms.dynamic.IObjectWrapper hostWrapper, @Nullable StreetViewPanoramaOptions streetViewPanoramaOptions, @Nullable Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onDestroyView() throws RemoteException;
}
