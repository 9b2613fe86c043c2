package maps.internal;

import android.os.IInterface;

/** Binder callback for polyline clicks (IOnPolylineClickListener). */
public interface OnPolylineClickListener extends IInterface {
}
