package maps.internal;

import android.os.IInterface;

/** Binder callback for an info window closing (IOnInfoWindowCloseListener). */
public interface OnInfoWindowCloseListener extends IInterface {
}
