package maps.internal;

import android.os.IInterface;

/** Binder callback for the panorama camera turning (IOnStreetViewPanoramaCameraChangeListener). */
public interface OnStreetViewPanoramaCameraChangeListener extends IInterface {
}
