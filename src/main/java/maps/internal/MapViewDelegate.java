package maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for a map hosted in a view. Unlike MapFragmentDelegate, it has no initialize or
 * onDestroyView, and it returns its view through getView.
 */
public interface MapViewDelegate extends IInterface {
    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    /**
     * The view comes back as a non-null ObjectWrapper.
     */
    @annotations.NonNull2
    maps.wrapper.ObjectWrapper getView() throws RemoteException;

    void onStop() throws RemoteException;

    void onStart() throws RemoteException;

    void onCreate(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onSaveInstanceState(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    /**
     * A synchronous, non-null getter; getMapAsync is the callback form.
     */
    @annotations.NonNull2
    GoogleMapDelegate getMap() throws RemoteException;

    void onInflate(@annotations.NonNull2 Bundle bundle) throws RemoteException;

    void onPostResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback onMapReadyCallback) throws RemoteException;
}
