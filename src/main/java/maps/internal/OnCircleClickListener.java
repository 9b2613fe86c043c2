package maps.internal;

import android.os.IInterface;

/** Binder callback for circle clicks (IOnCircleClickListener). */
public interface OnCircleClickListener extends IInterface {
}
