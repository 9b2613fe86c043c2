package maps.internal;

import android.os.IInterface;

/** Binder callback for info window clicks (IOnInfoWindowClickListener). */
public interface OnInfoWindowClickListener extends IInterface {
}
