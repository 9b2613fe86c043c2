package maps.internal;

import android.os.IInterface;

/** IGoogleMapDelegate animateCamera callback (com.google.android.gms.maps.internal.ICancelableCallback). */
public interface CameraAnimationCallback extends IInterface {
}
