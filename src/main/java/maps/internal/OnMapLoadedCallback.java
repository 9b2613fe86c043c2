package maps.internal;

import android.os.IInterface;

/** Binder callback for the map having loaded (IOnMapLoadedCallback). */
public interface OnMapLoadedCallback extends IInterface {
}
