package maps.internal;

import android.os.IInterface;

/** Binder callback for indoor building and level changes (IOnIndoorStateChangeListener). */
public interface OnIndoorStateChangeListener extends IInterface {
}
