package maps.internal;

import android.os.IInterface;

/** Binder callback for my-location changes (IOnMyLocationChangeListener). */
public interface OnMyLocationChangeListener extends IInterface {
}
