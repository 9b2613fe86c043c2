package maps.internal;

import android.os.IInterface;

/** Binder callback for ground overlay clicks (IOnGroundOverlayClickListener). */
public interface OnGroundOverlayClickListener extends IInterface {
}
