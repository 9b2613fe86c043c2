package maps.shared;

import android.os.IInterface;

/** A marker on the map (IMarkerDelegate), as marker listeners receive it. */
public interface MarkerDelegate extends IInterface {
}
