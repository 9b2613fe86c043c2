package maps.internal;

import android.os.IInterface;

/** Binder callback for the panorama moving to another place (IOnStreetViewPanoramaChangeListener). */
public interface OnStreetViewPanoramaChangeListener extends IInterface {
}
