package maps.internal;

import android.os.IInterface;

/** Binder callback for map clicks (IOnMapClickListener). */
public interface OnMapClickListener extends IInterface {
}
