package maps.internal;

import android.os.IInterface;

/** Binder callback for the my-location button (IOnMyLocationButtonClickListener). */
public interface OnMyLocationButtonClickListener extends IInterface {
}
