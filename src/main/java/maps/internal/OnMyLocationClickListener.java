package maps.internal;

import android.os.IInterface;

/** Binder callback for clicks on the my-location dot (IOnMyLocationClickListener). */
public interface OnMyLocationClickListener extends IInterface {
}
