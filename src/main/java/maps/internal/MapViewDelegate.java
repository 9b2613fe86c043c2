/*
 * Binder contract behind a map view. It has the same lifecycle calls as MapFragmentDelegate except
 * initialize, onCreateView, isReady and onDestroyView, and adds getView, which returns the view
 * wrapped in an IObjectWrapper. The map is reached through getMap or getMapAsync.
 */
package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MapViewDelegate extends IInterface {
    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    @androidx.annotation.NonNull
    com.google.android.gms.dynamic.IObjectWrapper getView() throws RemoteException;

    void onStop() throws RemoteException;

    void onStart() throws RemoteException;

    void onCreate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onSaveInstanceState(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    @androidx.annotation.NonNull
    GoogleMapDelegate getMap() throws RemoteException;

    void onInflate(@androidx.annotation.NonNull Bundle bundle) throws RemoteException;

    void onPostResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
