package maps.internal;

import android.os.IInterface;

/** Binder callback for info window long clicks (IOnInfoWindowLongClickListener). */
public interface OnInfoWindowLongClickListener extends IInterface {
}
