package maps.internal;

import android.os.IInterface;

/** Binder callback for clicks on points of interest (IOnPoiClickListener). */
public interface OnPoiClickListener extends IInterface {
}
