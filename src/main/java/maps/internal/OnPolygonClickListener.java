package maps.internal;

import android.os.IInterface;

/** Binder callback for polygon clicks (IOnPolygonClickListener). */
public interface OnPolygonClickListener extends IInterface {
}
