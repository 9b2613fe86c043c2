package maps.internal;

import android.os.IInterface;

/** The callback a LocationSourceDelegate is activated with (IOnLocationChangeListener). */
public interface OnLocationChangedListener extends IInterface {
}
